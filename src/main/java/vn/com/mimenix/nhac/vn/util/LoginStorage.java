/*
 * Stores and reads the last login and logout details as strings in PrefManager under fixed keys.
 * Each call fetches PrefManager for the given context.
 */
package vn.com.mimenix.nhac.vn.util;

import android.content.Context;

import vn.com.mimenix.projectbase.util.PrefManager;

public class LoginStorage {
    public static void setLastLogoutId(String lastLogoutId, Context context) {
        PrefManager.getInstance(context).putString("last_logout_id", lastLogoutId);
    }

    public static String getLastLogoutId(Context context) {
        return PrefManager.getInstance(context).getString("last_logout_id");
    }

    public static void setLastLoginId(String lastLoginId, Context context) {
        PrefManager.getInstance(context).putString("last_login_id", lastLoginId);
    }

    public static String getLastLoginId(Context context) {
        return PrefManager.getInstance(context).getString("last_login_id");
    }

    public static void setLastLoginName(String lastLoginName, Context context) {
        PrefManager.getInstance(context).putString("last_login_name", lastLoginName);
    }

    public static String getLastLoginName(Context context) {
        return PrefManager.getInstance(context).getString("last_login_name");
    }

    /**
     * Uses the same "last_login_name" key as setLastLoginName, so both setter pairs read and
     * overwrite one value.
     */
    public static void setLoginName(String lastLoginName, Context context) {
        PrefManager.getInstance(context).putString("last_login_name", lastLoginName);
    }

    public static String getLoginName(Context context) {
        return PrefManager.getInstance(context).getString("last_login_name");
    }

    /**
     * Writes the login type under "type_login"; the parameter holds that type despite its name.
     */
    public static void setTypeLogin(String lastLoginName, Context context) {
        PrefManager.getInstance(context).putString("type_login", lastLoginName);
    }

    public static String getTypeLogin(Context context) {
        return PrefManager.getInstance(context).getString("type_login");
    }
}
