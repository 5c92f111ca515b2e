// Stand-in for the vendor video view library's time formatter (com.vega.custom.videoview).
package com.vega.custom.videoview;

import java.util.Locale;

public class TimeFormatter {

    /**
     * Milliseconds as "mm:ss", or "hh:mm:ss" from one hour on: 215000 gives "03:35", 3723000
     * gives "01:02:03". Negative values count as 0.
     */
    public static String formatTime(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
