// stand-in for the embedded SDK's missing core: handles the intents forwarded by SmiIntentService; it keeps the last one.
package com.lordatra.smi.ids;

import android.content.Context;
import android.content.Intent;

public final class IntentHandler {
    static Intent lastIntent;

    private IntentHandler() {
    }

    public static void handle(Intent intent, Context context) {
        lastIntent = intent;
    }
}
