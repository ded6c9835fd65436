// Stand-in for the NordeLin ad SDK (com.nordelin.ads.vast.VastAd): a loaded VAST video ad: its media files, the
// chosen file, where a tap leads, and its playback state (position, fullscreen). Tracking servers can't be had, so
// impressions are counted in memory.
package com.nordelin.ads.vast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VastAd implements Serializable {
    private final List<MediaFile> mediaFiles;
    private final String clickThrough;
    private final String linkText;
    private String bestMediaFileNetworkUrl;
    private String bestMediaFileDiskUrl;
    private boolean fullscreenEnabled = true;
    private boolean inFullscreen;
    private int currentTime;
    private int impressionCount;

    public VastAd(List<MediaFile> mediaFiles, String clickThrough, String linkText) {
        this.mediaFiles = new ArrayList<>(mediaFiles);
        this.clickThrough = clickThrough;
        this.linkText = linkText;
    }

    public List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    public String getBestMediaFileNetworkUrl() {
        return bestMediaFileNetworkUrl;
    }

    public void setBestMediaFileNetworkUrl(String url) {
        bestMediaFileNetworkUrl = url;
    }

    public void setBestMediaFileDiskUrl(String url) {
        bestMediaFileDiskUrl = url;
    }

    /** The cached copy of the chosen file if there is one, else its network URL. */
    public String getPlaybackUrl() {
        return bestMediaFileDiskUrl != null ? bestMediaFileDiskUrl : bestMediaFileNetworkUrl;
    }

    public String getClickThrough() {
        return clickThrough;
    }

    public String getLinkText() {
        return linkText;
    }

    /** Whether the ad opens its click-through by itself when it ends; these ads don't. */
    public boolean isAutoRedirectEnabled() {
        return false;
    }

    public void clickThrough(Context context) {
        if (clickThrough != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickThrough));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public synchronized void impressions() {
        impressionCount++;
    }

    public synchronized int getImpressionCount() {
        return impressionCount;
    }

    public boolean isFullscreenEnabled() {
        return fullscreenEnabled;
    }

    public void setFullscreenEnabled(boolean enabled) {
        fullscreenEnabled = enabled;
    }

    public void fullscreen() {
        inFullscreen = true;
    }

    public void exitFullscreen() {
        inFullscreen = false;
    }

    public boolean isInFullscreen() {
        return inFullscreen;
    }

    /** Playback position in milliseconds, kept so fullscreen and inline playback continue from the same point. */
    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int millis) {
        currentTime = millis;
    }
}
