/*
 * Stand-in for Google Analytics' Tracker, written for this project from its callers, with the
 * obfuscated names the code calls. Hits are kept in memory on the tracker (with the tracker's own
 * parameters, such as the screen name, merged in) and sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    boolean autoActivityTracking;

    Tracker() {
    }

    void set(String key, String value) {
        synchronized (params) {
            params.put(key, value);
        }
    }

    /** setScreenName(String): later hits carry this screen name. */
    public void a(String screenName) {
        set("&cd", screenName);
    }

    /** enableAutoActivityTracking(boolean): a screen view is recorded as each activity starts. */
    public void b(boolean enabled) {
        autoActivityTracking = enabled;
    }

    /** enableExceptionReporting(boolean): nothing reads the setting (ExceptionReporter reports regardless), so it is not kept. */
    public void c(boolean enabled) {
    }

    public void send(Map<String, String> hit) {
        Map<String, String> recorded;
        synchronized (params) {
            recorded = new HashMap<>(params);
        }
        recorded.putAll(hit);
        hits.add(Collections.unmodifiableMap(recorded));
    }

    /** The hits recorded so far, oldest first. */
    public List<Map<String, String>> getHits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }
}
