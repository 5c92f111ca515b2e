package com.lordatra.webview;

import android.content.Intent;
import android.os.AsyncTask;

import com.lordatra.smi.DownloadService;
import com.lordatra.smi.loader.AdController;
import com.lordatra.smi.loader.DelayCalculator;
import com.lordatra.smi.nio.SessionManager;
import com.lordatra.smi.nio.SmiSession;

import java.util.Timer;

/**
 * Fetches ad data for the URL in the background. On the main thread it then starts, refreshes or
 * ends the owner's session, and it either hands the URL to DownloadService or loads it.
 */
final class UrlLoadTask extends AsyncTask {
    private static final byte[] encodedStrings = {
            65, -49, 111, 97, 63, -15, -1, 60, 0, -64, 60, 0, -63, 12, -8, 12, -3, -7, -6, -9,
            -5, 16, -14, 3, -4, -66, 62, -15, -1, 49, 6, 9, -4, 3, -18, 6, 3, -42, 36, 2, -12, -14, 17, -20, 2, 3, -67,
            -8, 18, -16, 0, -63, 0, -64, -15, -1, 2, -12, -14, 48, 12, -8, -6, -9, -16, -8, -2, 7, -67, -8, 2, 49, 6,
            12, -3, -5, -16, 9, -11, 12, -3, -7, -6, -9, -5, 16, -14, 3, -4, -66, 68, -11, -13, -57, 48, 10, -13, 11,
            -6, -9, -8, -57, 63, -18, -1, 5, -13, 3, -5, -59, 49, 14, -18, 2, -2, 10, -20, 48, 18, -16
    };

    /**
     * seedValue is a mutable static, so every argument computed from it changes if it is
     * reassigned.
     */
    private static int seedValue = 114;

    final TrackingWebView owner;
    final String source;
    final String url;

    UrlLoadTask(TrackingWebView owner, String source, String url) {
        super();
        this.owner = owner;
        this.source = source;
        this.url = url;
    }

