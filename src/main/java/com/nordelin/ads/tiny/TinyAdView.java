/*
 * Hosts a VAST video player inside a FrameLayout, with mute and unmute buttons at the bottom-start
 * corner and an end-credit overlay holding replay and click-through buttons. The manager-taking
 * constructor builds this view tree, loads the button images from assets and starts the ad if the
 * manager is ready. startAd hands the manager's VAST ad to the player and sets isPreparing. The
 * player's callbacks then set the sound state from the placement info, clear isPreparing once
 * playback starts, show the end credits on completion, or reset and report failure on error.
 * Window visibility changes are forwarded to the manager.
 */
package com.nordelin.ads.tiny;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AndroidRuntimeException;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordelin.ads.ErrorCode;
import com.nordelin.common.Log;
import com.nordelin.common.util.Dips;
import com.nordelin.common.util.Views;

import java.io.IOException;

@TargetApi(14)
public class TinyAdView extends FrameLayout implements VastPlayer.VastVideoEventListener {
	/**
	 * Supplies readiness and the ad configuration, and receives the click, click-through,
	 * visibility and failure notices.
	 */
	private TinyAdManager mAdManager;
	
	private Context mContext;

	private VastPlayer mVastPlayer;

	private FrameLayout mSoundButtonLayout;
	private ImageView mSoundOffButton;
	private ImageView mSoundOnButton;
	private ImageView mLinkButton;
	private ImageView mReplayButton;
	private LinearLayout mEndCreditLayout;

	/**
	 * Set when startAd hands an ad to the player, and cleared by onPlaying or reset;
	 * onWindowVisibilityChanged reads it.
	 */
	private boolean isPreparing;

	/**
	 * Assigned in startAd; onPrepared reads the placement info from it.
	 */
	private TinyAdConfiguration mAdConfigration;

	/**
	 * The only constructor that runs init, which calls adManager.isReady(), so the manager must be
	 * non-null.
	 */
	public TinyAdView(Context context, TinyAdManager adManager) {
		super(context);
		this.mContext = context;
		mAdManager = adManager;
		init();
	}

	public TinyAdView(Context context) {
		super(context);
		throw new AndroidRuntimeException("Default constructor cannot use.");
	}

