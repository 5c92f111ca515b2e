package vn.com.mimenix.projectbase.util;

import android.app.Activity;

import vn.com.mimenix.projectbase.ActivitiBase;

/**
 * Shows or hides the loading dialog of a base activity; other activities are left alone.
 */
public class ProgressUtils {
    public static void show(Activity activity) {
        if (activity instanceof ActivitiBase) {
            ((ActivitiBase) activity).showLoading(null, false, null);
        }
    }

    public static void hideProgress(Activity activity) {
        if (activity instanceof ActivitiBase) {
            ((ActivitiBase) activity).hideLoading();
        }
    }
}
