// Stand-in for AdGeneration (com.socdm.d.adgeneration.ADG): an ad view for one location id. The ad server is not
// reached, so every request started with start() answers no fill (onFailedToReceiveAd with NO_AD) on the main thread.
package com.socdm.d.adgeneration;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class ADG extends FrameLayout {
    public enum AdFrameSize {
        RECT
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String locationId;
    private AdFrameSize adFrameSize;
    private boolean testMode;
    private boolean usePartsResponse;
    private boolean informationIconViewDefault = true;
    private ADGListener listener;

    public ADG(Context context) {
        super(context);
    }

    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    public void setAdFrameSize(AdFrameSize adFrameSize) {
        this.adFrameSize = adFrameSize;
    }

    public void setEnableTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setUsePartsResponse(boolean usePartsResponse) {
        this.usePartsResponse = usePartsResponse;
    }

    public void setInformationIconViewDefault(boolean shown) {
        this.informationIconViewDefault = shown;
    }

    public void setAdListener(ADGListener listener) {
        this.listener = listener;
    }

    public void start() {
        final ADGListener target = listener;
        if (target == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                target.onFailedToReceiveAd(ADGConsts.ADGErrorCode.NO_AD);
            }
        });
    }
}
