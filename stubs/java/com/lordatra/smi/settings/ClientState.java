// stand-in for the embedded SDK's missing core: the client's id and cache flags.
package com.lordatra.smi.settings;

import android.content.Context;

import java.util.UUID;

final class ClientState {
    /** Made once per run. */
    private static final String clientId = UUID.randomUUID().toString();
    private static boolean debug;
    private static Context context;
    private static boolean memoryCache;
    private static boolean fileCache;
    private static boolean ready;
    private static boolean wifi;

    static void setDebug(boolean value, Context c) {
        debug = value;
        context = c;
    }

    static void setCacheFlags(boolean memory, boolean files) {
        memoryCache = memory;
        fileCache = files;
    }

    static void refresh(boolean isReady, boolean isWifi) {
        ready = isReady;
        wifi = isWifi;
    }

    static String getClientId() {
        return clientId;
    }
}
