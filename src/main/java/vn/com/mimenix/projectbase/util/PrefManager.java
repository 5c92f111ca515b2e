package vn.com.mimenix.projectbase.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings in the app's own preference file.
 */
public class PrefManager {
    private static final String PREF_NAME = "projectbase_prefs";
    private static PrefManager instance;
    private final SharedPreferences prefs;

    private PrefManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PrefManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefManager(context);
        }
        return instance;
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key was never stored.
     */
    public String getString(String key) {
        return prefs.getString(key, "");
    }
}
