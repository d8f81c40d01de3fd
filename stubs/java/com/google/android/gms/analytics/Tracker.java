// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker. A stand-in: each hit sent
// is merged with the tracker's own fields (tracking id, app name/version/id, screen name, sample
// rate) and kept in the public list "hits"; nothing leaves the machine.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    /** Every hit this tracker was sent, in order, with the tracker's fields merged in. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String> fields = new HashMap<String, String>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void setAppName(String appName) {
        fields.put("&an", appName);
    }

    public void setAppId(String appId) {
        fields.put("&aid", appId);
    }

    public void setAppVersion(String appVersion) {
        fields.put("&av", appVersion);
    }

    /** The stand-in keeps no sessions. */
    public void setSessionTimeout(long seconds) {
    }

    public void setSampleRate(double sampleRate) {
        fields.put("&sf", Double.toString(sampleRate));
    }

    // The on/off options below concern sending and collecting; the stand-in sends nothing.
    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void setAnonymizeIp(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    /** The hit is kept in "hits". */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        hits.add(hit);
    }
}
