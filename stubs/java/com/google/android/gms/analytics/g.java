// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker, under the name the app
// calls it by (g). A stand-in: each hit sent is merged with the tracker's own fields (tracking id,
// app name/version/id, screen name, sample rate) and kept in the public list "hits"; nothing leaves
// the machine.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class g {

    /** Every hit this tracker was sent, in order, with the tracker's fields merged in. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String> fields = new HashMap<String, String>();

    g(String trackingId) {
        fields.put("&tid", trackingId);
    }

    /** setScreenName */
    public void a(String screenName) {
        fields.put("&cd", screenName);
    }

    /** setAppName */
    public void b(String appName) {
        fields.put("&an", appName);
    }

    /** setAppId */
    public void c(String appId) {
        fields.put("&aid", appId);
    }

    /** setAppVersion */
    public void d(String appVersion) {
        fields.put("&av", appVersion);
    }

    /** setSessionTimeout(seconds): the stand-in keeps no sessions. */
    public void a(long seconds) {
    }

    /** setSampleRate(percent) */
    public void a(double sampleRate) {
        fields.put("&sf", Double.toString(sampleRate));
    }

    // The four on/off options the app sets (a, b, c, d) concern sending; the stand-in sends nothing.
    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }

    public void d(boolean enabled) {
    }

    /** send(params): the hit is kept in "hits". */
    public void a(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        hits.add(hit);
    }
}
