/*
 * Shows a VAST video ad full screen and ends the ad session when the activity closes. onCreate
 * reads a TinyAdConfiguration and a broadcast id from the launching intent, builds the whole view
 * tree in code, and hands the configuration's VAST ad to a VastPlayer. The view tree is a black
 * root holding the video, an end-credit overlay, and close, sound and detail buttons. The player
 * reports back through the VastVideoEventListener callbacks, which switch the sound buttons and
 * show the end-credit overlay. A screen-state receiver closes the activity when the screen turns
 * off. The close button, errors and screen-off all go through finish(), which broadcasts a close
 * action with the same id and configuration before the activity ends.
 */
package com.nordelin.ads.tiny;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.ScreenStateBroadcastReceiver;
import com.nordelin.common.Log;
import com.nordelin.common.util.Dips;
import com.nordelin.common.util.Views;

import java.io.IOException;

/**
 * Acts as both the player's event listener and the screen-state listener, so both kinds of
 * callback arrive on this instance.
 */
public class TinyFullscreenActivity extends Activity implements VastPlayer.VastVideoEventListener, ScreenStateBroadcastReceiver.ScreenStateBroadcastReceiverListener {
    public static final String AD_CONFIGURATION_KEY = "FULLSCREEN_CONFIGURATION";

    private VastPlayer mVideoView;
    private Context mContext;
    /**
     * Identifier taken from the launching intent, or -1 when it is absent; finish() sends it along
     * with the close broadcast.
     */
    private long mBroadcastId;

    /**
     * Shows the volume-off image and unmutes when tapped; mute() makes it visible. It is stacked
     * with mSoundOffButton in one layout, and after the first mute()/unmute() call exactly one of
     * the two is visible.
     */
    private ImageView mSoundOnButton;
    /**
     * Shows the volume-on image and mutes when tapped; unmute() makes it visible.
     */
    private ImageView mSoundOffButton;
    private ImageView mCloseButton;
    private ImageView mLinkButton;
    private ImageView mEndcreditReplayButton;
    private ImageView mEndcreditLinkButton;
    /**
     * Translucent overlay over the video that holds the replay and end-credit detail buttons; it
     * is hidden until playback completes and hidden again after a replay.
     */
    private FrameLayout mEndcreditView;

    private TinyAdConfiguration mAdConfiguration;
    private ScreenStateBroadcastReceiver mScreenStateBroadcastReceiver;

