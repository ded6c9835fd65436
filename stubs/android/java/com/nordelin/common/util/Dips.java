// Stand-in for the NordeLin ad SDK (com.nordelin.common.util.Dips): conversions between dips and pixels.
package com.nordelin.common.util;

import android.content.Context;

public class Dips {
    public static float dipsToFloatPixels(float dips, Context context) {
        return dips * context.getResources().getDisplayMetrics().density;
    }

    public static int asIntPixels(float dips, Context context) {
        return (int) (dipsToFloatPixels(dips, context) + 0.5f);
    }

    public static int screenWidthAsIntDips(Context context) {
        return (int) (DeviceUtils.getDeviceDimensions(context).x / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int screenHeightAsIntDips(Context context) {
        return (int) (DeviceUtils.getDeviceDimensions(context).y / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
