// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics, under the name the
// app calls it by (c). A stand-in: nothing leaves the machine; it hands out trackers that keep the
// hits they are sent (see g).
package com.google.android.gms.analytics;

import android.content.Context;

public class c {

    private static c instance;

    private final Context context;
    private int localDispatchPeriod;

    private c(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** getInstance(context) */
    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c(context);
        }
        return instance;
    }

    /** setLocalDispatchPeriod(seconds): kept only, since nothing is ever dispatched. */
    public void a(int dispatchPeriodInSeconds) {
        localDispatchPeriod = dispatchPeriodInSeconds;
    }

    public int getLocalDispatchPeriod() {
        return localDispatchPeriod;
    }

    /** newTracker(trackingId) */
    public g a(String trackingId) {
        return new g(trackingId);
    }
}
