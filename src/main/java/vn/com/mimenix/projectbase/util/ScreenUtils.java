package vn.com.mimenix.projectbase.util;

import android.app.Activity;

public class ScreenUtils {
    /**
     * Height of the status bar in pixels from the system dimension; 0 when it has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
