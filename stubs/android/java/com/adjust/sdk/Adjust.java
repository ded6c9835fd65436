// Stand-in for the Adjust SDK (com.adjust.sdk.Adjust): keeps tracked events and the push token in memory
// (the attribution service is not reached). Events tracked before onCreate are dropped.
package com.adjust.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {
    private static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<AdjustEvent>());
    private static AdjustConfig config;
    private static boolean resumed;
    private static String pushToken;

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        resumed = true;
    }

    public static synchronized void onPause() {
        resumed = false;
    }

    public static void trackEvent(AdjustEvent event) {
        synchronized (Adjust.class) {
            if (config == null) {
                return;
            }
        }
        events.add(event);
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static List<AdjustEvent> getTrackedEvents() {
        return events;
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }
}
