// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics, under the name the
// app calls it by (c). A stand-in: nothing leaves the machine; it hands out trackers that keep the
// hits they are sent (see g).
package com.google.android.gms.analytics;

import android.content.Context;

public class c {

    private static final c instance = new c();

    /** getInstance(context) */
    public static c a(Context context) {
        return instance;
    }

    /** setLocalDispatchPeriod(seconds): nothing is ever dispatched. */
    public void a(int dispatchPeriodInSeconds) {
    }

    /** newTracker(trackingId) */
    public g a(String trackingId) {
        return new g(trackingId);
    }
}
