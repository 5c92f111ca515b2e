package com.lordatra.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles two actions and reads the idle or active state only when the owning view's context is a
 * ViewListener.
 */
final class ViewStateReceiver extends BroadcastReceiver {
    private static final byte[] encodedStrings = {
            102, 9, -112, -92, -16, -2, 59, -58, -1, -23, 15, -16, 0, 55, -58, -15, -12, 5, -2,
            -7, 10, -7, 26, -39, -9, 1, -14, 7, -1, -3, -16, -2, 59, -58, -1, -23, 15, -16, 0, 55, -58, -15, -12, 5, -2,
            -7, 10, -7, 13, -37, 1, -5, -4, 7, -3
    };

    private static int seedValue = 150;

    TrackingWebView webView;

    // Rebuilds a string from the encoded table
    private static String decodeString(int p1, int p2, int p3) {
        byte[] yeastyBread = ViewStateReceiver.encodedStrings;
        byte[] armourMeld = new byte[27 - p1];
        int gauntlets = 30 - (p3 * 26);
        int helm = 99 - (p2 * 4);
        int armourMeldIndex = 0;
        if(yeastyBread == null) {
            helm = -helm + gauntlets - 4;
            gauntlets = gauntlets + 1;
        }

        while(true) {
            armourMeld[armourMeldIndex] = (byte)helm;

            boolean finished = armourMeldIndex == (armourMeld.length - 1);
            if(finished) {
                break;
            }

            byte bread = yeastyBread[gauntlets];
            gauntlets = gauntlets + 1;
            helm = (-bread + helm - 4);
            armourMeldIndex = armourMeldIndex + 1;
        }

        return new String(armourMeld, 0);
    }

    /**
     * webView must be set before the receiver gets intents, and every intent must carry an action,
     * since a null action throws at equals.
     */
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both checks take their arguments from table bytes 12 and 25, placed in different
        // positions.
        byte firstIndex = ViewStateReceiver.encodedStrings[12];
        if(action.equals(ViewStateReceiver.decodeString(firstIndex, firstIndex, ViewStateReceiver.encodedStrings[25]))) {
            if(this.webView.context instanceof ViewListener) {
                Context listenerContext = this.webView.context;
                int state = TrackingWebView.activeState;
            }
        }
        else if(action.equals(ViewStateReceiver.decodeString(ViewStateReceiver.encodedStrings[25], ViewStateReceiver.encodedStrings[12], ViewStateReceiver.encodedStrings[12])) && this.webView.context instanceof ViewListener) {
            Context listenerContext = this.webView.context;
            int state = TrackingWebView.idleState;
        }
    }
}
