/*
 * Logs a select_content Firebase event with fixed install values each time this receiver gets a
 * broadcast. Which broadcast that is depends on registration, and failures are only logged.
 */
package vn.com.mimenix.clipvn.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

public class InstallListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("item_id", "0");
            bundle.putString("item_name", "Install App");
            bundle.putString("content_type", "Install");
            firebaseAnalytics.logEvent("select_content", bundle);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("firebase","log event install app -> fail " + e.getMessage());
        }
    }
}
