// Stand-in for Google Analytics v3 (com.google.android.gms.analytics.Tracker): one tracking id; each sent hit, with
// the values set on the tracker, is kept in memory (the analytics service is not reached).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> values = new HashMap<>();
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(String trackingId) {
        values.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit;
        synchronized (this) {
            hit = new HashMap<>(values);
        }
        hit.putAll(params);
        hits.add(hit);
    }

    public List<Map<String, String>> getSentHits() {
        return hits;
    }
}
