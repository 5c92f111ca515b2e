/*
 * Sends app events to Firebase Analytics through a lazily created singleton. getInstance creates
 * the FirebaseAnalytics handle once, and logEvent then logs each call as one event named NHACVN,
 * whose three parameters hold the upper-cased category, action and label.
 */
package vn.com.mimenix.nhac.vn.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {
    public static final String TAG = AnalyticsTracker.class.getName();
    private static AnalyticsTracker instance;
    /**
     * Set only by the first getInstance call, and only when that call passes a non-null context;
     * while it is null, logEvent sends nothing.
     */
    private static FirebaseAnalytics analytics;

    public static AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker();

            if (context != null) {
                analytics = FirebaseAnalytics.getInstance(context);
            }
        }

        return instance;
    }

    public void logEvent(String category, String action, String label) {
        if(analytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("NHAC_CATEGORY", category.toUpperCase());
            bundle.putString("NHAC_ACTION", action.toUpperCase());
            bundle.putString("NHAC_LABEL", label.toUpperCase());

            analytics.logEvent("NHACVN", bundle);
        }
    }
}
