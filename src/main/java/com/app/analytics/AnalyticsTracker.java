/*
 * Static helpers that pass screen and event tracking to the application object, which they reach
 * through the context's application context.
 */
package com.app.analytics;

import android.content.Context;

import com.ixnotix.applock.MyApplication;

/**
 * Sends screens and events through the application's tracker.
 */
public class AnalyticsTracker {

    private static MyApplication getApplication(Context context) {
        return (MyApplication) context.getApplicationContext();
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        getApplication(context).trackEvent(category, action, label);
    }

    /**
     * This form sends only an action, through the application's call that adds device information.
     */
    public static void trackEvent(Context context, String action) {
        getApplication(context).trackEventWithDeviceInfo(action);
    }

    public static void trackScreen(Context context, String screenName) {
        getApplication(context).trackScreen(screenName);
    }
}
