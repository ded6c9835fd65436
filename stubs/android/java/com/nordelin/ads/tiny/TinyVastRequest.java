// Stand-in for the NordeLin ad SDK (com.nordelin.ads.tiny.TinyVastRequest): one VAST ad request. The ad server is
// not reached and no VAST document is read, so every request answers no fill (failedToLoadVastAd with NO_AD) on the
// main thread, unless it was cancelled first.
package com.nordelin.ads.tiny;

import android.os.Handler;
import android.os.Looper;

import com.nordelin.ads.ErrorCode;
import com.nordelin.ads.PlacementInfo;

import java.net.URL;

public class TinyVastRequest {
    public interface VastRequestListener {
        void vastAdDidLoaded(PlacementInfo placementInfo, TinyVastAd vastAd);

        void failedToLoadVastAd(ErrorCode error);
    }

    private final VastRequestListener listener;
    private volatile boolean cancelled;

    public TinyVastRequest(VastRequestListener listener) {
        this.listener = listener;
    }

    public void load(URL url) {
        answerNoAd();
    }

    public void loadXML(String vastXml) {
        answerNoAd();
    }

    public void cancel() {
        cancelled = true;
    }

    private void answerNoAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    listener.failedToLoadVastAd(ErrorCode.NO_AD);
                }
            }
        });
    }
}
