// Stand-in for Google Analytics' com.google.android.gms.analytics.HitBuilders, under the names the
// app calls them by: d.a_2 = EventBuilder, d.d_2 = ScreenViewBuilder. A stand-in: each builds the
// map of hit fields that the tracker (g) keeps.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class d {

    /** EventBuilder */
    public static class a_2 {
        private final Map<String, String> map = new HashMap<String, String>();

        public a_2() {
            map.put("&t", "event");
        }

        /** setCategory */
        public a_2 a(String category) {
            map.put("&ec", category);
            return this;
        }

        /** setAction */
        public a_2 b(String action) {
            map.put("&ea", action);
            return this;
        }

        /** setLabel */
        public a_2 c(String label) {
            map.put("&el", label);
            return this;
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<String, String>(map);
        }
    }

    /** ScreenViewBuilder */
    public static class d_2 {
        private final Map<String, String> map = new HashMap<String, String>();

        public d_2() {
            map.put("&t", "screenview");
        }

        /** build */
        public Map<String, String> a() {
            return new HashMap<String, String>(map);
        }
    }
}
