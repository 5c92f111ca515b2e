package com.lordatra.webview;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.lordatra.smi.nio.SessionManager;
import com.lordatra.smi.nio.SmiSession;

import java.lang.reflect.InvocationTargetException;
import java.util.Timer;

public final class TrackingWebView extends SmiWebView {
    static final byte[] encodedStrings = {
            84, -39, -37, 87, 12, -2, -63, 54, -3, 19, -19, 12, -4, -59, 54, 11, 8, -9, -2, 3, -14, 3,
            -30, 35, 5, -5, 10, -11, -3, -1, 12, -2, -63, 69, 1, -5, 1, -44, 43, 8, -9, -2, 3, -14, 3, 29, 19, -19, -20,
            28, 12, -1, 6, -15, 9, 6, -39, 39, 5, -9, -11, 1, 5, -9, 2, -2, 2, -2, 3, 5, -9, -11, -1, -30, 17, 20, -2,
            -14, -3, -6, 15, 0, -2, -13, 12, -8, -1, -28, 19, 14, 2, -8, -8, 13, -10, 14, -3, -6, -5, -54, 64, -9, 15,
            -70, 53, 12, -1, 0, -64, 21, 12, -1, 0, -9, -2, 17, -11, 13, -13, 11, 5, 6, -28, 5, -7, 13, -7, -2, 12, -2,
            -63, 54, -3, 19, -19, 12, -4, -59, 54, 11, 8, -9, -2, 3, -14, 3, -17, 33, -5, 1, 0, -11, -1
    };
    /**
     * seedValue is a mutable static, so every argument computed from it changes if it is
     * reassigned.
     */
    private static int seedValue = 239;

    ViewStateReceiver stateReceiver;
    private ScreenReceiver screenReceiver;
    IntentFilter receiverFilter;
    IntentFilter secondaryFilter;

    static Intent serviceIntent;

    Context context;
    boolean paused;
    String appId;
    String sourceTag;
    String url;

    SmiSession session;

    static int idleState = 0;
    static int activeState = 1;
    static boolean serviceStarted = false;
    static boolean sessionActive = false;

    Timer timer;

    protected TrackingWebView() {
        super(null);
    }

    // Rebuilds a string from the encoded table
    static String decodeString(int p1, int p2, int p3) {
        byte[] encoded = TrackingWebView.encodedStrings;
        byte[] mained = new byte[p2 + 3];
        int tapped = p1 + 4;
        int value = 111 - p3;
        int mainedIndex = -1;
        if(encoded == null) {
            value += tapped;
            ++tapped;
        }

        while(true) {
            mainedIndex += 1;
            mained[mainedIndex] = (byte) value;

            if(mainedIndex == mained.length - 1) {
                break;
            }

            value += encoded[tapped];
            ++tapped;
        }

        return new String(mained, 0);
    }

    /**
     * Does nothing when no session exists. Otherwise it cancels the timer before stopping the
     * session, and it clears the session so a repeat call is a no-op.
     */
    private void stopSession(Context context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        if(this.session != null) {
            if(this.timer != null) {
                this.timer.cancel();
            }

            this.session.stop();
            this.session = null;
            SessionManager.unregister(context, this);
        }
    }

    /**
     * The fields are set before the task starts because its background step reads appId and its
     * result step reads url and paused.
     */
    public final void loadTrackedUrl(String url, String appId, String sourceTag) {
        this.url = url;
        this.appId = appId;
        this.sourceTag = sourceTag;
        new UrlLoadTask(this, sourceTag, url).execute(new String[]{url});
    }

    protected final void onAttachedToWindow() {
        if(this.context != null) {
            this.context.registerReceiver(this.screenReceiver, this.receiverFilter);
        }

        super.onAttachedToWindow();
    }

    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            this.stopLoading();
            this.stopSession(this.context);
            // serviceIntent is static, so this stops the download most recently started by any
            // instance.
            if(this.context != null && TrackingWebView.serviceIntent != null) {
                this.context.stopService(TrackingWebView.serviceIntent);
            }

            this.context.sendBroadcast(new Intent(TrackingWebView.decodeString(26, TrackingWebView.encodedStrings[93], TrackingWebView.encodedStrings[4])));
            // Each unregister has its own catch because unregisterReceiver throws for a receiver
            // that is not registered, and the rest of the cleanup must still run.
            try {
                this.context.unregisterReceiver(this.screenReceiver);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            try {
                this.context.unregisterReceiver(this.stateReceiver);
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // The timer is cancelled again here because stopSession only cancels it when a session
            // exists.
            if(this.timer != null) {
                this.timer.cancel();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only GONE (8) and VISIBLE (0) are handled; INVISIBLE leaves the view running.
     */
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if(visibility == 8) { //  View.GONE
            try {
                // A failed reflective lookup or call is ignored, so the timers are still paused.
                WebView.class.getMethod(TrackingWebView.decodeString((TrackingWebView.seedValue & 0x154), -TrackingWebView.encodedStrings[12], TrackingWebView.encodedStrings[81])).invoke(this);
            }
            catch(Exception e) {
            }

            // pauseTimers affects every WebView in the process, not only this one.
            this.pauseTimers();
            // UrlLoadTask reads this flag and skips its final load while it is set.
            this.paused = true;
        }
        else if(visibility == 0) { // View.VISIBLE
            try {
                WebView.class.getMethod(TrackingWebView.decodeString(82, TrackingWebView.encodedStrings[24], TrackingWebView.encodedStrings[81])).invoke(this);
            }
            catch(Exception e) {
            }

            this.resumeTimers();
            this.paused = false;
        }
    }
}
