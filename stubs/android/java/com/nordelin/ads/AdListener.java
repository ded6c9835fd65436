// Stand-in for the NordeLin ad SDK (com.nordelin.ads.AdListener): events of an AdManager's video ad.
package com.nordelin.ads;

public interface AdListener {
    void onReadyToPlayAd();

    void onPlayingAd();

    void onClickAd();

    void onCloseAd();

    void onCompletionAd();

    void onFailedToPlayAd(ErrorCode errorCode);

    void onMuteAd();

    void onUnmuteAd();

    void onReplayAd();
}
