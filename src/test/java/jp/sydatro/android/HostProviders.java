package jp.sydatro.android;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.ContentProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part that Robolectric leaves out: a device starts the content providers that the
 * manifest declares (FirebaseInitProvider among them) before Application.onCreate, on a device whose
 * storage and network {@link HostDevice#start} sets up.
 */
@Implements(value = SydatroApplication.class, isInAndroidSdk = false)
public class HostProviders extends ShadowApplication {
    @RealObject
    private SydatroApplication app;

    @Implementation
    @SuppressWarnings("unchecked")
    protected void onCreate() throws Exception {
        HostDevice.start(app);
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
        reflector(Application.class, app).onCreate();
    }

    @ForType(SydatroApplication.class)
    interface Application {
        @Direct
        void onCreate();
    }
}
