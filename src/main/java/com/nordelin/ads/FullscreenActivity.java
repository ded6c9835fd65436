/*
 * Shows a fullscreen ad player. onCreate reads the AdConfiguration from the launching intent,
 * adjusts it, and places an AdView driven by a FullscreenManager in a black full-window layout.
 * The PLAY_MORE extra switches from interstitial mode to a mode with an immediate skip and a
 * visible close button. Teardown and the back key are passed on to the manager, which sends the
 * resulting broadcasts and finishes the activity.
 */
package com.nordelin.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.nordelin.common.util.Strings;

public class FullscreenActivity extends Activity {

    private AdView mPlayer;
    private FullscreenManager mFullscreenManager;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags and the no-title feature are set before setContentView, because
        // requestWindowFeature throws once content has been set.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        AdConfiguration adConfiguration = (AdConfiguration) intent.getSerializableExtra("AD_CONFIGURATION");

        // The configuration object from the intent is changed here, before the manager and view
        // read it.
        adConfiguration.getVastAd().setFullscreenEnabled(false);
        adConfiguration.getPlacementInfo().setSoundEnabled(true);

        boolean isInterstitial = true;
        // PLAY_MORE sets the skip offset to 0 and turns off interstitial mode.
        if (intent.getBooleanExtra("PLAY_MORE", false)) {
            adConfiguration.getPlacementInfo().setSkipOffset(0);
            isInterstitial = false;
        }

        // Reads -1 when the extra is missing. The manager tags every event broadcast it sends with
        // this value.
        final long adManagerBroadcastIdentifier = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1L);

        FrameLayout base = new FrameLayout(this);
        base.setBackgroundColor(Color.BLACK);
        setContentView(base, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The manager is built first because AdView takes it as its listener. Its constructor also
        // registers the finish receiver.
        mFullscreenManager = new FullscreenManager(this, adConfiguration, adManagerBroadcastIdentifier, isInterstitial);
        mPlayer = new AdView(mFullscreenManager, this);
        base.addView(mPlayer);

        // Link text is shown in both modes when it is non-empty; only the non-interstitial mode
        // shows the close button right away.
        if (!isInterstitial) {
            mPlayer.setCloseButtonHidden(false);
            mPlayer.showCloseButton();
            if (!Strings.isNullOrEmpty(mPlayer.mAdConfiguration.getVastAd().getLinkText())) {
                mPlayer.showLinkText();
            }
        } else {
            mPlayer.setLinkTextHidden(false);
            if (!Strings.isNullOrEmpty(mPlayer.mAdConfiguration.getVastAd().getLinkText())) {
                mPlayer.showLinkText();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is destroyed before super.onDestroy, which exits fullscreen on the ad and
        // unregisters its receiver.
        mFullscreenManager.destroy();

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back first broadcasts a close, then runs onClose, which may open the click-through and
        // finishes the activity. Returning true stops the default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mFullscreenManager.onAdViewInvisible();
            mFullscreenManager.onClose();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