	public TinyAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initWithAttrs(context, attrs);
	}

	public TinyAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initWithAttrs(context, attrs);
	}

	private void init() {
		isPreparing = false;
		
		this.setBackgroundColor(Color.TRANSPARENT);
		// Child views never take focus, so the buttons act only through click listeners.
		setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		FrameLayout.LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;
		this.setLayoutParams(layoutParams);
		
		mVastPlayer = new VastPlayer(mContext);
		mVastPlayer.setVastVideoEventListener(this);
		mVastPlayer.setOnClickListener(new OnClickAdListener());
		mVastPlayer.setBackgroundColor(Color.TRANSPARENT);
		mVastPlayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		mVastPlayer.setLayoutParams(lp);
		// Views drawn later sit on top, so the order is: player at the bottom, sound buttons above
		// it, and the end-credit overlay topmost.
		addView(mVastPlayer);
		mSoundButtonLayout = new FrameLayout(mContext);
		FrameLayout.LayoutParams sblp = new LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		sblp.gravity = Gravity.BOTTOM | Gravity.START;
		mSoundButtonLayout.setLayoutParams(sblp);
		mSoundButtonLayout.setBackgroundColor(Color.TRANSPARENT);
		addView(mSoundButtonLayout);
		
		mSoundOffButton = new ImageView(mContext);
		mSoundOffButton.setOnClickListener(new OnSoundOffListener());
		mSoundOffButton.setBackgroundColor(Color.TRANSPARENT);
		// Both sound buttons start hidden. onPrepared, through mute or unmute, makes exactly one
		// of them visible.
		mSoundOffButton.setVisibility(INVISIBLE);
		mSoundButtonLayout.addView(mSoundOffButton);
		
		mSoundOnButton = new ImageView(mContext);
		mSoundOnButton.setOnClickListener(new OnSoundOnListener());
		mSoundOnButton.setBackgroundColor(Color.TRANSPARENT);
		mSoundOnButton.setVisibility(INVISIBLE);
		mSoundButtonLayout.addView(mSoundOnButton);

		mEndCreditLayout = new LinearLayout(mContext);
		// An alpha of 80 out of 255 puts a translucent black dim over the video behind the
		// credits.
		mEndCreditLayout.setBackgroundColor(Color.argb(80, 0, 0, 0));
		FrameLayout.LayoutParams ecwParams = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mEndCreditLayout.setLayoutParams(ecwParams);
		mEndCreditLayout.setOrientation(LinearLayout.HORIZONTAL);
		mEndCreditLayout.setGravity(Gravity.CENTER);
		// The overlay starts visible and stays that way until hideEndCredits runs, which startAd
		// does only when the manager is ready.
		addView(mEndCreditLayout);
		
		mReplayButton = new ImageView(mContext);
		mReplayButton.setOnClickListener(new OnReplayListener());
		mReplayButton.setBackgroundColor(Color.TRANSPARENT);
		mEndCreditLayout.addView(mReplayButton);
		
		mLinkButton = new ImageView(mContext);
		mLinkButton.setOnClickListener(new OnClickThroughAdListener());
		mLinkButton.setBackgroundColor(Color.TRANSPARENT);
		mEndCreditLayout.addView(mLinkButton);

		// If an asset fails to load, the manager is told the ad failed, but init goes on and may
		// still call startAd.
		try {
			// The "sound off" button shows the volume-on image and vice versa.
			Views.setImageFromAssets(mContext, mSoundOffButton, "apv_volume-on@3x.png");
			Views.setImageFromAssets(mContext, mSoundOnButton, "apv_volume-off@3x.png");
			Views.setImageFromAssets(mContext, mReplayButton, "apv_btn_repeat.png");
			Views.setImageFromAssets(mContext, mLinkButton, "apv_btn_detail.png");
		} catch (IOException e) {
			Log.e(ErrorCode.UNSPECIFIED, e);
			mAdManager.onFailedToPlayAd(ErrorCode.UNSPECIFIED);
		}

		// When the manager is not ready yet, nothing plays until startAd is called again.
		if (mAdManager.isReady()) {
			startAd();
		}
	}
	
	private void initWithAttrs(Context context, AttributeSet attrs) {
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the width is used. For example, a width of 1080 gives 138 px sound buttons and
		// end-credit buttons of 307 by 233 px, since 1080 * 0.285 = 307.8 becomes 307 and 307 /
		// 1.3125 = 233.9 becomes 233.
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Button sizes are proportional to the view width.
		int soundButtonSize = (int) (width * 0.128);

		mSoundOffButton.setLayoutParams(new FrameLayout.LayoutParams(soundButtonSize, soundButtonSize));
		mSoundOnButton.setLayoutParams(new FrameLayout.LayoutParams(soundButtonSize, soundButtonSize));
		
		int endcreditWidth = (int) (width * 0.285);
		int endcreditHeight = (int) (endcreditWidth / 1.3125);
		LinearLayout.LayoutParams rbParams = new LinearLayout.LayoutParams(endcreditWidth, endcreditHeight);
		// Puts a 20 dp gap between the replay button and the link button on its right.
		rbParams.rightMargin = (int)Dips.dipsToFloatPixels(20.0F, mContext);
		mReplayButton.setLayoutParams(rbParams);
		
		LinearLayout.LayoutParams lbParams = new LinearLayout.LayoutParams(endcreditWidth, endcreditHeight);
		mLinkButton.setLayoutParams(lbParams);
		
		// Child layout params are replaced before the superclass measures, so this pass already
		// uses the new sizes.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Tells the SDK to start playing a VAST video ad.
	 */
	protected void startAd() {
		Log.d(this.toString() + ": startAd");
		// When the manager is not ready the call does nothing, and isPreparing keeps its old
		// value.
		if (mAdManager.isReady()) {
			hideEndCredits();
			mAdConfigration = mAdManager.getAdConfiguration();
			mVastPlayer.setVastAd(mAdConfigration.getVastAd());
			isPreparing = true;
		}
	}

	/**
	 * Detaches this view from its parent, drops every child, and then releases the player through
	 * reset.
	 */
	public void release() {
		Views.removeFromParent(this);
		removeAllViews();
		reset();
	}
	
	/**
	 * After this, mVastPlayer is null. The null checks in mute, unmute and replay make those
	 * methods skip the player.
	 */
	public void reset() {
		if (mVastPlayer != null) {
			mVastPlayer.release();
		}

		mVastPlayer = null;
		mAdConfigration = null;
		isPreparing = false;
	}

	/**
	 * Showing the sound-off button, which has the volume-on image, lets the next tap mute again.
	 */
	private void unmute(){
		if (mSoundOnButton != null) {
			mSoundOnButton.setVisibility(View.INVISIBLE);
		}
		
		if (mSoundOffButton != null) {
			mSoundOffButton.setVisibility(View.VISIBLE);
		}
		
		if (mVastPlayer != null) {
			mVastPlayer.unmute();
		}
	}
	
	/**
	 * The mirror of unmute: it shows the sound-on button and silences the player.
	 */
	private void mute(){
		if (mSoundOnButton != null) {
			mSoundOnButton.setVisibility(View.VISIBLE);
		}
		
		if (mSoundOffButton != null) {
			mSoundOffButton.setVisibility(View.INVISIBLE);
		}
		
		if (mVastPlayer != null) {
			mVastPlayer.mute();
		}
	}

	private void replay(){
		// Replays only while the player reports a playback state. The credits are hidden only when
		// a replay actually starts.
		if (mVastPlayer != null && mVastPlayer.isInPlaybackState()) {
			mVastPlayer.replay();
			hideEndCredits();
		}
	}

	/*
	 * The following methods implement VastVideoEventListener.
	 */
	@Override
	public void onPrepared() {
		// Depends on startAd having set mAdConfigration before the player reports that it is
		// prepared.
		if (mAdConfigration.getPlacementInfo().isSoundEnabled()) {
			unmute();
		} else {
			mute();
		}
	}

	@Override
	public void onPlaying() {
		// Once playback starts, a later visible-window change is reported to the manager again.
		isPreparing = false;
	}

	@Override
	public void onCompletion() {
		showEndCredits();
	}

	@Override
	public void onError(ErrorCode errorCode) {
		// State is cleared before the manager hears of the failure.
		reset();
		mAdManager.onFailedToPlayAd(errorCode);
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Log.d(this.toString() + ": onWindowVisibilityChanged:" + visibility);
		super.onWindowVisibilityChanged(visibility);
		// While an ad is preparing, becoming visible is not reported. Any visibility other than
		// VISIBLE is always reported as invisible.
		if (visibility == VISIBLE) {
			if (!isPreparing) {
				mAdManager.onAdViewVisible();
			}
		} else {
			mAdManager.onAdViewInvisible();			
		}
		
	}

	/**
	 * The end credits and the sound buttons are never shown together; hideEndCredits reverses
	 * this.
	 */
	private void showEndCredits() {
		mEndCreditLayout.setVisibility(View.VISIBLE);
		mSoundButtonLayout.setVisibility(View.INVISIBLE);
	}

	private void hideEndCredits() {
		mEndCreditLayout.setVisibility(View.INVISIBLE);
		mSoundButtonLayout.setVisibility(View.VISIBLE);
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
	

	private class OnReplayListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			replay();
		}
	}

	/**
	 * init never attaches this listener. If used, it would detach and release the whole view.
	 */
	@SuppressWarnings("unused")
	private class OnCloseListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			release();
		}
	}

	/**
	 * Attached to the link button in the end-credit overlay. It forwards the click-through only
	 * when the manager is ready.
	 */
	private class OnClickThroughAdListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(this.toString() + ": onClick");
			if (mAdManager.isReady()) {
				// the ad is ready.
				mAdManager.onClickThrough();
			}
		}
	}
	
	/**
	 * Attached to the player itself, so taps on the video area reach the manager's onClick, but
	 * only when it is ready.
	 */
	private class OnClickAdListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			Log.d(this.toString() + ": onClick");
			if (mAdManager.isReady()) {
			    // the ad is ready.
				mAdManager.onClick();
			}
		}
	}
}
