// stand-in for the embedded SDK's missing core: the device, app, OS and network facts the SDK reports.
package com.lordatra.smi.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

final class DeviceState {
    private static boolean debug;
    private static Context context;
    private static boolean ready;
    private static boolean wifi;

    static void setDebug(boolean value, Context c) {
        debug = value;
        context = c;
    }

    static void refresh(boolean isReady, boolean isWifi) {
        ready = isReady;
        wifi = isWifi;
    }

    /** Package name and version name, "" without a context. */
    static String getAppInfo() {
        if (context == null) {
            return "";
        }
        String version = "";
        try {
            version = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getPackageName() + " " + version;
    }

    static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    static String getOsInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    static String getNetworkInfo() {
        return wifi ? "wifi" : "mobile";
    }
}