    @Override
    protected void onDestroy() {
        Log.d("TinyFullscreenActivity on destroy.");
        super.onDestroy();

        // Stops screen-off events from reaching this activity once it is destroyed.
        unregisterScreenStateBroadcastReceiver();
        // Tells the shared VAST ad that it is no longer shown full screen, then frees the player.
        mAdConfiguration.getVastAd().exitFullscreen();
        mVideoView.release();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        // Read under this literal key. A missing extra yields null, and the getVastAd() call two
        // lines down then throws.
        mAdConfiguration = (TinyAdConfiguration)intent.getSerializableExtra("AD_MANAGER_CONFIGURATION");

        Log.d("TinyFullscreenActivity on create. current time = " + mAdConfiguration.getVastAd().getCurrentTime());
        mBroadcastId = intent.getLongExtra("com.nordelin.ads.AdManagerBroadcastIdentifier", -1);

        //setup full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // Must run before setContentView, because Android throws if a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.registerScreenStateBroadcastReceiver();

        // root container for all elements
        FrameLayout main = new FrameLayout(this) {
            // Resizes the buttons from the width offered to the root, so their sizes follow the
            // screen width rather than the image sizes. With a 1080 px width, the sound and close
            // buttons get 0.09375*1080=101.25, so 101 px square. The detail button is 337x101, and
            // each end-credit button is 307 px wide and 307/1.3125 → 233 px tall. The fields are
            // assigned later in onCreate, but measuring runs in a later layout pass, so they are
            // set by then.
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                //set sound button size
                double sboWidth = MeasureSpec.getSize(widthMeasureSpec);
                int soundOnOffWidth = (int) (sboWidth * 0.09375);
                mSoundOffButton.setLayoutParams(new FrameLayout.LayoutParams(soundOnOffWidth, soundOnOffWidth));
                mSoundOnButton.setLayoutParams(new FrameLayout.LayoutParams(soundOnOffWidth, soundOnOffWidth));

                //set close button size
                double cbWidth = MeasureSpec.getSize(widthMeasureSpec);
                int closeButtonWidth = (int) (cbWidth * 0.09375);
                mCloseButton.setLayoutParams(new FrameLayout.LayoutParams(closeButtonWidth, closeButtonWidth));
                mCloseButton.setLayoutParams(new FrameLayout.LayoutParams(closeButtonWidth, closeButtonWidth));

                //set detail button size
                double tbWidth = MeasureSpec.getSize(widthMeasureSpec);
                int detailButtonWidth = (int) (tbWidth * 0.3125);
                int detailButtonHeight = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.09375);
                mLinkButton.setLayoutParams(new FrameLayout.LayoutParams(detailButtonWidth, detailButtonHeight));

                //set endcredit button size
                double ecWidth = MeasureSpec.getSize(widthMeasureSpec);
                int ecDetailButtonWidth = (int) (ecWidth * 0.285);
                int ecDetailButtonHeight = (int) (ecDetailButtonWidth / 1.3125);
                LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(ecDetailButtonWidth, ecDetailButtonHeight);
                // Keeps a 20 dp gap between the replay and detail end-credit buttons. These must
                // be LinearLayout params because both buttons sit side by side in a horizontal
                // LinearLayout.
                rbParams.rightMargin = (int) Dips.dipsToFloatPixels(20, TinyFullscreenActivity.this.mContext);
                mEndcreditReplayButton.setLayoutParams(rbParams);
                LinearLayout.LayoutParams lbParams = new LinearLayout.LayoutParams(ecDetailButtonWidth, ecDetailButtonHeight);
                mEndcreditLinkButton.setLayoutParams(lbParams);

                // Runs after the params are replaced, so the children are measured at the new
                // sizes.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        main.setLayoutParams(params);
        main.setBackgroundColor(Color.BLACK);
        setContentView(main);

        // 5 dp converted to pixels for the display density, used as padding inside each corner
        // button area.
        final int PADDING_FIVE = Dips.asIntPixels(5, this);

        // close button area
        FrameLayout closeButtonLayout = new FrameLayout(this);
        closeButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        closeButtonLayout.setPadding(PADDING_FIVE, PADDING_FIVE, PADDING_FIVE, PADDING_FIVE);
        FrameLayout.LayoutParams cblParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // END and START follow layout direction, so in right-to-left layouts the close and detail
        // corners swap with the sound corner.
        cblParams.gravity = Gravity.TOP | Gravity.END;
        closeButtonLayout.setLayoutParams(cblParams);
        main.addView(closeButtonLayout);

        // close button
        mCloseButton = new ImageView(mContext);
        mCloseButton.setOnClickListener(new OnCloseListener());
        mCloseButton.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams cbParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mCloseButton.setLayoutParams(cbParams);
        closeButtonLayout.addView(mCloseButton);

        // video view container
        FrameLayout videoContainer = new FrameLayout(this);
        FrameLayout.LayoutParams vcParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vcParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        videoContainer.setLayoutParams(vcParams);
        videoContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        main.addView(videoContainer);

        // video view
        mVideoView = new VastPlayer(this);
        FrameLayout.LayoutParams vpParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        vpParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        videoContainer.setLayoutParams(vpParams);
        videoContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        //register video events
        mVideoView.setVastVideoEventListener(TinyFullscreenActivity.this);
        // Tapping the video itself triggers the ad's click-through, the same as the detail
        // buttons.
        mVideoView.setOnClickListener(new OnClickThroughAdListener());
        videoContainer.addView(mVideoView);
        mVideoView.setVastAd(mAdConfiguration.getVastAd());

        // end credit view container
        mEndcreditView = new FrameLayout(this);
        RelativeLayout.LayoutParams ecvParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mEndcreditView.setLayoutParams(ecvParams);
        mEndcreditView.setVisibility(View.INVISIBLE);
        mEndcreditView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        // Added after the player, so it draws above the video. An alpha of 80 out of 255 gives a
        // light black tint.
        videoContainer.addView(mEndcreditView);
        LinearLayout endCreditLayoutInner = new LinearLayout(mContext);
        FrameLayout.LayoutParams ecwiParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ecwiParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        endCreditLayoutInner.setLayoutParams(ecwiParams);
        endCreditLayoutInner.setOrientation(LinearLayout.HORIZONTAL);
        mEndcreditView.addView(endCreditLayoutInner);

        // endcredit replay button
        mEndcreditReplayButton = new ImageView(this);
        // onMeasure replaces these params with LinearLayout ones before the first layout.
        RelativeLayout.LayoutParams rbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rbParams.rightMargin = Dips.asIntPixels(20, mContext);
        mEndcreditReplayButton.setLayoutParams(rbParams);
        mEndcreditReplayButton.setBackgroundColor(Color.TRANSPARENT);
        mEndcreditReplayButton.setOnClickListener(new OnReplayListener());
        endCreditLayoutInner.addView(mEndcreditReplayButton);

        // endcredit link button
        mEndcreditLinkButton = new ImageView(this);
        RelativeLayout.LayoutParams lbParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lbParams.rightMargin = Dips.asIntPixels(20, mContext);
        mEndcreditLinkButton.setLayoutParams(lbParams);
        mEndcreditLinkButton.setBackgroundColor(Color.TRANSPARENT);
        mEndcreditLinkButton.setOnClickListener(new OnClickThroughAdListener());
        endCreditLayoutInner.addView(mEndcreditLinkButton);

        // mute/unmute button area
        FrameLayout soundButtonLayout = new FrameLayout(this);
        soundButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        soundButtonLayout.setPadding(PADDING_FIVE, PADDING_FIVE, PADDING_FIVE, PADDING_FIVE);
        FrameLayout.LayoutParams sbParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sbParams.gravity = Gravity.BOTTOM | Gravity.START;
        soundButtonLayout.setLayoutParams(sbParams);
        main.addView(soundButtonLayout);

        // sound on button
        mSoundOffButton = new ImageView(this);
        mSoundOffButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSoundOffButton.setBackgroundColor(Color.TRANSPARENT);
        mSoundOffButton.setOnClickListener(new OnSoundOffListener());
        soundButtonLayout.addView(mSoundOffButton);

        // sound off button
        mSoundOnButton = new ImageView(this);
        mSoundOnButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSoundOnButton.setBackgroundColor(Color.TRANSPARENT);
        mSoundOnButton.setOnClickListener(new OnSoundOnListener());
        // Added last, so while both sound buttons are visible this one draws on top.
        soundButtonLayout.addView(mSoundOnButton);

        // detail button area
        FrameLayout detailButtonLayout = new FrameLayout(this);
        detailButtonLayout.setBackgroundColor(Color.TRANSPARENT);
        detailButtonLayout.setPadding(PADDING_FIVE, PADDING_FIVE, PADDING_FIVE, PADDING_FIVE);
        FrameLayout.LayoutParams dblParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dblParams.gravity = Gravity.BOTTOM | Gravity.END;
        detailButtonLayout.setLayoutParams(dblParams);
        main.addView(detailButtonLayout);

        // detail button
        mLinkButton = new ImageView(this);
        mLinkButton.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLinkButton.setBackgroundColor(Color.TRANSPARENT);
        mLinkButton.setOnClickListener(new OnClickThroughAdListener());
        detailButtonLayout.addView(mLinkButton);

        // load assets for buttons
        try {
            Views.setImageFromAssets(mContext, mCloseButton, "apv_close-button@3x.png");
            Views.setImageFromAssets(mContext, mSoundOffButton, "apv_volume-on@3x.png");
            Views.setImageFromAssets(mContext, mSoundOnButton, "apv_volume-off@3x.png");
            Views.setImageFromAssets(mContext, mLinkButton, "apv_detail-button@3x.png");
            Views.setImageFromAssets(mContext, mEndcreditReplayButton, "apv_btn_repeat.png");
            Views.setImageFromAssets(mContext, mEndcreditLinkButton, "apv_btn_detail.png");
        } catch (IOException e) {
            // A failed image load ends the ad, since onError logs the code and calls finish().
            onError(ErrorCode.UNSPECIFIED);
        }
    }

