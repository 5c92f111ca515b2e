// stand-in for the embedded SDK's missing core: the SDK's hub (config, start, events, refresh, ad fetch). It contacts no server and shows no ad;
// events and state stay in memory. The access$NNNN names are the ones the SDK's own classes call.
package com.lordatra.smi.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.lordatra.smi.AdRenderer;
import com.lordatra.smi.ConfigCallback;
import com.lordatra.smi.Settings2;
import com.lordatra.smi.nio.SmiSession;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;

public final class AdController {
    /** Shared scheduler of the SDK's periodic tasks (daemon threads). */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "lordatra-scheduler");
                    t.setDaemon(true);
                    return t;
                }
            });
    public static ScheduledFuture pendingTask;
    public static boolean ready;
    public static boolean forceRefresh;
    public static int networkType;
    public static ConnectionType connectionType;
    public static AdRenderer renderer;
    public static String[] rendererParams;
    public static WebView webView;
    public static final List<String> appList = new ArrayList<String>();
    public static final List<String> secondaryList = new ArrayList<String>();

    /** Last properties reported for each event name. */
    static final Map<String, Properties> events = new LinkedHashMap<String, Properties>();
    static Context appContext;
    static Settings2 settings;
    static String sessionKey;
    static boolean started;
    static boolean refreshing;
    static boolean roaming;
    static boolean usageLimitExceeded;
    static int initErrors;
    static int configChanges;
    static long lastUpdate;
    static long lastRefresh;
    static long lastScheduledAction;
    /** Seconds before a session's timer runs. */
    static long delay = 60;

    public SmiSession activeSession;
    private String host = "";
    private int networkMode;
    private int proxyMode;
    private String networkOperator = "";
    private String simOperator = "";
    private String subscriberId = "";
    private String deviceId = "";
    private int status;
    private int state;

    AdController(String host) {
        this.host = host == null ? "" : host;
    }

    /** Ad info for a URL. No ad server is reachable here, so no session is offered (status 0). */
    public static AdController fetch(Context context, String url, String source, String appId, boolean tracked) {
        AdController info = new AdController(Uri.parse(url).getHost());
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && tm.getNetworkOperator() != null) {
            info.networkOperator = tm.getNetworkOperator();
        }
        if (tm != null && tm.getSimOperator() != null) {
            info.simOperator = tm.getSimOperator();
        }
        return info;
    }

    public static synchronized void trackEvent(String name, Properties props) {
        events.put(name, props);
    }

    public static void start(Context context, Settings2 s, ConfigCallback callback) {
        appContext = context;
        settings = s;
        started = true;
        if (callback != null) {
            callback.onConfigLoaded(s);
        }
    }

    /** Takes the session key the SDK was set up with. */
    public static void apply(Context context, String key) {
        appContext = context;
        sessionKey = key;
    }

    public static void reset() {
        started = false;
        sessionKey = null;
        settings = null;
        ready = false;
    }

    public static void update(Context context, boolean force) {
        appContext = context;
        lastUpdate = System.currentTimeMillis();
    }

    public static void reportInitError() {
        initErrors++;
    }

    public static void onRefreshStarted() {
        refreshing = true;
    }

    public static void onConfigChanged() {
        refreshing = false;
        configChanges++;
    }

    public static void onConfigUnchanged() {
        refreshing = false;
    }

    public static void handleScheduledAction() {
        lastScheduledAction = System.currentTimeMillis();
    }

    public static void onRoamingStarted() {
        roaming = true;
    }

    public static void onRoamingEnded() {
        roaming = false;
    }

    public static void onUsageLimitExceeded() {
        usageLimitExceeded = true;
    }

    /** A refresh is due while no session is active. */
    public static boolean shouldRefresh(Context context, Settings2 s, SmiSession session) {
        return session == null;
    }

    public static long getDelay() {
        return delay;
    }

    /** Network generation (2, 3, 4, 5) of a TelephonyManager network type; 0 when unknown. */
    public static int mapNetworkType(int type) {
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 5;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;
            default:
                return 3;
        }
    }

    /** The renderer's nine texts; no ad here, so all empty. */
    static String[] access$3300() {
        return new String[]{"", "", "", "", "", "", "", "", ""};
    }

    /** The renderer's extra settings; none here. */
    static Properties access$3400() {
        return new Properties();
    }

    /** Prepares the ad image: no ad image is fetched here. */
    static void access$3500() {
    }

    /** The ad image; none here. */
    static Bitmap access$3600() {
        return null;
    }

    /** Runs a refresh: only its time is kept. */
    static void access$3800() {
        lastRefresh = System.currentTimeMillis();
    }

    /** Sets up the ad web view with the settings; true when there are settings to apply. */
    static boolean access$4200(Context context, AdController owner, Settings2 s) {
        if (s == null) {
            return false;
        }
        owner.host = s.getHost();
        settings = s;
        return true;
    }

    public int getStatus() {
        return status;
    }

    public int currentState() {
        return state;
    }

    public String getHost() {
        return host;
    }

    public int getNetworkMode() {
        return networkMode;
    }

    public int getProxyMode() {
        return proxyMode;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
