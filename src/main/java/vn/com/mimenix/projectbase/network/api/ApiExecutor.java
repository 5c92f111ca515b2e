/*
 * Sends one request through Retrofit and converts the reply into the two result types that callers
 * expect. executeRequest chooses GET or POST and enqueues the call asynchronously. On a successful
 * HTTP response with a body, it reads the body once and strips byte order marks. It then builds an
 * ApiResponse for a ResponseListener and an ApiError for a ParsedCallback, each with errorCode and
 * message taken from the first configured key that can be read. Transport errors and non-2xx
 * statuses go through onFailure. Listeners must be set before the reply arrives, and the key
 * arrays are static, so every constructor call replaces them for all executors.
 */
package vn.com.mimenix.projectbase.network.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.R;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.network.ApiError;

public class ApiExecutor {
    public static final String TAG = ApiExecutor.class.getName();
    private ApiEndpoints apiService;
    private ResponseListener responseListener;
    private Context context;
    private ParsedCallback parsedCallback;
    private static String[] errorCodeKeys = new String[0];
    private static String[] errorMessageKeys = new String[0];

    public void setResponseListener(ResponseListener listener) {
        this.responseListener = listener;
    }

    public void setParsedCallback(ParsedCallback parsedCallback) {
        this.parsedCallback = parsedCallback;
    }

    public ApiExecutor(Context context) {
        this(context, ApplicationBase.BASE_URL);
    }

    /**
     * Sends to the given base URL instead of the music API's.
     */
    public ApiExecutor(Context context, String baseUrl) {
        // Any exception in this block, such as a missing resource array, leaves the built-in key
        // lists in place.
        try {
            // Each executor keeps its own apiService bound to its base URL.
            this.apiService = RetrofitClient.createService(ApiEndpoints.class, baseUrl);
            this.context = context;
            errorCodeKeys = this.context.getResources().getStringArray(R.array.list_error_code);
            errorMessageKeys = this.context.getResources().getStringArray(R.array.list_error_message);
        } catch (Exception e) {
            errorCodeKeys = new String[]{"code", "error", "errorCode"};
            errorMessageKeys = new String[]{"message", "error_message", "message"};
        }

    }

