// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): keeps logged events in
// memory (the analytics service is not reached).
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Names and parameters are not checked here, unlike Firebase Analytics, which drops
        // invalid ones.
        events.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public List<Pair<String, Bundle>> getLoggedEvents() {
        return events;
    }

    public static class Param {
        public static final String GROUP_ID = "group_id";
        public static final String ITEM_ID = "item_id";
        public static final String VALUE = "value";
    }
}
