// Stand-in for the NordeLin ad SDK (com.nordelin.ads.tiny.TinyAdConfiguration): a loaded tiny ad with its placement
// settings, passed between TinyAdManager and TinyFullscreenActivity.
package com.nordelin.ads.tiny;

import com.nordelin.ads.PlacementInfo;

import java.io.Serializable;

public class TinyAdConfiguration implements Serializable {
    private final TinyVastAd vastAd;
    private final PlacementInfo placementInfo;

    public TinyAdConfiguration(TinyVastAd vastAd, PlacementInfo placementInfo) {
        this.vastAd = vastAd;
        this.placementInfo = placementInfo;
    }

    public TinyVastAd getVastAd() {
        return vastAd;
    }

    public PlacementInfo getPlacementInfo() {
        return placementInfo;
    }
}
