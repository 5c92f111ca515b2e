// stand-in for the embedded SDK's missing core: the ad renderer's state (messages, dialog, timer ticks). It shows no ad.
package com.lordatra.smi;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.TextView;

import java.util.Properties;

public final class AdRenderer {
    public static AlertDialog dialog;
    public static Context context;
    public static Context hostContext;
    public static Settings2 settings;
    public static String message;
    public static TextView messageView;
    public static boolean silent;
    public static boolean adStarted;
    public static boolean bitmapReady;

    static boolean ready;
    static int mode;
    static int state;
    static int ticks;
    static boolean timerRunning;
    static boolean wifiConnected;

    private final Context owner;
    private Bitmap bitmap;
    private String[] params;
    private Properties extras;

    public AdRenderer(Context context) {
        this.owner = context;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void applyParams(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7,
            String p8) {
        params = new String[]{p0, p1, p2, p3, p4, p5, p6, p7, p8};
    }

    public void applyExtras(Properties extras) {
        this.extras = extras;
    }

    public static void init(Context c) {
        context = c;
    }

    public static void setMode(int m) {
        mode = m;
    }

    public static void setReady(boolean r) {
        ready = r;
    }

    /** Marks the ad as started; this stand-in shows nothing. */
    public static void startAd() {
        adStarted = true;
        timerRunning = true;
    }

    public static void startWithMode(Context c, int m) {
        hostContext = c;
        mode = m;
        startAd();
    }

    public static void applySettings(Settings2 s) {
        settings = s;
    }

    public static void updateState(int s) {
        state = s;
    }

    public static void onWifiConnected(Context c) {
        wifiConnected = true;
    }

    public static void onTimerTick() {
        ticks++;
    }

    public static void onTimerFinished() {
        timerRunning = false;
    }

    /** Keeps the usage-limit text as the message to show. */
    public static void notifyUsageLimit(String info) {
        message = info;
    }

    /** A plain message dialog with one button that dismisses it. */
    public static AlertDialog createDialog(String text) {
        return new AlertDialog.Builder(hostContext)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, new DialogDismissListener())
                .create();
    }
}
