/*
 * Stand-in for Google Analytics' HitBuilders (com.google.android.gms.analytics; the served library
 * fails at run time here): builds the fields of an event or screen-view hit for Tracker.B.
 * Written from com.ZentaRia.Main.AnalyticsApplication and app.backup.BackupFragment.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    private HitBuilders() {
    }

    /**
     * An event hit with a category, an action and a label.
     */
    public static class EventBuilder {

        private final Map<String, String> fields = new HashMap<>();

        public EventBuilder() {
            fields.put("hitType", "event");
        }

        public EventBuilder d(String category) {
            fields.put("category", category);
            return this;
        }

        public EventBuilder c(String action) {
            fields.put("action", action);
            return this;
        }

        public EventBuilder e(String label) {
            fields.put("label", label);
            return this;
        }

        /**
         * The hit's fields.
         */
        public Map<String, String> a() {
            return new HashMap<>(fields);
        }
    }

    /**
     * A screen-view hit; the screen is the tracker's current screen name.
     */
    public static class ScreenViewBuilder {

        /**
         * The hit's fields.
         */
        public Map<String, String> a() {
            Map<String, String> fields = new HashMap<>();
            fields.put("hitType", "screenview");
            return fields;
        }
    }
}
