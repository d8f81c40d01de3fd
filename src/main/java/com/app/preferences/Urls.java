package com.app.preferences;

/**
 * Addresses of the content server. The base address comes from the system property
 * "applock.server" so a run can point the app at its server.
 */
public class Urls {

    public static final String SERVER_PROPERTY = "applock.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";

    public static String getBaseUrl() {
        String url = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        if (!url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    public static String getThemesUrl() {
        return getBaseUrl() + "themes";
    }
}
