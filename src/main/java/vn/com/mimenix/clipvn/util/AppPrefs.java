/*
 * Persists app state in three SharedPreferences files. The first holds in-app order, billing and
 * activity-result data; the second holds tokens, account JSON, login type and floating-button
 * position; the third holds the remembered username and password hash. Writers that take the
 * context from SdkSession do nothing when its activity is null. The in-app getters return an empty
 * string, or null for the intent, on a null context. The remaining methods dereference the passed
 * context directly. Every write ends with commit(), which writes to disk synchronously on the
 * calling thread.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URISyntaxException;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.object.AccountPassObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;

import static android.content.Context.MODE_PRIVATE;

public class AppPrefs {

    /**
     * Writes all four order fields in one commit, so a later read sees them together. A null
     * argument is stored as null, which SharedPreferences treats as removing that key.
     */
    public static void saveOrderInfo(String orderId, String productId, String account_name, String account_id) {
        Context context = SdkSession.getInstance().activity;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DATA_ORDERID", orderId);
            editor.putString("DATA_PRODUCT_ID", productId);
            editor.putString("DATA_ACCOUNT_NAME", account_name);
            editor.putString("DATA_ACCOUNT_ID", account_id);
            editor.commit();
        }
    }

    /**
     * Keeps the billing signature and data string in the same in-app file as the order fields;
     * getBillingSignature and getBillingData read them back.
     */
    public static void saveBillingData(String signature, String dataObject) {
        Context context = SdkSession.getInstance().activity;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("DATA_SIGNATURE_BILLING", signature);
            editor.putString("DATA_DATA_BILLING", dataObject);
            editor.commit();
        }
    }

    /**
     * Returns an empty string both for a null context and when no order was saved, so callers
     * cannot tell the two cases apart.
     */
    public static String getOrderId(Context context) {
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
        return preferences.getString("DATA_ORDERID", "");
    }

    public static String getProductId(Context context) {
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
        return preferences.getString("DATA_PRODUCT_ID", "");
    }

    public static String getAccountName(Context context) {
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
        return preferences.getString("DATA_ACCOUNT_NAME", "");
    }

    public static String getBillingSignature(Context context) {
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
        return preferences.getString("DATA_SIGNATURE_BILLING", "");
    }

    public static String getBillingData(Context context) {
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
        return preferences.getString("DATA_DATA_BILLING", "");
    }

    public static String getAccountId(Context context) {
        if (context == null) return "";
        SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
        return preferences.getString("DATA_ACCOUNT_ID", "");
    }

    /**
     * The intent is flattened to a URI string with toUri(0) because SharedPreferences cannot hold
     * an Intent. A null intent is stored as an empty string, which getActivityIntent reads back as
     * null. The request and result codes are stored as ints beside it.
     */
    public static void saveActivityResult(int code, int resultCode, Intent intent) {
        Context context = SdkSession.getInstance().activity;
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            if (intent == null) {
                editor.putString("DATA_INTENT", "");
            } else {
                editor.putString("DATA_INTENT", intent.toUri(0));
            }
            editor.putInt("DATA_REQUEST_CODE", code);
            editor.putInt("DATA_RESULT_CODE", resultCode);
            editor.commit();
        }
    }

    /**
     * Rebuilds the intent saved by saveActivityResult. It returns null when the context is null,
     * when an empty string was stored, or when the stored URI cannot be parsed.
     */
    public static Intent getActivityIntent(Context context) {
        if (context != null) {
            Intent intent = null;
            SharedPreferences preferences = context.getSharedPreferences("SAVE_DATA_INAPP", MODE_PRIVATE);
            String data = preferences.getString("DATA_INTENT", "");
            if (!data.isEmpty()) {
                try {
                    intent = Intent.getIntent(data);
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }

            }
            return intent;
        }

        return null;
    }

    /**
     * Stored in the token file. Both coordinates default to 0 when never saved, so a first read
     * yields (0, 0).
     */
    public static void saveFloatingPosition(Context context, float x, float y) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat("save floating x", x);
        editor.putFloat("save floating y", y);
        editor.commit();
    }

    public static float getFloatingX(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        return sharedPref.getFloat("save floating x", 0);
    }

    public static float getFloatingY(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        return sharedPref.getFloat("save floating y", 0);
    }

    /**
     * Expects the account as a JSON string, which getAccountInformation parses with Gson into a
     * VegaIDAccountObject.
     */
    public static void saveAccountInformation(Context context, String account) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("save account information", account);
        editor.commit();
    }

    /**
     * Returns null when nothing was saved. A malformed stored string makes Gson throw instead.
     */
    public static VegaIDAccountObject getAccountInformation(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        String account = sharedPref.getString("save account information", "");
        if (!account.isEmpty()) {
            return new Gson().fromJson(account, VegaIDAccountObject.class);
        }
        return null;
    }

    /**
     * Uses the Activity only as a Context. getLoginType returns 0 when no type was saved.
     */
    public static void saveLoginType(Activity context, int loginType) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("save login type", loginType);
        editor.commit();
    }

    public static int getLoginType(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        return sharedPref.getInt("save login type", 0);
    }

    public static String getRefreshToken(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        return sharedPref.getString("refresh token", "");
    }

    /**
     * Returns an empty string when no token was saved or after clearAccessToken has removed it.
     */
    public static String getAccessToken(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        String access_token = "";
        if (sharedPref != null) {
            access_token = sharedPref.getString("access token", "");
        }

        return access_token;
    }

    /**
     * Stores only the access-token field of the account object. A null object throws before
     * anything is committed.
     */
    public static void saveAccessToken(Context context, VegaIDAccountObject vegaIDAccountObject) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("access token", vegaIDAccountObject.mAccess_Token);
        editor.commit();
    }

    public static void saveRefreshToken(Context context, String refreshToken) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("refresh token", refreshToken);
        editor.commit();
    }

    /**
     * Writes the access and refresh tokens taken from the account object in a single commit.
     */
    public static void saveTokens(Context context, AccountPassObject object, String refreshToken) {
        SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("access token", object.mAccess_Token);
        editor.putString("refresh token", object.mRefresh_Token);
        editor.commit();
    }

    /**
     * Stores the given hash string as is, in the device-remember file it shares with the username;
     * nothing is hashed here.
     */
    public static void savePasswordMd5(Context context, String passwordMd5, String deviceId) {
        SharedPreferences sharedPref = context.getSharedPreferences("save info device remember", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("password md5", passwordMd5);
        editor.commit();
    }

    public static String getPasswordMd5(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("save info device remember", MODE_PRIVATE);
        return sharedPref.getString("password md5", "");
    }

    /**
     * Writes an empty string rather than removing the key, so getPasswordMd5 returns the same
     * empty value either way.
     */
    public static void clearPasswordMd5(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("save info device remember", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("password md5", "");
        editor.commit();
    }

    public static void saveUsername(Context context, String username) {
        SharedPreferences sharedPref = context.getSharedPreferences("save info device remember", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("save data username", username);
        editor.commit();
    }

    public static String getUsername(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("save info device remember", MODE_PRIVATE);
        return sharedPref.getString("save data username", "");
    }

    /**
     * Any exception, including one from a null context, is caught and only logged.
     */
    public static void clearAccessToken(Context context) {
        try {
            SharedPreferences sharedPref = context.getSharedPreferences("refresh token", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Putting null removes the key, so getAccessToken falls back to its empty-string
            // default afterwards.
            editor.putString("access token", null);
            editor.commit();
        } catch (Exception e) {
            Log.e("remove accesstoken", e.toString());
        }
    }
}
