// Stand-in for the NordeLin ad SDK (com.nordelin.ads.AdConfiguration): a loaded ad with its placement settings,
// passed to the fullscreen activity.
package com.nordelin.ads;

import com.nordelin.ads.vast.VastAd;

import java.io.Serializable;

public class AdConfiguration implements Serializable {
    private final VastAd vastAd;
    private final PlacementInfo placementInfo;

    public AdConfiguration(VastAd vastAd, PlacementInfo placementInfo) {
        this.vastAd = vastAd;
        this.placementInfo = placementInfo;
    }

    public VastAd getVastAd() {
        return vastAd;
    }

    public PlacementInfo getPlacementInfo() {
        return placementInfo;
    }
}
