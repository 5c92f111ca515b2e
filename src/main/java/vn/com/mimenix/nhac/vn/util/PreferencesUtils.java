/*
 * Keeps one lazily created SharedPreferences file named "DataShare", opened from the application
 * context, and offers int and boolean reads and writes on it. Every helper goes through
 * getPreferences, so the first call with a usable context fixes the instance for the process.
 */
package vn.com.mimenix.nhac.vn.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    /**
     * Once set, never replaced; the context passed on later calls is ignored.
     */
    public static SharedPreferences preferences;

    /**
     * Returns null while no usable context has been supplied; the second null check inside the
     * lock stops two threads from both opening the file.
     */
    public static SharedPreferences getPreferences(Context mContext) {
        if (preferences==null){
            synchronized (PreferencesUtils.class){
                if (preferences==null&&mContext!=null&&mContext.getApplicationContext()!=null){
                    preferences = mContext.getApplicationContext().getSharedPreferences("DataShare", Context.MODE_PRIVATE);
                }
            }
        }
        return preferences;
    }

    /**
     * Silently skips the write when no preferences instance can be obtained; apply writes to disk
     * asynchronously.
     */
    public static void putInt(String key, int value, Context context) {
        SharedPreferences sharePref = getPreferences(context);
        if(sharePref!=null) {
            SharedPreferences.Editor editor = sharePref.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * Unlike putInt, there is no null check, so a call before any usable context has been supplied
     * throws NullPointerException.
     */
    public static int getInt2(String key, Context context,int defaultValue) {
        SharedPreferences sharePref = getPreferences(context);
        return sharePref.getInt(key, defaultValue);
    }

    /**
     * Needs a usable context on first use, as editing a null instance throws NullPointerException.
     */
    public static void putBoolean(Context mContext, String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences(mContext).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean2(Context mContext, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = getPreferences(mContext);
        return sharedPreferences.getBoolean(key, defaultValue);
    }



}
