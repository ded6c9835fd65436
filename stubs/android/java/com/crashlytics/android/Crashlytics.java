// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): keeps the crash-report keys and logs them locally.
package com.crashlytics.android;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Crashlytics {
    private static final Map<String, String> keys = new ConcurrentHashMap<>();

    public static void setString(String key, String value) {
        if (value == null) {
            keys.remove(key);
        } else {
            keys.put(key, value);
        }
        // Keys reach only this map and logcat, no crash report.
        Log.i("Crashlytics", key + " = " + value);
    }

    public static Map<String, String> getKeys() {
        return keys;
    }
}
