package com.app.preferences;

/**
 * Addresses of the content server. The base address comes from the system property
 * "applock.server" so a run can point the app at its server.
 */
public class Urls {

    public static String getBaseUrl() {
        // Without the property this points at port 8080 on the device itself. A value given
        // through the property needs its own trailing slash for the path below to join.
        return System.getProperty("applock.server", "http://127.0.0.1:8080/");
    }

    public static String getThemesUrl() {
        return getBaseUrl() + "themes";
    }
}
