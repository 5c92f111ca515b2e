// stand-in for the embedded SDK's missing core: the SDK's sync state, session and roaming flag. The session token is kept in the SDK's preferences
// by flush and read back by loadSession.
package com.lordatra.smi.device;

import android.content.SharedPreferences;

public final class ConfigStore {
    private static final String KEY_TOKEN = "session_token";
    private static final String KEY_MESSAGE = "session_message";

    static ServerConfig config;
    static SessionInfo session;
    /** 1 after a successful sync, 0 after a failed one. */
    static int syncState;
    private static boolean roaming;
    private static boolean stopped;

    private ConfigStore() {
    }

    /** The value compared before and after a sync: the session token. */
    public static String readValue(SharedPreferences prefs) {
        if (session == null) {
            loadSession(prefs);
        }
        return session == null || session.getToken() == null ? "" : session.getToken();
    }

    /** Reads the stored session back when none is in memory. */
    static void loadSession(SharedPreferences prefs) {
        if (session == null && prefs.contains(KEY_TOKEN)) {
            session = new SessionInfo(null, null, prefs.getString(KEY_TOKEN, null), null,
                    prefs.getString(KEY_MESSAGE, null), -1);
        }
    }

    /** Writes the session in memory to the preferences. */
    public static void flush(SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (session == null) {
            editor.remove(KEY_TOKEN).remove(KEY_MESSAGE);
        } else {
            editor.putString(KEY_TOKEN, session.getToken()).putString(KEY_MESSAGE, session.getMessage());
        }
        editor.apply();
    }

    static boolean isRoaming() {
        return roaming;
    }

    static void setRoaming(boolean value) {
        roaming = value;
    }

    static boolean isStopped() {
        return stopped;
    }
}
