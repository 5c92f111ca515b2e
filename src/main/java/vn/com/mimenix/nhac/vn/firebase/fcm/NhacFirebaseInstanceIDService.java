/*
 * Keeps the server's record of this device's push token current. Firebase calls onTokenRefresh
 * when the instance token changes, and the new token is sent with the device id to the
 * notification/register endpoint. The token is saved through GcmPreferences only after the server
 * answers with the success error code. Failures are only logged, so nothing retries until the next
 * token refresh.
 */
package vn.com.mimenix.nhac.vn.firebase.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

/**
 * Firebase - Service
 */
public class NhacFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = NhacFirebaseInstanceIDService.class.getName();

    @Override
    public void onTokenRefresh() {

        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshedtoken: " + token);
        sendRegistrationToServer(token);
    }

    /**
     * Asynchronous: enqueue returns at once, and the callbacks run later on Retrofit's callback
     * executor, which on Android is the main thread.
     */
    private void sendRegistrationToServer(final String token) {
        Map<String, String> params = new HashMap<>();
        params.put("device_id", AppUtils.getDeviceId(this));
        params.put("push_id", token);
        // push_new is always sent as "1" and device_os as ANDROID, so only device_id and push_id
        // differ between calls.
        params.put("push_new", "1");

        params.put("device_os", "ANDROID");

        RetrofitClient
                .createService(ApiService.class)
                .postCategoryUpdate("notification/register", params)
                .enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        Log.d(TAG, "sendRegistrationToServer=>onResponse=>response.code" + response.code());
                        BaseResponse registerResponse = response.body();
                        Log.d(TAG, "sendRegistrationToServer=>onResponse=>" + registerResponse);

                        if (response.isSuccessful()) {
                            Log.d(TAG, "sendRegistrationToServer=>response.isSuccessful()=>" + response.isSuccessful());

                            // An HTTP 2xx status is not enough: the body's error code must also
                            // equal ApiConstants.SUCCESS_CODE before the token counts as
                            // registered.
                            boolean success = registerResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            if (success) {
                                // Save the registered token
                                GcmPreferences.storeRegistrationId(NhacFirebaseInstanceIDService.this, token);
                                Log.d(TAG, "sendRegistrationToServer=>token=>" + token);
                            }
                        }
                    }

                    // A network or parsing failure leaves the stored registration id unchanged.
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        Log.d(TAG, "sendRegistrationToServer=>onFailure=>" + t.getMessage());
                    }
                });
    }

}
