// Stand-in for the Facebook SDK's AppEventsLogger: records events in memory for the process and sends
// nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {

    private static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<Pair<String, Bundle>>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        record("fb_mobile_activate_app", null);
    }

    public static void deactivateApp(Context context) {
        record("fb_mobile_deactivate_app", null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    /** The events logged so far, oldest first: name and parameters. */
    public static List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (loggedEvents) {
            return new ArrayList<Pair<String, Bundle>>(loggedEvents);
        }
    }

    private static void record(String eventName, Bundle parameters) {
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<String, Bundle>(eventName, parameters == null ? new Bundle() : new Bundle(parameters)));
        }
    }
}
