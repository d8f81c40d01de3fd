// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics. A stand-in:
// nothing leaves the machine; it hands out trackers that keep the hits they are sent (see Tracker).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static final GoogleAnalytics instance = new GoogleAnalytics();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    /** Nothing is ever dispatched. */
    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
