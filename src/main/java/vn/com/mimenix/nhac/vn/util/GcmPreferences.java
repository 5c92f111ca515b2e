/*
 * Caches a push registration id in private shared preferences, together with the app version code
 * it was saved under. A stored id is treated as absent once the version code changes.
 */
package vn.com.mimenix.nhac.vn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class GcmPreferences {
  public static SharedPreferences getPreferences(Context c) {
    // The file is named after the simple class name of the application object, so every caller
    // reads and writes the same file.
    return c.getSharedPreferences(
        c.getApplicationContext().getClass().getSimpleName(),
        Context.MODE_PRIVATE);
  }

  public static String getRegistrationId(Context context) {
    SharedPreferences prefs = getPreferences(context);
    String registrationId = prefs.getString("registration_id", "");
    if (registrationId.isEmpty()) {
      Log.i("GCM Vega", "Registration not found.");
      return "";
    }
    // check appVersion
    int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
    int currentVersion = getAppVersion(context);
    if (registeredVersion != currentVersion) {
      Log.i("GCM Vega", "App version changed.");
      return "";
    }
    return registrationId;
  }

  public static int getAppVersion(Context context) {
    try {
      PackageInfo packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      // Failing to find the app's own package is turned into an unchecked exception, so callers
      // see no checked error.
      throw new RuntimeException("Could not get package name: " + e);
    }
  }

  public static void storeRegistrationId(Context context, String regId) {
    final SharedPreferences prefs = getPreferences(context);
    int appVersion = getAppVersion(context);
    Log.i("GCM Vega", "Saving regId on app version " + appVersion);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("registration_id", regId);
    editor.putInt("appVersion", appVersion);
    // commit() writes both values synchronously before it returns.
    editor.commit();
  }
}
