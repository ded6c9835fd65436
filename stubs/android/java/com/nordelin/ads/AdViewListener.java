// Stand-in for the NordeLin ad SDK (com.nordelin.ads.AdViewListener): the settings an AdView asks its owner for,
// and the playback events it reports to it.
package com.nordelin.ads;

public interface AdViewListener {
    boolean isFullScreen();

    boolean isReady();

    void load();

    AdConfiguration getAdConfiguration();

    boolean isSoundButtonEnabled();

    boolean isReplayButtonEnabled();

    int getBaseControlSize();

    boolean isCompletionReplayButtonEnabled();

    boolean isClickActionDisabled();

    int getBackgroundColor();

    boolean isEqualizerHidden();

    boolean isPlaybackFromBeginningOnFullscreen();

    boolean isAutoPlayEnabled();

    void onPlaying();

    void onStart();

    void onFirstQuartile();

    void onMidpoint();

    void onThirdQuartile();

    void onCompletion();

    void onClick();

    void onClickThrough();

    void onThroughSkipOffset();

    void onUnmute();

    void onMute();

    void onClose();

    void onReplay();

    void onFailedToPlayAd(ErrorCode error);

    void onAdViewVisible();

    void onAdViewInvisible();
}
