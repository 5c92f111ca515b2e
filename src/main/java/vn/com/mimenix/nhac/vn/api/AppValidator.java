/*
 * Performs a two-step handshake with the server, plus a separate subscriber-number lookup, and
 * forwards the results to optional callbacks. validateApp fetches a random key from
 * "auth/randomkey". On success, the trimmed key is combined with fixed client and version strings
 * into a hash and posted to "auth/validate", together with the device id and device type.
 * detectMsisdn calls "vega/detectmsisdn" on its own, with no dependency on the handshake. Both
 * listener fields are read when a callback fires, so a setter called after a request starts but
 * before it completes still takes effect.
 */
package vn.com.mimenix.nhac.vn.api;

import android.content.Context;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.response.account.AccountListCallback;
import vn.com.mimenix.nhac.vn.response.account.AccountListResponse;
import vn.com.mimenix.nhac.vn.response.randomkey.RandomKeyResponse;
import vn.com.mimenix.nhac.vn.response.common.EmptyResponse;
import vn.com.mimenix.nhac.vn.response.common.RandomKeyCallback;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.network.api.client.BaseCallback;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.HashUtils;

public class AppValidator {
    public static final String TAG = AppValidator.class.getName();
    /**
     * Receives the raw random-key response or failure; while it is null, no one is notified.
     */
    private RandomKeyCallback authListener;
    private AccountListCallback msisdnListener;

    public AppValidator() {

    }

    /**
     * The hash input joins, in order, the replace string, the random key, the client and the
     * version. For example, "S", "k1", "Android" and "v" hash the string "Sk1Androidv". Changing
     * this order changes every hash produced.
     */
    private String buildHash(String randomKey, String client, String version, String replaceHashStr) {
        return HashUtils.hash(replaceHashStr + randomKey + client + version);
    }

    public void validateApp(final Context context) {
        RetrofitClient randomKeyClient = new RetrofitClient();
        RetrofitClient.createService(ApiService.class).getArtistDetail("auth/randomkey").enqueue(new BaseCallback<RandomKeyResponse>() {
            @Override
            public void onResponse(Call<RandomKeyResponse> call, Response<RandomKeyResponse> response) {
                RandomKeyResponse res = response.body();
                String randomKey;
                if (response.isSuccessful()) {
                    // Any exception while reading the key is caught and logged, including one from
                    // a null body or null data. In that case sendValidation is skipped, but
                    // authListener is still notified below.
                    try {
                        randomKey = res.getData().getRandomKey().trim();
                        Log.d(TAG, "validateApp=>onResponse=>randomKey " + randomKey);
                        sendValidation(randomKey, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // authListener gets the response whether or not it was successful and whether or
                // not validation was sent.
                if (authListener != null) {
                    authListener.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<RandomKeyResponse> call, Throwable t) {
                Log.d(TAG, "onFailure=>" + t.getMessage());
                if (authListener != null) {
                    authListener.onFailure(call, t);
                }
            }
        });
    }

    /**
     * The same version string is used both inside the hash and as the "version" parameter, so the
     * two stay in step only if both are edited together.
     */
    private void sendValidation(String randomKey, Context context) {
        String mClient = "Android";
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Map<String, String> params = new HashMap<>();
        params.put("hash", buildHash(randomKey, mClient, "20170811", "YOUR_HASH_SECRET"));
        params.put("client", mClient);
        params.put("version", "20170811");
        params.put("client_id", AppUtils.getDeviceId(context));
        // device_type is read from the static NhacApplication.isTablet flag at the moment the
        // request is built.
        params.put("device_type", NhacApplication.isTablet ? "TABLET" : "MOBILE");
        params.put("api_version", "2");
        apiService.getSearchResults("auth/validate", params).enqueue(new BaseCallback<EmptyResponse>() {
            @Override
            public void onResponse(Call<EmptyResponse> call, Response<EmptyResponse> response) {
                EmptyResponse res = response.body();
                if (response.isSuccessful()) {

                }
            }

            @Override
            public void onFailure(Call<EmptyResponse> call, Throwable t) {
                Log.d(TAG, "onFailure=>" + t.getMessage());
            }
        });
    }


    /**
     * There is no parsing here: the response is handed to msisdnListener as it is, whether or not
     * it was successful.
     */
    public void detectMsisdn() {
        RetrofitClient.createService(ApiService.class).getHomeDetail("vega/detectmsisdn").enqueue(new BaseCallback<AccountListResponse>() {
            @Override
            public void onResponse(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                Log.d(TAG, "detectMsisdn=>onResponse=>call.request().url()" + call.request().url());
                if (msisdnListener != null) {
                    msisdnListener.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<AccountListResponse> call, Throwable t) {
                Log.d(TAG, "detectMsisdn=>onFailure=>call.request().url()" + call.request().url() + t.getMessage());
                if (msisdnListener != null) {
                    msisdnListener.onFailure(call, t);
                }
            }
        });
    }


    public void setAuthListener(RandomKeyCallback authListener) {
        this.authListener = authListener;
    }


    public void setMsisdnListener(AccountListCallback msisdnListener) {
        this.msisdnListener = msisdnListener;
    }
}
