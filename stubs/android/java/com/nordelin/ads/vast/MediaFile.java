// Stand-in for the NordeLin ad SDK (com.nordelin.ads.vast.MediaFile): one encoding of a VAST ad's video.
package com.nordelin.ads.vast;

import java.io.Serializable;
import java.net.URL;

public class MediaFile implements Serializable {
    private final URL url;
    private final String type;
    private final int width;
    private final int height;

    public MediaFile(URL url, String type, int width, int height) {
        this.url = url;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public URL getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
