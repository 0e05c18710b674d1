/*
 * Stand-in for Google Analytics' GoogleAnalytics, written for this project from its callers: makes
 * Trackers from a tracker configuration resource (ga_trackingId, ga_autoActivityTracking,
 * ga_reportUncaughtExceptions) and, once enableAutoActivityReports is called, records a screen
 * view on each auto-tracking Tracker as an activity starts. Nothing is sent anywhere.
 */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;
    private final List<Tracker> trackers = new ArrayList<>();
    private boolean reportingActivities;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            Context application = context.getApplicationContext();
            instance = new GoogleAnalytics(application != null ? application : context);
        }
        return instance;
    }

    /** A tracker set up from the XML resource configResId; a resource that cannot be read leaves the defaults. */
    public synchronized Tracker newTracker(int configResId) {
        Tracker tracker = new Tracker();
        try {
            XmlResourceParser parser = context.getResources().getXml(configResId);
            try {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                    String name = parser.getAttributeValue(null, "name");
                    if (name == null) continue;
                    String value = parser.nextText().trim();
                    // Only these three entries are read, and the exception flag goes to an empty
                    // method. The library also reads entries such as screenName, and with that
                    // flag on it installs an ExceptionReporter.
                    if (name.equals("ga_trackingId")) tracker.set("&tid", value);
                    else if (name.equals("ga_autoActivityTracking")) tracker.b(Boolean.parseBoolean(value));
                    else if (name.equals("ga_reportUncaughtExceptions")) tracker.c(Boolean.parseBoolean(value));
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            // No readable configuration: the tracker keeps its defaults.
        }
        trackers.add(tracker);
        return tracker;
    }

    public synchronized void enableAutoActivityReports(Application application) {
        if (reportingActivities) return;
        reportingActivities = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                List<Tracker> current;
                synchronized (GoogleAnalytics.this) {
                    current = new ArrayList<>(trackers);
                }
                for (Tracker tracker : current) {
                    if (tracker.autoActivityTracking) {
                        HitBuilders.a screenView = new HitBuilders.a();
                        java.util.Map<String, String> hit = screenView.a();
                        // This stub always uses the canonical class name. The library first uses a
                        // matching screenName entry from the configuration.
                        hit.put("&cd", activity.getClass().getCanonicalName());
                        tracker.send(hit);
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
