// Stand-in for the NordeLin ad SDK (com.nordelin.ads.tiny.VastPlayer): plays a VAST ad's chosen media file in a
// VideoView from the ad's saved position, and reports prepared, playing, completion and errors to its listener.
package com.nordelin.ads.tiny;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.vast.VastAd;

public class VastPlayer extends FrameLayout {
    public interface VastVideoEventListener {
        void onPrepared();

        void onPlaying();

        void onCompletion();

        void onError(ErrorCode errorCode);
    }

    private final VideoView videoView;
    private VastVideoEventListener listener;
    private VastAd vastAd;
    private MediaPlayer mediaPlayer;
    private boolean muted;

    public VastPlayer(Context context) {
        super(context);
        videoView = new VideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer = player;
                applyVolume();
                if (listener != null) {
                    listener.onPrepared();
                }
                videoView.seekTo(vastAd.getCurrentTime());
                videoView.start();
                if (listener != null) {
                    listener.onPlaying();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                vastAd.setCurrentTime(0);
                if (listener != null) {
                    listener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                mediaPlayer = null;
                if (listener != null) {
                    listener.onError(ErrorCode.UNSPECIFIED);
                }
                return true;
            }
        });
    }

    public void setVastVideoEventListener(VastVideoEventListener listener) {
        this.listener = listener;
    }

    public void setVastAd(VastAd ad) {
        vastAd = ad;
        mediaPlayer = null;
        String url = ad.getPlaybackUrl();
        if (url == null) {
            if (listener != null) {
                listener.onError(ErrorCode.UNSPECIFIED);
            }
            return;
        }
        videoView.setVideoPath(url);
    }

    public boolean isInPlaybackState() {
        return mediaPlayer != null;
    }

    public void replay() {
        videoView.seekTo(0);
        videoView.start();
        if (listener != null) {
            listener.onPlaying();
        }
    }

    public void mute() {
        muted = true;
        applyVolume();
    }

    public void unmute() {
        muted = false;
        applyVolume();
    }

    /** Keeps the position in the ad so the next player continues from there, then stops. */
    public void release() {
        if (vastAd != null && mediaPlayer != null) {
            vastAd.setCurrentTime(videoView.getCurrentPosition());
        }
        mediaPlayer = null;
        videoView.stopPlayback();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }
}
