/*
 * Acts as the AdView listener for FullscreenActivity. It returns fixed answers for the player's
 * control options and turns each playback event into a local broadcast tagged with the ad
 * manager's identifier. The constructor registers a FullscreenActivityBroadcastReceiver under an
 * identifier stored in shared preferences, so a matching finish broadcast closes the activity.
 * destroy must be called when the activity is torn down, so that fullscreen is exited and the
 * receiver is unregistered.
 */
package com.nordelin.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AndroidRuntimeException;

import com.nordelin.common.Log;

import java.util.Random;

public class FullscreenManager implements AdViewListener {

    private FullscreenActivity mActivity;
    private AdConfiguration mAdConfiguration;
    /**
     * Outgoing identifier, attached to every event broadcast this class sends.
     */
    private long mAdManagerBroadcastIdentifier;
    /**
     * Incoming identifier that the finish receiver matches against.
     */
    private long mAdActivityBroadcastIdentifier;
    private FullscreenActivityBroadcastReceiver mFullscreenActivityBroadcastReceiver;
    private boolean mIsInterstitial;

    public FullscreenManager(final FullscreenActivity activity, AdConfiguration adConfiguration, final long adManagerBroadcastIdentifier, final boolean isInterstitial) {
        this.mActivity = activity;
        this.mAdConfiguration = adConfiguration;
        this.mAdManagerBroadcastIdentifier = adManagerBroadcastIdentifier;
        this.mIsInterstitial = isInterstitial;
        registerBroadcastReceiver();
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void load() {
        // Always throws; this listener works only with the ad already held in the configuration.
        throw new AndroidRuntimeException("this method is deprecated.");
    }

    @Override
    public AdConfiguration getAdConfiguration() {
        return mAdConfiguration;
    }

    @Override
    public boolean isSoundButtonEnabled() {
        return true;
    }

    @Override
    public boolean isReplayButtonEnabled() {
        return true;
    }

    @Override
    public int getBaseControlSize() {
        return 30;
    }

    @Override
    public boolean isCompletionReplayButtonEnabled() {
        return false;
    }

    @Override
    public boolean isClickActionDisabled() {
        return false;
    }

    @Override
    public int getBackgroundColor() {
        // Black with alpha 75 of 255, which is about 29% opaque.
        return Color.argb(75, 0, 0, 0);
    }

    @Override
    public boolean isEqualizerHidden() {
        return false;
    }

    @Override
    public boolean isPlaybackFromBeginningOnFullscreen() {
        return false;
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return true;
    }

    @Override
    public void onPlaying() {
        // Each playback callback sends one local broadcast whose action names the event.
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.playing");
    }

    @Override
    public void onStart() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.start");
    }

    @Override
    public void onFirstQuartile() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.firstquartile");
    }

    @Override
    public void onMidpoint() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.midpoint");
    }

    @Override
    public void onThirdQuartile() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.thirdquartile");
    }

    @Override
    public void onCompletion() {
        // The automatic click-through at completion happens only in non-interstitial mode; the
        // completion broadcast is sent in both modes.
        if (!mIsInterstitial) {
            if (mAdConfiguration.getVastAd().isAutoRedirectEnabled()) {
                mAdConfiguration.getVastAd().clickThrough(mActivity);
            }
        }
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.completion");
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onClickThrough() {
        // Does nothing when the ad has no click-through target. Otherwise it broadcasts first and
        // then opens the target.
        if (mAdConfiguration.getVastAd().getClickThrough() != null) {
            AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                    "com.nordelin.action.clickthrough");
            mAdConfiguration.getVastAd().clickThrough(mActivity);
        }
    }

    @Override
    public void onThroughSkipOffset() {
    }

    @Override
    public void onUnmute() {
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.unmute");
    }

    @Override
    public void onMute() {
        Log.d(this.toString() + ": onMute");
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.mute");
    }

    @Override
    public void onClose() {
        Log.d(this.toString() + ": onClose");
        // Unlike onCompletion, the auto-redirect here applies in both modes, and it runs before
        // the activity finishes.
        if (mAdConfiguration.getVastAd().isAutoRedirectEnabled()) {
            mAdConfiguration.getVastAd().clickThrough(mActivity);
        }
        finish();
    }

    @Override
    public void onReplay() {
        Log.d(this.toString() + ": onReplay");
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.replay");
    }

    @Override
    public void onFailedToPlayAd(ErrorCode error) {
        Log.d(this.toString() + ": onFailedToPlayAd");
        // Reports the failure before finishing, so the broadcast goes out while the activity still
        // exists.
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.failedtoplay");
        finish();
    }

    @Override
    public void onAdViewVisible() {
        Log.d(this.toString() + ": onAdViewVisible");

    }

    @Override
    public void onAdViewInvisible() {
        Log.d(this.toString() + ": onAdViewInvisible");

        // Losing visibility is reported as the close action. The back key calls this before
        // onClose.
        AdManagerBroadcastReceiver.broadcastAction(mActivity, mAdManagerBroadcastIdentifier,
                "com.nordelin.action.close");
    }

    public void finish() {
        // Does nothing once the activity reference is null.
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    public void destroy() {

        // 풀스크린 제거
        mAdConfiguration.getVastAd().exitFullscreen();

        unregisterBroadcastReceiver();
    }

    private Long generateIdentifier(final String identifierKey) {
        // Keeps one identifier per key in private preferences, so the same value is reused across
        // app launches.
        final SharedPreferences pref = mActivity.getSharedPreferences("apvSharedPreferences", Context.MODE_PRIVATE);
        Long broadcastId = pref.getLong(identifierKey, -1L);
        if (broadcastId == -1L) {
            Random rand = new Random();
            // Draws until a positive value comes up. This rejects zero and negatives, so the -1
            // sentinel is never stored, and about half of all draws are retried.
            do {
                broadcastId = rand.nextLong();
            } while (broadcastId <= 0L);
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong(identifierKey, broadcastId);
            // apply writes in the background, but the value is returned right away and is already
            // in the in-memory preferences.
            editor.apply();
        }
        return broadcastId;
    }

    private void registerBroadcastReceiver() {
        // The receiver finishes this activity only for finish broadcasts that carry this stored
        // identifier.
        mAdActivityBroadcastIdentifier = generateIdentifier("com.nordelin.ads.AdActivityBroadcastIdentifier");
        mFullscreenActivityBroadcastReceiver = new FullscreenActivityBroadcastReceiver(this,
                mAdActivityBroadcastIdentifier);
        mFullscreenActivityBroadcastReceiver.register(mActivity);
    }

    private void unregisterBroadcastReceiver() {
        if (mFullscreenActivityBroadcastReceiver != null) {
            mFullscreenActivityBroadcastReceiver.unregister();
        }
    }
}
