package jp.sydatro.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's parts that Robolectric leaves out. Its GPU, a plain stand-in: the device reports
 * OpenGL ES 2 (GPUImage checks it), and GPUImage's filter, which a device renders in an EGL pixel
 * buffer (Robolectric has no EGL), hands back a copy of the bitmap, of the same size, without the
 * filter's effect. Its storage, mounted in Robolectric's own sandbox, and its active network,
 * Wi-Fi ({@link #start}).
 */
@Implements(value = GPUImage.class, isInAndroidSdk = false)
public class HostDevice {
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap drawn = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) bitmap.recycle();
        return drawn;
    }

    /** Mounts the external storage and names the active network, before the app starts. */
    static void start(Context context) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /** The device's configuration, as ActivityManager reports it: OpenGL ES 2.0. */
    @Implements(ActivityManager.class)
    public static class Gl extends ShadowActivityManager {
        @Implementation
        @Override
        protected ConfigurationInfo getDeviceConfigurationInfo() {
            ConfigurationInfo info = new ConfigurationInfo(super.getDeviceConfigurationInfo());
            info.reqGlEsVersion = 0x20000;
            return info;
        }
    }
}
