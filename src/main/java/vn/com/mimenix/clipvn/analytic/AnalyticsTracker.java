/*
 * Wraps Firebase Analytics in a lazily created singleton. Every tracked event is logged under the
 * one event name VEGA_ID, with upper-cased category, action and label parameters.
 */
package vn.com.mimenix.clipvn.analytic;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsTracker {

    public static final String TAG = AnalyticsTracker.class.getName();
    private static AnalyticsTracker instance = null;
    private static FirebaseAnalytics firebaseAnalytics;

    public static AnalyticsTracker getInstance(Context context) {
        // The FirebaseAnalytics instance is fetched only on the first call. If that call passes a
        // null context, it is never fetched, and trackEvent does nothing from then on.
        if (instance == null) {
            instance = new AnalyticsTracker();
            if (context != null)
                firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        return instance;
    }

    public void trackEvent(String category, String action, String label, int pkgIndex) {
        if (firebaseAnalytics == null) return;
        try {
            Bundle bundle = new Bundle();
            bundle.putString("CATEGORY", category.toUpperCase());
            bundle.putString("ACTION", action.toUpperCase());
            // For example, pkgIndex 3 with label "gold" gives "3_GOLD". A null argument throws
            // inside the try, and the event is dropped.
            bundle.putString("LABEL", pkgIndex + "_" + label.toUpperCase());
            firebaseAnalytics.logEvent("VEGA_ID", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
