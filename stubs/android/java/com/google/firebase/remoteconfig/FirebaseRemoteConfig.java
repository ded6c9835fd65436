// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): the Remote Config
// service is not reached, so fetchAndActivate activates nothing and every value comes from the in-app defaults
// (an XML resource of <entry><key/><value/></entry> items).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static FirebaseRemoteConfig instance;

    private final Context context;
    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(FirebaseApp.getInstance().getApplicationContext());
        }
        return instance;
    }

    /** No fetched values can be had, so the active values stay the defaults. */
    public void fetchAndActivate() {
    }

    /**
     * Remote Config returns a Task here; this stub returns nothing and only keeps the settings,
     * which nothing in it reads.
     */
    public synchronized void setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
    }

    /**
     * Parses the resource at once on the calling thread and returns nothing, where Remote Config
     * returns a Task; on a read error it logs, and any entries parsed before the error still
     * replace all the defaults.
     */
    public void setDefaultsAsync(int resourceId) {
        Map<String, String> parsed = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(resourceId);
        try {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            parsed.put(key.trim(), value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            Log.e("FirebaseRemoteConfig", "Could not read the defaults resource", e);
        } finally {
            parser.close();
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
    }

    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    public boolean getBoolean(String key) {
        return TRUE.matcher(getString(key)).matches();
    }
}
