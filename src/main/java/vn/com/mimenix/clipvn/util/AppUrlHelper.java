/*
 * Builds service base URLs and runs a few session-wide helpers around SdkSession. Each URL getter
 * takes the context from the session activity and returns an empty string when it is null.
 * Otherwise it picks between a production and a sandbox string resource. checkForeignAccount
 * chains a token request into a geo-IP request and records the outcome in the session's isFromGame
 * flag. provideTime and hideKeyboard are small standalone helpers.
 */
package vn.com.mimenix.clipvn.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.GeoIpRequest;
import vn.com.mimenix.clipvn.account.TokenRequest;
import vn.com.mimenix.clipvn.object.OnTimeListener;

public class AppUrlHelper {
    /*
     *   Checks whether the country is not VN and stores the result in the session.
     *   */
    public static void checkForeignAccount(final Context context) {
        // The token is fetched first because the geo-IP request needs it as its auth token. If
        // either request fails, the error is only logged and isFromGame keeps its previous value.
        new TokenRequest(context).setSuccessListener(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject object = new JSONObject(response.toString());
                    if (object != null) {
                        // A response without access_token throws a JSONException, caught below,
                        // and the geo-IP request is then never sent.
                        final String token = object.getString("access_token");
                        new GeoIpRequest(context).setAuthToken(token).setSuccessListener(new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {
                                Log.e("check foreign", response.toString());
                                try {
                                    JSONObject data = new JSONObject(response.toString()).getJSONObject("data");
                                    String countries = data.getString("country_code");
                                    // For example, country_code "SG" sets the flag to true, while
                                    // "VN" or an empty code sets it to false. A missing data or
                                    // country_code key throws, is caught, and leaves the flag
                                    // unchanged.
                                    if (countries != null && !countries.isEmpty() && !countries.equals("VN")) {
                                        SdkSession.getInstance().isFromGame = true;
                                        Log.e("check", "Di ngoai ra n\u01b0\u1edbc");
                                    } else {
                                        SdkSession.getInstance().isFromGame = false;
                                        Log.e("check", "Hòa mình với sông quê");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setErrorListener(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("check foreign error", error.toString());
                            }
                        }).send();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("check foreign error", error.toString());
            }
        }).send();
    }

    /**
     * Calls the listener synchronously with AppUtils.getCurrentTime(). A null listener throws.
     */
    public static void provideTime(Context context, final OnTimeListener listener) {
        listener.onResult(AppUtils.getCurrentTime());
    }

    public static String getZenIdUrl() {
        Context context = SdkSession.getInstance().activity;
        if (context == null) {
            return "";
        }
        // Once the session is verified, isSandbox decides, and true selects the sandbox URL. Before
        // that, the is_sandbox resource decides.
        boolean isSandbox = false;
        if (SdkSession.getInstance().isVerified) {
            isSandbox = SdkSession.getInstance().isSandbox;
        } else {
            isSandbox = context.getResources().getBoolean(R.bool.is_sandbox);
        }
        Log.e("VEGA", "IS_SANDBOX: " + isSandbox + "URL ZEN: " + (isSandbox ? context.getString(R.string.sanbox_url_zenid) : context.getString(R.string.base_url_zenid)));
        return (isSandbox ? context.getString(R.string.sanbox_url_zenid) : context.getString(R.string.base_url_zenid));
    }

    /**
     * Follows the same verified-then-resource sandbox rule as getZenIdUrl, but chooses between the
     * billing ZenId resources.
     */
    public static String getBillingZenIdUrl() {
        Context context = SdkSession.getInstance().activity;
        if (context == null) {
            return "";
        }
        boolean isSandbox = false;
        if (SdkSession.getInstance().isVerified) {
            isSandbox = SdkSession.getInstance().isSandbox;
        } else {
            isSandbox = context.getResources().getBoolean(R.bool.is_sandbox);
        }
        Log.e("VEGA", "IS_SANDBOX: " + isSandbox + "URL BILLING ZEN: " + (!isSandbox ? context.getString(R.string.base_url_billing_zenid) : context.getString(R.string.sanbox_url_billing_zenid)));
        return (!isSandbox ? context.getString(R.string.base_url_billing_zenid) : context.getString(R.string.sanbox_url_billing_zenid));
    }

    /**
     * Unlike the other getters, any exception while reading the session flags or the is_sandbox
     * resource is caught. That leaves isSandbox false, so the production URL is returned.
     */
    public static String getVegaIdUrl() {
        Context context = SdkSession.getInstance().activity;

        if (context != null) {
            boolean isSandbox = false;
            try {

                if (SdkSession.getInstance().isVerified) {
                    isSandbox = SdkSession.getInstance().isSandbox;
                } else {
                    isSandbox = context.getResources().getBoolean(R.bool.is_sandbox);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e("VEGA", "IS_SANDBOX: " + isSandbox + "URL ID: " + (!isSandbox ? context.getString(R.string.base_url_vegaid) : context.getString(R.string.sanbox_url_vegaid)));
            return (!isSandbox ? context.getString(R.string.base_url_vegaid) : context.getString(R.string.sanbox_url_vegaid));
        } else {
            Log.e("Error set url", "Context Null");
            return "";
        }


    }

    /**
     * Production uses the base_url_billing resource and sandbox uses sanbox_url_billing_vegaid,
     * under the same verified-then-resource rule.
     */
    public static String getBillingVegaIdUrl() {
        Context context = SdkSession.getInstance().activity;
        if (context != null) {
            boolean isSandbox = false;
            if (SdkSession.getInstance().isVerified) {
                isSandbox = SdkSession.getInstance().isSandbox;
            } else {
                isSandbox = context.getResources().getBoolean(R.bool.is_sandbox);
            }
            Log.e("VEGA", "IS_SANDBOX: " + isSandbox + "URL BILLING ID: " + (!isSandbox ? context.getString(R.string.base_url_billing) : context.getString(R.string.sanbox_url_billing_vegaid)));
            return (!isSandbox ? context.getString(R.string.base_url_billing) : context.getString(R.string.sanbox_url_billing_vegaid));
        }
        return "";
    }

    /**
     * Does nothing for a null or finishing activity. Using the decor view's window token hides the
     * keyboard whichever view holds focus.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }
}
