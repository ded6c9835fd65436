// Stand-in for the NordeLin ad SDK (com.nordelin.ads.AdManager): loads and shows a video ad for one placement id.
// The ad server is not reached, so every load answers no fill (onFailedToPlayAd with NO_AD) on the main thread
// and the manager never becomes ready.
package com.nordelin.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class AdManager {
    public enum PreloadType {
        NONE,
        ALL
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String pubId;
    private PreloadType preloadType = PreloadType.NONE;
    private int backgroundColor = Color.BLACK;
    private boolean autoPlayEnabled;
    private AdListener adListener;
    private boolean destroyed;

    public AdManager(Context context, String pubId) {
        this.pubId = pubId;
    }

    public PreloadType getPreloadType() {
        return preloadType;
    }

    public void setPreloadType(PreloadType preloadType) {
        this.preloadType = preloadType;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setAutoPlayEnabled(boolean enabled) {
        autoPlayEnabled = enabled;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /** True once an ad is loaded; with no fill that never happens. */
    public boolean isReady() {
        return false;
    }

    public void load() {
        answerNoAd();
    }

    public void showAd(ViewGroup contentView) {
        if (!isReady()) {
            answerNoAd();
        }
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
    }

    private void answerNoAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (!destroyed && listener != null) {
                    listener.onFailedToPlayAd(ErrorCode.NO_AD);
                }
            }
        });
    }
}
