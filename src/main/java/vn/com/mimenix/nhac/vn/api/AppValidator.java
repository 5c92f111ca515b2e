package vn.com.mimenix.nhac.vn.api;

import android.content.Context;
import android.util.Log;

import f.b_2;
import f.l;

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

/**
 * Two-step validation: fetch a random key, then send a hash built from it with client details.
 * Also detects the msisdn.
 */
public class AppValidator {
    public static final String TAG = AppValidator.class.getName();
    private RandomKeyCallback authListener;
    private AccountListCallback msisdnListener;

    public AppValidator() {

    }

    /**
     * Order is fixed: replaceHashStr, randomKey, client, version. E.g. key "k1" hashes
     * replaceHashStr + "k1Android20170811".
     */
    private String buildHash(String randomKey, String client, String version, String replaceHashStr) {
        return HashUtils.hash(replaceHashStr + randomKey + client + version);
    }

    public void validateApp(final Context context) {
        RetrofitClient randomKeyClient = new RetrofitClient();
        RetrofitClient.createService(ApiService.class).getArtistDetail("auth/randomkey").a(new BaseCallback<RandomKeyResponse>() {
            @Override
            public void onResponse(b_2<RandomKeyResponse> call, l<RandomKeyResponse> response) {
                RandomKeyResponse res = response.c();
                String randomKey;
                if (response.b()) {
                    try {
                        // The hash covers the trimmed key. Any exception here, such as missing
                        // data, is printed and skips validation.
                        randomKey = res.getData().getRandomKey().trim();
                        Log.d(TAG, "validateApp=>onResponse=>randomKey " + randomKey);
                        sendValidation(randomKey, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // authListener gets the random-key response whether or not validation was sent; it
                // never sees the validation result.
                if (authListener != null) {
                    authListener.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(b_2<RandomKeyResponse> call, Throwable t) {
                Log.d(TAG, "onFailure=>" + t.getMessage());
                if (authListener != null) {
                    authListener.onFailure(call, t);
                }
            }
        });
    }

    private void sendValidation(String randomKey, Context context) {
        String mClient = "Android";
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Map<String, String> params = new HashMap<>();
        // The same version string goes into the hash and the "version" parameter; changing one
        // without the other makes them disagree.
        params.put("hash", buildHash(randomKey, mClient, "20170811", "YOUR_HASH_SECRET"));
        params.put("client", mClient);
        params.put("version", "20170811");
        params.put("client_id", AppUtils.getDeviceId(context));
        params.put("device_type", NhacApplication.isTablet ? "TABLET" : "MOBILE");
        params.put("api_version", "2");
        // The validation outcome is not reported to any listener; failures are only logged.
        apiService.getSearchResults("auth/validate", params).a(new BaseCallback<EmptyResponse>() {
            @Override
            public void onResponse(b_2<EmptyResponse> call, l<EmptyResponse> response) {
                EmptyResponse res = response.c();
                if (response.b()) {

                }
            }

            @Override
            public void onFailure(b_2<EmptyResponse> call, Throwable t) {
                Log.d(TAG, "onFailure=>" + t.getMessage());
            }
        });
    }


    public void detectMsisdn() {
        // Forwards response or failure unchanged to msisdnListener if set; otherwise the result is
        // only logged.
        RetrofitClient.createService(ApiService.class).getHomeDetail("vega/detectmsisdn").a(new BaseCallback<AccountListResponse>() {
            @Override
            public void onResponse(b_2<AccountListResponse> call, l<AccountListResponse> response) {
                Log.d(TAG, "detectMsisdn=>onResponse=>call.request().url()" + call.c().a());
                if (msisdnListener != null) {
                    msisdnListener.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(b_2<AccountListResponse> call, Throwable t) {
                Log.d(TAG, "detectMsisdn=>onFailure=>call.request().url()" + call.c().a() + t.getMessage());
                if (msisdnListener != null) {
                    msisdnListener.onFailure(call, t);
                }
            }
        });
    }


    /**
     * Read when the callback runs, so it must be set before the response arrives.
     */
    public void setAuthListener(RandomKeyCallback authListener) {
        this.authListener = authListener;
    }


    public void setMsisdnListener(AccountListCallback msisdnListener) {
        this.msisdnListener = msisdnListener;
    }
}