    /**
     * Returns null on any failure, which onPostExecute treats like a non-success status. Only the
     * first URL is used.
     */
    private AdController fetchInfo(String ... urls) {
        AdController info = null;
        try {
            info = AdController.fetch(this.owner.context, urls[0], this.source, this.owner.appId, true);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return info;
    }

    // Rebuilds a string from the encoded table
    private static String decodeString(int p1, int p2, int p3) {
        byte[] varBulb = UrlLoadTask.encodedStrings;
        byte[] secrets = new byte[39 - p2];
        int bulb = 118 - p1;
        int tinyBulb = 117 - p3;
        int secretsIndex = 0;

        if(varBulb == null) {
            bulb = tinyBulb + bulb + 3;
            ++tinyBulb;
        }

        while(true) {
            secrets[secretsIndex] = ((byte)bulb);

            if(secretsIndex == secrets.length -1) {
                break;
            }
            bulb = varBulb[tinyBulb] + bulb + 3;
            ++tinyBulb;
            ++secretsIndex;
        }
        return new String(secrets, 0);
    }

    protected final Object doInBackground(Object[] params) {
        return this.fetchInfo(((String[])params));
    }

    protected final void onPostExecute(Object result) {
        AdController info = (AdController)result;
        // Status 2 is the only status that keeps a session alive. Any other status, including a
        // null result, tears the session down.
        if(info != null && info.getStatus() == 2) {
            // The old timer is cancelled first, so at most one SessionTimerTask is pending per
            // view.
            if(this.owner.timer != null) {
                this.owner.timer.cancel();
                this.owner.timer = null;
            }

            this.owner.timer = new Timer();
            SessionTimerTask floodTask = new SessionTimerTask(this.owner, this.owner.context, this.owner.url);
            long timerDelay = DelayCalculator.compute(AdController.getDelay());
            // The task runs once after the computed delay and does not repeat.
            this.owner.timer.schedule(floodTask, timerDelay);
            // This is set on every status-2 result, whether or not a new session starts.
            TrackingWebView.serviceStarted = true;
            if(this.owner.session == null) {
                TrackingWebView.sessionActive = false;
                SmiSession smiSession = new SmiSession(info);
                int sessionId = smiSession.getSessionId();
                byte varString = TrackingWebView.encodedStrings[52];
                // The session is started and kept only if it has a positive id and registers
                // successfully. Otherwise it is dropped unstarted, and the next status-2 result
                // tries again.
                if(sessionId > 0 && SessionManager.register(this.owner.context, this.owner, TrackingWebView.decodeString(57, varString, varString | 56), sessionId)) {
                    smiSession.start();
                    this.owner.session = smiSession;
                }
            }
            else {
                // An existing session is updated in place rather than replaced.
                this.owner.session.update(info);
            }
        }
        else {
            try {
                // Same teardown as stopSession, except that the timer field stays set after
                // cancel.
                if(this.owner.session != null) {
                    if(this.owner.timer != null) {
                        this.owner.timer.cancel();
                    }

                    this.owner.session.stop();
                    this.owner.session = null;
                    SessionManager.unregister(this.owner.context, this.owner);
                }

            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        // The six suffix checks run in order and the first match wins, so a suffix that ends with
        // another must be checked before it.
        if(this.url.endsWith(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), 58))) {
            TrackingWebView.serviceIntent = new Intent(this.owner.context, DownloadService.class);
            // With no separator, lastIndexOf returns -1 and the segment starts at index 0.
            int urlLastIndex = this.url.lastIndexOf(UrlLoadTask.decodeString(71, 38, 88));
            // indexOf finds the first occurrence of the suffix. If that occurrence lies before the
            // last separator, substring throws.
            String segment = this.url.substring(urlLastIndex + 1, this.url.indexOf(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), 58)));
            String extraValue = UrlLoadTask.decodeString(21, UrlLoadTask.encodedStrings[38], 104);
            // The extras go into a map, so their order differs between branches without effect.
            // Only the extraValue text and the last value change per branch.
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(51, 27, 86), extraValue);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(53, 32, 44), segment);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString((UrlLoadTask.seedValue & 0xaf), (UrlLoadTask.seedValue & 0xaf) + 1, (UrlLoadTask.encodedStrings[26] - 1)), UrlLoadTask.decodeString(21, UrlLoadTask.encodedStrings[8], UrlLoadTask.encodedStrings[8] | 0x26));
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(33, UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[38] | 0x13), this.url);
            // serviceIntent is shared statically, so a later download replaces the intent that any
            // owner will stop on detach.
            this.owner.context.startService(TrackingWebView.serviceIntent);
            // stateReceiver is registered with secondaryFilter only on the download paths.
            this.owner.context.registerReceiver(this.owner.stateReceiver, this.owner.secondaryFilter);
        }
        else if(this.url.endsWith(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), UrlLoadTask.seedValue - 4))) {
            TrackingWebView.serviceIntent = new Intent(this.owner.context, DownloadService.class);
            int urlLastIndex = this.url.lastIndexOf(UrlLoadTask.decodeString(71, 38, 88));
            String segment = this.url.substring(urlLastIndex + 1, this.url.indexOf(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), UrlLoadTask.seedValue - 4)));
            String extraValue = UrlLoadTask.decodeString(UrlLoadTask.encodedStrings[31], UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[0]);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(51, 27, 86), extraValue);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(53, 32, 44), segment);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(33, UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[38] | 0x13), this.url);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString((UrlLoadTask.seedValue & 0xaf), (UrlLoadTask.seedValue & 0xaf) + 1, (UrlLoadTask.encodedStrings[26] - 1)), UrlLoadTask.decodeString(21, UrlLoadTask.seedValue & 0xa8, 75));
            this.owner.context.startService(TrackingWebView.serviceIntent);
            this.owner.context.registerReceiver(this.owner.stateReceiver, this.owner.secondaryFilter);
        }
        else if(this.url.endsWith(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), (UrlLoadTask.encodedStrings[38] - 1) | 0x48))) {
            TrackingWebView.serviceIntent = new Intent(this.owner.context, DownloadService.class);
            int urlLastIndex = this.url.lastIndexOf(UrlLoadTask.decodeString(71, 38, 88));
            String segment = this.url.substring(urlLastIndex + 1, this.url.indexOf(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), (UrlLoadTask.encodedStrings[38] - 1) | 0x48)));
            String extraValue = UrlLoadTask.decodeString(UrlLoadTask.encodedStrings[31], UrlLoadTask.encodedStrings[38], -UrlLoadTask.encodedStrings[46]);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(51, 27, 86), extraValue);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(53, 32, 44), segment);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(33, UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[38] | 0x13), this.url);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString((UrlLoadTask.seedValue & 0xaf), (UrlLoadTask.seedValue & 0xaf) + 1, (UrlLoadTask.encodedStrings[26] - 1)), UrlLoadTask.decodeString(UrlLoadTask.encodedStrings[8], UrlLoadTask.encodedStrings[8] | 0x20, (UrlLoadTask.encodedStrings[8] | 0x20) | 0x15));
            this.owner.context.startService(TrackingWebView.serviceIntent);
            this.owner.context.registerReceiver(this.owner.stateReceiver, this.owner.secondaryFilter);
        }
        else if(this.url.endsWith(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), UrlLoadTask.encodedStrings[8]))) {
            TrackingWebView.serviceIntent = new Intent(this.owner.context, DownloadService.class);
            int urlLastIndex = this.url.lastIndexOf(UrlLoadTask.decodeString(71, 38, 88));
            String segment = this.url.substring(urlLastIndex + 1, this.url.indexOf(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), UrlLoadTask.encodedStrings[8])));
            String extraValue = UrlLoadTask.decodeString(21, UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[90] + 1);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(51, 27, 86), extraValue);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(53, 32, 44), segment);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(33, UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[38] | 0x13), this.url);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString((UrlLoadTask.seedValue & 0xaf), (UrlLoadTask.seedValue & 0xaf) + 1, (UrlLoadTask.encodedStrings[26] - 1)), UrlLoadTask.decodeString(UrlLoadTask.encodedStrings[8], UrlLoadTask.encodedStrings[8] | 0x20, (UrlLoadTask.encodedStrings[8] | 0x20) | 0x15));
            this.owner.context.startService(TrackingWebView.serviceIntent);
            this.owner.context.registerReceiver(this.owner.stateReceiver, this.owner.secondaryFilter);
        }
        else if(this.url.endsWith(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), (UrlLoadTask.encodedStrings[38] - 1) | 0xc))) {
            TrackingWebView.serviceIntent = new Intent(this.owner.context, DownloadService.class);
            int urlLastIndex = this.url.lastIndexOf(UrlLoadTask.decodeString(71, 38, 88));
            String segment = this.url.substring(urlLastIndex + 1, this.url.indexOf(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), (UrlLoadTask.encodedStrings[38] - 1) | 0xc)));
            String extraValue = UrlLoadTask.decodeString(-UrlLoadTask.encodedStrings[46], UrlLoadTask.encodedStrings[38], 88);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(51, 27, 86), extraValue);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(53, 32, 44), segment);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(33, UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[38] | 0x13), this.url);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString((UrlLoadTask.seedValue & 0xaf), (UrlLoadTask.seedValue & 0xaf) + 1, (UrlLoadTask.encodedStrings[26] - 1)), UrlLoadTask.decodeString(UrlLoadTask.encodedStrings[8], UrlLoadTask.encodedStrings[8] | 0x20, (UrlLoadTask.encodedStrings[8] | 0x20) | 0x15));
            this.owner.context.startService(TrackingWebView.serviceIntent);
            this.owner.context.registerReceiver(this.owner.stateReceiver, this.owner.secondaryFilter);
        }
        else if(this.url.endsWith(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), UrlLoadTask.seedValue - 1))) {
            TrackingWebView.serviceIntent = new Intent(this.owner.context, DownloadService.class);
            int urlLastIndex = this.url.lastIndexOf(UrlLoadTask.decodeString(71, 38, 88));
            String segment = this.url.substring(urlLastIndex + 1, this.url.indexOf(UrlLoadTask.decodeString(72, (UrlLoadTask.encodedStrings[38] - 1), UrlLoadTask.seedValue - 1)));
            String extraValue = UrlLoadTask.decodeString(UrlLoadTask.encodedStrings[30], UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[4]);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(51, 27, 86), extraValue);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(53, 32, 44), segment);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString(33, UrlLoadTask.encodedStrings[38], UrlLoadTask.encodedStrings[38] | 0x13), this.url);
            TrackingWebView.serviceIntent.putExtra(UrlLoadTask.decodeString((UrlLoadTask.seedValue & 0xaf), (UrlLoadTask.seedValue & 0xaf) + 1, (UrlLoadTask.encodedStrings[26] - 1)), UrlLoadTask.decodeString(21, 24, 102));
            this.owner.context.startService(TrackingWebView.serviceIntent);
            this.owner.context.registerReceiver(this.owner.stateReceiver, this.owner.secondaryFilter);
        }
        else if(!this.owner.paused) {
            this.owner.loadUrl(this.url);
        }
    }
}
