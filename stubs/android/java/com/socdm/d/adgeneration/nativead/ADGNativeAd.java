// Stand-in for AdGeneration (com.socdm.d.adgeneration.nativead.ADGNativeAd): the parts of a native ad. ADG never
// fills, so none is ever delivered; a tap on a bound view opens the click URL and counts the click in memory.
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class ADGNativeAd {
    private final Title title;
    private final Data sponsored;
    private final Image mainImage;
    private final String clickUrl;
    private int clickCount;

    public ADGNativeAd(Title title, Data sponsored, Image mainImage, String clickUrl) {
        this.title = title;
        this.sponsored = sponsored;
        this.mainImage = mainImage;
        this.clickUrl = clickUrl;
    }

    public Title getTitle() {
        return title;
    }

    public Data getSponsored() {
        return sponsored;
    }

    public Image getMainImage() {
        return mainImage;
    }

    /** Makes {@code view} open the ad's click URL when tapped, then calls {@code listener} if given. */
    public void setClickEvent(final Context context, View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callClickTracker();
                if (clickUrl != null) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)));
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public synchronized void callClickTracker() {
        clickCount++;
    }

    public synchronized int getClickCount() {
        return clickCount;
    }

    public static class Title {
        private final String text;

        public Title(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }

    public static class Data {
        private final String value;

        public Data(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