    @Override
    public void finish() {
        // Sends the close action with the broadcast id and configuration before the activity goes
        // away. The close button, onError, onScreenOff and the finish broadcast from
        // TinyFullscreenActivityBroadcastReceiver all reach this.
        TinyAdManagerBroadcastReceiver.broadcastAction(mContext, mBroadcastId, "com.nordelin.action.close", mAdConfiguration);
        super.finish();
    }

    /**
     * Shows the mute control and hides the unmute one, then turns the player's sound on. The
     * buttons are null-checked, but mVideoView must already exist.
     */
    private void unmute() {
        if (mSoundOnButton != null) {
            mSoundOnButton.setVisibility(View.INVISIBLE);
        }
        if (mSoundOffButton != null) {
            mSoundOffButton.setVisibility(View.VISIBLE);
        }
        mVideoView.unmute();
    }

    private void mute() {
        if (mSoundOnButton != null) {
            mSoundOnButton.setVisibility(View.VISIBLE);
        }
        if (mSoundOffButton != null) {
            mSoundOffButton.setVisibility(View.INVISIBLE);
        }
        mVideoView.mute();
    }



    private void replay() {
        // If the player is not in a playback state, a tap does nothing and the overlay stays
        // visible.
        if (mVideoView != null && mVideoView.isInPlaybackState()) {
            mVideoView.replay();
            hideEndCredits();
        }
    }

