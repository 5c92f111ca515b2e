// stand-in for the embedded SDK's missing core: the register of running sessions, by view.
package com.lordatra.smi.nio;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public final class SessionManager {
    private static final Map<WebView, Integer> sessions = new HashMap<WebView, Integer>();
    private static final Map<WebView, String> names = new HashMap<WebView, String>();

    private SessionManager() {
    }

    /** False when the view already has a session. */
    public static synchronized boolean register(Context context, WebView view, String name, int sessionId) {
        if (sessions.containsKey(view)) {
            return false;
        }
        sessions.put(view, sessionId);
        names.put(view, name);
        return true;
    }

    public static synchronized void unregister(Context context, WebView view) {
        sessions.remove(view);
        names.remove(view);
    }
}
