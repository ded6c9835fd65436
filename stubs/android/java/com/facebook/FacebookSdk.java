// Stand-in for the Facebook SDK (sign-in service, not available here): com.facebook.FacebookSdk keeps the
// application context given at start-up; nothing is sent anywhere.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        Context context = applicationContext;
        if (context == null) throw new IllegalStateException("FacebookSdk.sdkInitialize was not called");
        return context;
    }
}
