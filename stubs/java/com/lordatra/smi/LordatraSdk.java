// stand-in for the embedded SDK's missing core: the SDK's entry point (app context, foreground state, init, URLs).
package com.lordatra.smi;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public final class LordatraSdk {
    public static final String TAG = "LordatraSdk";
    public static Context AppContext;
    /** Set while the SDK's service is being stopped; ServiceStopper clears it. */
    public static boolean stopping;

    static boolean foreground;
    static Activity currentActivity;
    static boolean initialised;
    static String sessionKey;
    static int sessionType;
    static boolean predefined;
    static List hostList;

    private LordatraSdk() {
    }

    /** Called by the app's activities: true on resume, false on pause. */
    public static void setForeground(Activity activity, boolean resumed) {
        if (AppContext == null) {
            AppContext = activity.getApplicationContext();
        }
        foreground = resumed;
        currentActivity = resumed ? activity : null;
    }

    /** Keeps the session settings; this stand-in starts no proxy and contacts no server. */
    public static void init(Context context, String session, int type, List hosts, boolean predefinedHosts) {
        AppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sessionKey = session;
        sessionType = type;
        hostList = hosts;
        predefined = predefinedHosts;
        initialised = true;
    }

    /**
     * Gives the URL to use for a media URL. The SDK routes it through its local proxy only while the
     * proxy runs; this stand-in never starts the proxy, so the given URL is the one to use.
     */
    public static SmiResult resolveUrl(String sdkKey, Context context, String url, String extra) {
        if (AppContext == null && context != null) {
            AppContext = context.getApplicationContext();
        }
        return new SmiResult(url);
    }
}
