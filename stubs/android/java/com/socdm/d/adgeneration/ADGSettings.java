// Stand-in for AdGeneration (com.socdm.d.adgeneration.ADGSettings): SDK-wide settings.
package com.socdm.d.adgeneration;

public class ADGSettings {
    private static boolean geolocationEnabled = true;

    public static synchronized void setGeolocationEnabled(boolean enabled) {
        geolocationEnabled = enabled;
    }

    public static synchronized boolean isGeolocationEnabled() {
        return geolocationEnabled;
    }
}
