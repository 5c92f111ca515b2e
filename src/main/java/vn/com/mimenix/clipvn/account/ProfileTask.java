/*
 * Fetches the signed-in user's profile with a signed "getprofile" request and acts on the outcome.
 * On success, the parsed account is stored in the session and in preferences, an analytics event
 * is logged, one of the session's listeners is notified according to mode and service type, and
 * the activity finishes. An access-token error notifies only the game listener. A time error
 * triggers a server time sync followed by a token refresh. Other errors are shown as toasts.
 * Construct the task, optionally set the request time and mode, then call fetchProfile.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class ProfileTask {
    private RequestTag requestHandler;
    private VegaIdSdkHelper.LoginType loginType;
    private String requestTime, userName;
    private NativeActivityBase activity;
    private int mode;

    public ProfileTask(NativeActivityBase activity, RequestTag requestHandler) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();

        this.activity = activity;
        // The stored login type is used as an ordinal into LoginType.values(). A stored value
        // outside that range throws ArrayIndexOutOfBoundsException.
        loginType = VegaIdSdkHelper.LoginType.values()[AppPrefs.getLoginType(this.activity)];
        this.requestHandler = requestHandler;
    }

    /**
     * This constructor reads base URLs from string resources instead of the helper and stamps the
     * request time itself. It does not assign loginType, so listeners receive null for it.
     */
    public ProfileTask(NativeActivityBase activity, RequestTag requestHandler, String userName) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = activity.getString(R.string.base_url_zenid);
        else
            ApplicationBase.baseUrl = activity.getString(R.string.base_url_vegaid);

        this.activity = activity;
        this.requestHandler = requestHandler;
        this.userName = userName;
        // The request time is captured here, so the signed time is the construction time rather
        // than the fetch time, unless setRequestTime overrides it.
        this.requestTime = AppUtils.getCurrentTime();
    }

    public void setRequestTime(String requestTime) { this.requestTime = requestTime; }

    public void setLoginType(VegaIdSdkHelper.LoginType loginType) { }

    /**
     * Mode 2 routes a successful result to the account-info listener. Any other value, including
     * the default 0, routes it to a login listener.
     */
    public void setMode(int mode) { this.mode = mode; }

    public void fetchProfile() {
        // The resolver makes the loader treat every response item as a VegaIDAccountObject.
        ApiLoader loader = new ApiLoader("getprofile", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject json) {
                return VegaIDAccountObject.class;
            }
        }, activity, requestHandler);
        StringPair request_time = StringPair.of("request_time", requestTime),
                accessToken = StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
                data = StringPair.of("data", buildData(true)),
                comment = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
                sign = StringPair.of("sign", buildSign(buildData(false))),
                clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey),
                mode = StringPair.of("mode", "client");

        // Results always go to profileCallback below, never to a caller-supplied listener.
        loader.setParams(RequestManager.toMap(request_time, comment, accessToken, data, sign, mode, clientKey))
                .setPageIndex(1).setCacheEnabled(false);
        loader.loadObject(profileCallback);
    }

    private ObjectLoadListener profileCallback = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean isSuccess, ListItem list, ApiResponse response) {
            Log.e("get profile", String.valueOf(response.errorCode));
            // Progress is dismissed first, before any branch runs.
            activity.dismissProgress();
            if (isSuccess) {
                // The response data is parsed again with Gson. If the server returns an empty
                // access token, the stored one is substituted so the session keeps a usable token.
                VegaIDAccountObject sdkAccessToken = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                if (sdkAccessToken.mAccess_Token.isEmpty())
                    sdkAccessToken.mAccess_Token = AppPrefs.getAccessToken(activity);
                SdkSession.getInstance().account = sdkAccessToken;
                // Analytics failures are caught and printed, so they never block storing the
                // account or notifying listeners.
                try {
                    AppEventsLogger mAppEventsLogger = AppEventsLogger.newLogger(activity);
                    Bundle parameters = new Bundle();
                    parameters.putString("User ID", sdkAccessToken.mId);
                    parameters.putString("User Name", sdkAccessToken.mName);
                    parameters.putString("date time", requestTime);
                    mAppEventsLogger.logEvent("Auto Login", parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The raw response data is persisted so it can be read back later.
                AppPrefs.saveAccountInformation(activity, response.data);

                // The code and message are read by re-parsing response.toString() as JSON. On a
                // JSONException the listener call is skipped, but the activity still finishes
                // below.
                if (mode == 2)
                    try {
                        SdkSession.getInstance().vegaidGetAccountInfoListener.onReceived(0, new JSONObject(response.toString()).getString("message"), sdkAccessToken);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                else
                    try {
                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                            SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), sdkAccessToken, loginType);
                        } else {
                            SdkSession.getInstance().vegaidLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), sdkAccessToken, loginType);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                activity.finish();
            } else if (response.errorCode == -102) {
                // For -102, the toast and the activity's currentState record the access-token
                // error. Only the game service type gets a listener callback, and the activity
                // stays open.
                activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                activity.currentState = -102;
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                    SdkSession.getInstance().vegaidLoginGameListener.onLogin(response.errorCode, activity.getString(R.string.accesstoken_error), null, loginType);
                }
            } else if (response.errorCode == -103) {
                // Sync time with the server, then retry the profile request.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String errorMess) {
                        // This runs whatever the time-sync result, because errorMess is not
                        // checked. The refresher receives the "getprofile" name and no request
                        // handler.
                        new TokenRefresher(activity, null, "getprofile").refreshToken();
                    }
                });
            } else {
                try {
                    // For the game service type, the listener gets the server's code and message.
                    // The toast is shown for every service type.
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME)
                        SdkSession.getInstance().vegaidLoginGameListener.onLogin(response.errorCode, new JSONObject(response.toString()).getString("message"), null, loginType);
                    activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String errorMess) {
            // Transport errors are reported with the fixed code -404 and no listener is notified,
            // so the activity stays open.
            activity.dismissProgress();
            activity.showErrorToast(-404, errorMess);
            Log.e("error", errorMess);
        }
    };

    // Payload encrypted with the secret key; URL-encoded when sent as a parameter.
    private String buildData(boolean isEncode) {
        // Uses the same plaintext layout as the social-info task: client key, local IP and secret
        // key joined by "|".
        String origin = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, origin)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, origin);
    }

    // Request signature over client key, payload, request time, local IP and secret key.
    private String buildSign(String data) {
        // requestTime comes from the second constructor or from setRequestTime. With the first
        // constructor and no setter call, the text "null" is signed.
        String signOrigin = SdkSession.getInstance().clientKey + "|" + data + "|" + requestTime + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(signOrigin);
    }
}
