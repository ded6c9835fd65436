// Stand-in for AdGeneration (com.socdm.d.adgeneration.ADGListener): results of an ADG ad request.
package com.socdm.d.adgeneration;

public abstract class ADGListener {
    public abstract void onReceiveAd();

    /** A received ad object, for example an ADGNativeAd when parts responses are used. */
    public void onReceiveAd(Object adObject) {
    }

    public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
    }

    public void onClickAd() {
    }
}
