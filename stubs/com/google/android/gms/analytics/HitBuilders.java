/*
 * Stand-in for Google Analytics' HitBuilders, written for this project from its callers, with the
 * obfuscated names the code calls: HitBuilders.a builds a screen-view hit, HitBuilders.b an event
 * hit; each setter returns the builder and a() returns the hit's parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** ScreenViewBuilder. */
    public static class a {
        private final Map<String, String> hit = new HashMap<>();

        public a() {
            hit.put("&t", "screenview");
        }

        /** build(). */
        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }

    /** EventBuilder. */
    public static class b {
        private final Map<String, String> hit = new HashMap<>();

        public b() {
            hit.put("&t", "event");
        }

        /** setCategory(String). */
        public b a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** setAction(String). */
        public b b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** setLabel(String). */
        public b c(String label) {
            hit.put("&el", label);
            return this;
        }

        /** setValue(long). */
        public b a(long value) {
            hit.put("&ev", Long.toString(value));
            return this;
        }

        /** build(). */
        public Map<String, String> a() {
            return new HashMap<>(hit);
        }
    }
}
