// Stand-in for Firebase Analytics: one instance per process that keeps each logged event in memory and
// sends nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<Pair<String, Bundle>>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(new Pair<String, Bundle>(name, params == null ? new Bundle() : new Bundle(params)));
    }

    /** The events logged so far, oldest first: name and parameters. */
    public synchronized List<Pair<String, Bundle>> getLoggedEvents() {
        return new ArrayList<Pair<String, Bundle>>(loggedEvents);
    }

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }
}
