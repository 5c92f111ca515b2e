// Stand-in for the Cast framework's SessionManager: no cast device is found here, so no session starts by
// itself; a test's own startSession call connects to the stand-in device.
package com.google.android.gms.cast.framework;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SessionManager {

    private final Map<SessionManagerListener, Class> listeners = new LinkedHashMap<SessionManagerListener, Class>();
    private CastSession currentSession;

    SessionManager() {
    }

    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.put(listener, sessionClass);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /** Starts a cast session, ending the current one first. */
    @SuppressWarnings("unchecked")
    public void startSession(Intent intent) {
        if (currentSession != null) {
            endCurrentSession(true);
        }
        CastSession session = new CastSession();
        String sessionId = UUID.randomUUID().toString();
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionStarting(session);
        }
        currentSession = session;
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionStarted(session, sessionId);
        }
    }

    @SuppressWarnings("unchecked")
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionEnding(session);
        }
        currentSession = null;
        for (SessionManagerListener listener : listenersFor(session)) {
            listener.onSessionEnded(session, 0);
        }
    }

    // A copy, so that a listener may remove itself while being called.
    private ArrayList<SessionManagerListener> listenersFor(Session session) {
        ArrayList<SessionManagerListener> result = new ArrayList<SessionManagerListener>();
        for (Map.Entry<SessionManagerListener, Class> entry : listeners.entrySet()) {
            if (entry.getValue().isInstance(session)) {
                result.add(entry.getKey());
            }
        }
        return result;
    }
}
