// Stand-in for Fabric (io.fabric.sdk.android.Fabric): keeps the kits the app starts so they can be looked up.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class Fabric {
    private static final Map<Class<?>, Object> kits = new LinkedHashMap<>();

    public static synchronized void with(Context context, Object... kitsToStart) {
        for (Object kit : kitsToStart) {
            kits.put(kit.getClass(), kit);
        }
    }

    public static synchronized <T> T getKit(Class<T> kitClass) {
        return kitClass.cast(kits.get(kitClass));
    }
}
