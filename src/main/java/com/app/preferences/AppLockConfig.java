package com.app.preferences;

/**
 * Build-time settings of the app.
 */
public class AppLockConfig {

    // id sent to the content server with every request
    public static final String token = "applock";

    // store the app is published in; used in the rate and share texts
    public static final String storeName = "Google Play";
    /**
     * Store page of this app, shown next to storeName in the rate and share texts.
     */
    public static final String storeUrl = "https://play.google.com/store/apps/details?id=com.ixnotix.applock";

    // folder (under external storage) holding the downloaded backgrounds
    public static final String backgroundPackage = "AppLockBackgrounds";

    // ad test devices
    public static final String testDevice1 = "TEST_DEVICE_1";
    public static final String testDevice2 = "TEST_DEVICE_2";
    public static final String testDevice3 = "TEST_DEVICE_3";

    /**
     * Not final, so it can be switched while running; every reader sees the current value.
     */
    public static boolean debugMode = false;
}
