// Stand-in for the NordeLin ad SDK (com.nordelin.ads.tiny.TinyVastAd): the VAST ad loaded by a TinyVastRequest.
package com.nordelin.ads.tiny;

import com.nordelin.ads.vast.MediaFile;
import com.nordelin.ads.vast.VastAd;

import java.util.List;

public class TinyVastAd extends VastAd {
    public TinyVastAd(List<MediaFile> mediaFiles, String clickThrough, String linkText) {
        super(mediaFiles, clickThrough, linkText);
    }
}
