// Stand-in for Google's AdWords automated usage reporting: records the conversion ids it is enabled for
// and sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdWordsAutomatedUsageReporter {

    private static final Set<String> enabledConversionIds = new LinkedHashSet<String>();

    private AdWordsAutomatedUsageReporter() {
    }

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        synchronized (enabledConversionIds) {
            enabledConversionIds.add(conversionId);
        }
    }

    public static Set<String> getEnabledConversionIds() {
        synchronized (enabledConversionIds) {
            return new LinkedHashSet<String>(enabledConversionIds);
        }
    }
}
