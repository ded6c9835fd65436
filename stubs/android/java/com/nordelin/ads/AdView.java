// Stand-in for the NordeLin ad SDK (com.nordelin.ads.AdView): plays its listener's ad with a close button and the
// ad's link text on top, and reports playback, taps and closing to the listener. Unless shown earlier, the close
// button appears when the ad ends.
package com.nordelin.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nordelin.ads.tiny.VastPlayer;

public class AdView extends FrameLayout implements VastPlayer.VastVideoEventListener {
    final AdConfiguration mAdConfiguration;
    private final AdViewListener listener;
    private final VastPlayer player;
    private final TextView closeButton;
    private final TextView linkText;
    private boolean closeButtonHidden = true;
    private boolean linkTextHidden = true;
    private boolean started;

    public AdView(AdViewListener listener, Context context) {
        super(context);
        this.listener = listener;
        mAdConfiguration = listener.getAdConfiguration();
        setBackgroundColor(listener.getBackgroundColor());

        player = new VastPlayer(context);
        player.setVastVideoEventListener(this);
        player.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AdView.this.listener.isClickActionDisabled()) {
                    return;
                }
                if (mAdConfiguration.getVastAd().isFullscreenEnabled() && !AdView.this.listener.isFullScreen()) {
                    AdView.this.listener.onClick();
                } else {
                    AdView.this.listener.onClickThrough();
                }
            }
        });
        addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        closeButton = overlay(context, "\u00d7", Gravity.TOP | Gravity.END);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdView.this.listener.onAdViewInvisible();
                AdView.this.listener.onClose();
            }
        });
        linkText = overlay(context, mAdConfiguration.getVastAd().getLinkText(), Gravity.BOTTOM | Gravity.END);
        linkText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AdView.this.listener.onClickThrough();
            }
        });
        player.setVastAd(mAdConfiguration.getVastAd());
    }

    public void setCloseButtonHidden(boolean hidden) {
        closeButtonHidden = hidden;
    }

    public void showCloseButton() {
        closeButton.setVisibility(closeButtonHidden ? GONE : VISIBLE);
    }

    public void setLinkTextHidden(boolean hidden) {
        linkTextHidden = hidden;
    }

    public void showLinkText() {
        linkText.setVisibility(linkTextHidden ? GONE : VISIBLE);
    }

    @Override
    public void onPrepared() {
        if (mAdConfiguration.getPlacementInfo().isSoundEnabled()) {
            player.unmute();
        } else {
            player.mute();
        }
    }

    @Override
    public void onPlaying() {
        if (!started) {
            started = true;
            listener.onStart();
        }
        listener.onPlaying();
    }

    @Override
    public void onCompletion() {
        listener.onCompletion();
        setCloseButtonHidden(false);
        showCloseButton();
    }

    @Override
    public void onError(ErrorCode errorCode) {
        listener.onFailedToPlayAd(errorCode);
    }

    @Override
    protected void onDetachedFromWindow() {
        player.release();
        super.onDetachedFromWindow();
    }

    private TextView overlay(Context context, String text, int gravity) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setPadding(24, 12, 24, 12);
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return view;
    }
}
