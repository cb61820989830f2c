/*
 * Stand-in for Google Analytics' GoogleAnalytics (com.google.android.gms.analytics; the served
 * library fails at run time here): hands out trackers that send nothing. Written from
 * com.ZentaRia.Main.AnalyticsApplication.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final Map<String, Tracker> trackers = new HashMap<>();

    private GoogleAnalytics() {
    }

    /**
     * The app's one analytics instance.
     */
    public static synchronized GoogleAnalytics k(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracker for a property id, the same one on every call with that id.
     */
    public synchronized Tracker m(String propertyId) {
        Tracker tracker = trackers.get(propertyId);
        if (tracker == null) {
            tracker = new Tracker(propertyId);
            trackers.put(propertyId, tracker);
        }
        return tracker;
    }
}
