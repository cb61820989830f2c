/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics; the served library
 * fails at run time here): keeps the hits it is given in memory and sends nothing anywhere.
 * Written from com.ZentaRia.Main.AnalyticsApplication and app.backup.BackupFragment.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each hit is stamped with the tracker's property id and current screen name, logged, and kept
 * (the last MAX_HITS of them).
 */
public class Tracker {

    private static final int MAX_HITS = 100;

    private final String propertyId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    Tracker(String propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * Records a hit built by HitBuilders.
     */
    public synchronized void B(Map<String, String> hit) {
        Map<String, String> stamped = new HashMap<>(hit);
        stamped.put("propertyId", propertyId);
        if (screenName != null) {
            stamped.put("screenName", screenName);
        }
        if (hits.size() == MAX_HITS) {
            hits.remove(0);
        }
        hits.add(stamped);
        Log.d("Tracker", "hit kept, not sent: " + stamped);
    }

    /**
     * The screen that the following hits belong to.
     */
    public synchronized void I(String screenName) {
        this.screenName = screenName;
    }

    /**
     * A tracker option; as nothing is sent, it changes nothing here.
     */
    public void x(boolean enabled) {
    }

    /**
     * A tracker option; as nothing is sent, it changes nothing here.
     */
    public void n(boolean enabled) {
    }

    /**
     * A tracker option; as nothing is sent, it changes nothing here.
     */
    public void w(boolean enabled) {
    }
}