    private class OnSoundOffListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            mute();
        }
    }

    private class OnSoundOnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            unmute();
        }
    }

    private class OnCloseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    private class OnClickThroughAdListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Hands the click to the VAST ad with this activity as context. The video, the detail
            // button and the end-credit detail button all share this.
            mAdConfiguration.getVastAd().clickThrough(mContext);
        }
    }

    private class OnReplayListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            replay();
        }
    }

    /**
     * Because both onPrepared and onPlaying call unmute(), a mute tap is undone the next time
     * either of them fires.
     */
    @Override
    public void onPrepared() {
        //video show already prepared. show unmute directly
        unmute();
    }

    @Override
    public void onPlaying() {
        unmute();
    }

    @Override
    public void onCompletion() {
        // Shows the overlay with the replay and detail buttons; replay() hides it again.
        showEndCredits();
    }

    @Override
    public void onError(ErrorCode errorCode) {
        // Any player or asset-load error is logged and closes the ad.
        Log.e(errorCode);
        finish();
    }

    //finish the activity when the screen turns off
    private void registerScreenStateBroadcastReceiver() {
        Log.d("register");
        // Drops any earlier receiver first, so a repeated call does not leave two registered.
        this.unregisterScreenStateBroadcastReceiver();
        mScreenStateBroadcastReceiver = new ScreenStateBroadcastReceiver(this);
        mScreenStateBroadcastReceiver.register(mContext);
    }

    private void unregisterScreenStateBroadcastReceiver() {
        Log.d("unregister");

        if (mScreenStateBroadcastReceiver != null) {
            mScreenStateBroadcastReceiver.unregister();
        }
    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {
        // Turning the screen off ends the ad instead of pausing it.
        finish();
    }

    private void showEndCredits() {
        mEndcreditView.setVisibility(View.VISIBLE);
    }

    private void hideEndCredits() {
        mEndcreditView.setVisibility(View.INVISIBLE);
    }
}
