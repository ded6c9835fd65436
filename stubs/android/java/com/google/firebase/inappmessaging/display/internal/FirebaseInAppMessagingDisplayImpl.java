// Stand-in for Firebase In-App Messaging Display (com.google.firebase.inappmessaging.display.internal
// .FirebaseInAppMessagingDisplayImpl): base of a display that follows the activity lifecycle; subclasses bind to
// the started activity and show messages there.
package com.google.firebase.inappmessaging.display.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class FirebaseInAppMessagingDisplayImpl implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logging.logd("Resumed " + activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logging.logd("Paused " + activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