    /**
     * Execute a api-request
     *
     * @param httpMethod - 0 for GET, 1 for POST
     * @param methodName - name of api
     * @param params     - Parameters
     */
    public void executeRequest(int httpMethod, String methodName, Map<String, String> params) {

        // Only the method name is checked; params may be null.
        if (TextUtils.isEmpty(methodName)) {
            throw new IllegalArgumentException("Method name and params must not null");
        }
        Log.d(TAG, "executeRequest=>method=>" + httpMethod + " methodName=> " + methodName + " params=> " + params);
        Call<ResponseBody> request = null;
        // Any httpMethod other than 0 or 1 leaves request null, so nothing is sent and no listener
        // is called.
        switch (httpMethod) {
            case 0: // GET
                // An empty map is treated like null, so the plain GET without a query map is used.
                if (params != null && params.size() > 0) {
                    request = apiService.getRequestWithParams(methodName, params);
                } else {
                    request = apiService.getRequest(methodName);
                }
                break;
            case 1: // POST
                request = apiService.postRequest(methodName, params);
                break;
        }

        if (request != null) {
            request.enqueue(new Callback<ResponseBody>() {
                @Override public void onResponse(Call<ResponseBody> call,
                        Response<ResponseBody> response) {
                    ResponseBody responseBody = response.body();
                    // Both listeners get the body only when body() returns a body and isSuccessful()
                    // is true; an error status is reported as a failure.
                    if (responseBody != null && response.isSuccessful()) {
                        // A response body can be read only once, so the text read for the
                        // ResponseListener is kept here and reused for the ParsedCallback.
                        String bodyString = null;
                        if (responseListener != null) {
                            ApiResponse apiResponse = null;
                            try {
                                String jsonString = responseBody.string();
                                bodyString = jsonString;
                                // Byte order mark characters are removed so that parsing starts at
                                // the JSON itself.
                                jsonString = jsonString.replaceAll("\u00ef\u00bb\u00bf", "");
                                jsonString = jsonString.replaceAll("\ufeff", "");

                                apiResponse = new ApiResponse(jsonString);

                                // Index 0 starts the key search at the first configured key.
                                applyErrorCode(apiResponse, 0);
                                applyErrorMessage(apiResponse, 0);

                                //gan data cho response khi la 1 string
                                apiResponse.data = apiResponse.optString("data", null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException ex) {
                                Log.d(TAG, "onResponse=>JSONException1");
                                ex.printStackTrace();
                            }

                            // Called even when reading or parsing threw, in which case apiResponse
                            // is null.
                            responseListener.onSuccess(apiResponse);
                        }
                        if (parsedCallback != null) {
                            ApiError apiError = null;
                            try {
                                // When no ResponseListener is set, the body is read here for the
                                // first time.
                                String jsonString = bodyString != null ? bodyString : responseBody.string();
                                jsonString = jsonString.replaceAll("\u00ef\u00bb\u00bf", "");
                                jsonString = jsonString.replaceAll("\ufeff", "");

                                apiError = new ApiError(jsonString);

                                applyErrorCodeToResult(apiError, 0);
                                applyMessageToResult(apiError, 0);

                                //Gan data la chuoi
                                apiError.data = apiError.optString("data", null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException ex) {
                                Log.d(TAG, "onResponse=>JSONException2");
                                ex.printStackTrace();
                            }
                            // As with onSuccess, apiError is null if the body could not be read or
                            // parsed.
                            parsedCallback.onResult(apiError);
                        }
                    } else if (!response.isSuccessful()) {
                        // A non-2xx status becomes an IOException carrying the code, e.g. "HTTP
                        // 500", and is reported like a transport failure. A 2xx response with a
                        // null body matches neither branch and notifies no one.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }

                // ResponseListener gets an error message on transport failures; a ParsedCallback gets null.
                @Override	public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Log.d(TAG, "onFailure=>error: " + t.getMessage());

                    if (responseListener != null) {
                        if (context != null) {
                            responseListener.onError(context.getString(R.string.have_error_when_connect_server));
                        } else {
                            // Without a context, a fixed fallback message is sent instead of the
                            // string resource.
                            responseListener.onError("C\u00f3 l\u1ed7i khi k\u1ebft n\u1ed1i t\u1edbi server!");
                        }
                    }
                    if (parsedCallback != null) {
                        parsedCallback.onResult(null);
                    }
                }
            });
        }
    }

    /**
     * Tries errorCodeKeys from index onward: the first key whose lookup does not throw sets
     * errorCode. A JSONException moves the search to the next key, and it stops once index reaches
     * the array length, leaving errorCode unchanged. For keys {"code","error","errorCode"}, if
     * reading "code" and "error" throws, the value comes from "errorCode".
     */
    private void applyErrorCode(ApiResponse apiResponse, int index) {
        try {
            if (index < errorCodeKeys.length && apiResponse.getString(errorCodeKeys[index]) != null) {
                apiResponse.errorCode = apiResponse.getInt(errorCodeKeys[index]);

            }
        } catch (JSONException ex) {
            applyErrorCode(apiResponse, index + 1);
        }
    }

    /**
     * Same key search as applyErrorCode, applied to the ApiError, and it logs each key that
     * throws.
     */
    private void applyErrorCodeToResult(ApiError apiError, int index) {
        try {
            if (index < errorCodeKeys.length && apiError.getString(errorCodeKeys[index]) != null) {
                apiError.errorCode = apiError.getInt(errorCodeKeys[index]);
            }
        } catch (JSONException ex) {
            Log.d(TAG, "getErrorCode=>JSONException");
            applyErrorCodeToResult(apiError, index + 1);
        }
    }

    /**
     * Same search over errorMessageKeys, copying the first readable value into message.
     */
    private void applyMessageToResult(ApiError apiError, int index) {
        try {
            if (index < errorMessageKeys.length && apiError.getString(errorMessageKeys[index]) != null) {
                apiError.message = apiError.getString(errorMessageKeys[index]);
            }
        } catch (JSONException ex) {
            Log.d(TAG, "getMessage=>JSONException");
            applyMessageToResult(apiError, index + 1);
        }
    }

    /**
     * Same message search, applied to the ApiResponse given to the ResponseListener.
     */
    private void applyErrorMessage(ApiResponse apiResponse, int index) {
        try {
            if (index < errorMessageKeys.length && apiResponse.getString(errorMessageKeys[index]) != null) {
                apiResponse.message = apiResponse.getString(errorMessageKeys[index]);
            }
        } catch (JSONException ex) {
            applyErrorMessage(apiResponse, index + 1);
        }
    }
}
