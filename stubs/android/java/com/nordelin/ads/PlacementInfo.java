// Stand-in for the NordeLin ad SDK (com.nordelin.ads.PlacementInfo): playback settings of an ad placement.
package com.nordelin.ads;

import java.io.Serializable;

public class PlacementInfo implements Serializable {
    private boolean soundEnabled;
    private int skipOffset = -1;

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    /** Seconds after which the ad may be skipped, or -1 when it can't be. */
    public int getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }
}
