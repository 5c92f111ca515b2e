// Stand-in for Google's AdWords conversion tracking: records each conversion report in memory and sends
// nothing.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {

    private static final List<Bundle> reports = new ArrayList<Bundle>();

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label,
                                              String value, boolean isRepeatable) {
        Bundle report = new Bundle();
        report.putString("conversion_id", conversionId);
        report.putString("label", label);
        report.putString("value", value);
        report.putBoolean("repeatable", isRepeatable);
        synchronized (reports) {
            reports.add(report);
        }
    }

    /** The reports made so far, oldest first (conversion_id, label, value, repeatable). */
    public static List<Bundle> getReports() {
        synchronized (reports) {
            return new ArrayList<Bundle>(reports);
        }
    }
}
