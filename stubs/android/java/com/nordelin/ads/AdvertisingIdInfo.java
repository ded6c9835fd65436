// Stand-in for the NordeLin ad SDK (com.nordelin.ads.AdvertisingIdInfo): the device's advertising id. Google Play
// services can't be had, so request() reports no id, with ad tracking limited, on the main thread.
package com.nordelin.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdvertisingIdInfo {
    public interface AdvertisingIdInfoListener {
        void advertisingIdInfoIsReady(AdvertisingIdInfo advertisingIdInfo);
    }

    private final AdvertisingIdInfoListener listener;

    public AdvertisingIdInfo(Context context, AdvertisingIdInfoListener listener) {
        this.listener = listener;
    }

    public void request() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.advertisingIdInfoIsReady(AdvertisingIdInfo.this);
            }
        });
    }

    public String getAdvertisingId() {
        return "";
    }

    /** Whether the user limits ad tracking; with no id to give, tracking is limited. */
    public boolean isLAT() {
        return true;
    }
}
