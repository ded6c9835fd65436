// Stand-in for the Facebook SDK (sign-in service, not available here): com.facebook.appevents.AppEventsLogger.
// Keeps the app activations in memory; nothing is sent.
package com.facebook.appevents;

import android.app.Application;

public final class AppEventsLogger {
    private static int activations;

    private AppEventsLogger() {
    }

    public static synchronized void activateApp(Application application) {
        activations++;
    }
}
