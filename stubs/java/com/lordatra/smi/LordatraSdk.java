// stand-in for the embedded SDK's missing core: the SDK's entry point (app context, foreground state, init, URLs).
package com.lordatra.smi;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import vn.com.mimenix.nhac.vn.R;

public final class LordatraSdk {
    public static final String TAG = "LordatraSdk";
    public static Context AppContext;
    /** Set while the SDK's service is being stopped; ServiceStopper clears it. */
    public static boolean stopping;

    /** The session type the SDK is started with. */
    static final int MODE = 0;
    /** The application the SDK was started in (one start per process). */
    static Context startedIn;
    static boolean foreground;
    static Activity currentActivity;
    static boolean initialised;
    static String sessionKey;
    static int sessionType;
    static boolean predefined;
    static List hostList;

    private LordatraSdk() {
    }

    /** Called by the app's activities: true on resume, false on pause. The first resume starts the SDK. */
    public static void setForeground(Activity activity, boolean resumed) {
        Context app = activity.getApplicationContext();
        foreground = resumed;
        currentActivity = resumed ? activity : null;
        if (resumed && startedIn != app) {
            startedIn = AppContext = app;
            start(app);
        }
    }

    /**
     * Starts the SDK as its own classes imply, off the main thread: ServiceStarter stores the server host
     * (a setting: the server stand-in) and the app's key, StartupTask runs, then SmiIntentService is asked
     * for a refresh (its sync with the server).
     */
    static void start(final Context context) {
        AdRenderer.init(context);
        AdRenderer.applySettings(new Settings2());
        new Thread(new Runnable() {
            @Override
            public void run() {
                new ServiceStarter(context, context.getString(R.string.lordatra_host),
                        context.getString(R.string.sdkSmiKey), MODE, false, null, null).run();
                new StartupTask(MODE).run();
                SmiIntentService.start();
            }
        }, TAG).start();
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
