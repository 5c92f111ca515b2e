/*
 * Signs in with a device-bound authorization code against the account service chosen by the
 * session, then stores the returned account and hands it on. The caller sets the timestamp, user
 * id and auth code through the setters and then calls sendQuickLogin. That method builds an
 * encrypted data field with buildData and a hash with sign, and posts both with session fields
 * through ApiLoader. The result callback writes the account and tokens into SdkSession and
 * AppPrefs and logs analytics events. Depending on the service type, it then passes control to a
 * login listener, the nickname screen or a follow-up request.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.NicknameUpdateFragment;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class QuickLogin {

    private NativeActivityBase activity;
    private RequestTag parser;
    private ObjectLoadListener loginCallback;
    private String timestamp;
    private String userId;
    private String authCode;
    private String password;
    private String memberCode;
    private String clientSecret;
    private String adsChannel;

    /**
     * Sets the process-wide static ApplicationBase.baseUrl to the ZenID or VegaID host before any
     * request is built, so every later ApiLoader also uses that host until something reassigns it.
     */
    public QuickLogin(NativeActivityBase activity) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
    }

    /**
     * Set this before sendQuickLogin: it is sent as request_time, hashed inside sign and passed as
     * the date time value of the Facebook login event.
     */
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Read only by sign, where it sits between the data ciphertext and the IP address.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Read only by buildData; if it is unset, string concatenation puts the text null into the
     * encrypted payload in its place.
     */
    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public void setAdsChannel(String adsChannel) {
        this.adsChannel = adsChannel;
    }

    /**
     * Posts to the quicklogin endpoint with caching off and page index 1; the outcome arrives
     * asynchronously in loginCallback.
     */
    public void sendQuickLogin() {
        ApiLoader apiLoader = new ApiLoader("quicklogin",
            new ResponseTypeResolver() {
                @Override
                public Class getItemClass(JSONObject allJson) {
                    // Defers to the default item class lookup, and onObjectResult maps
                    // response.data to the account object itself.
                    return super.getItemClass(allJson);
                }
            }, activity, parser);
        // data carries the URL-encoded ciphertext, while sign hashes the same ciphertext before
        // URL encoding.
        apiLoader.setParams(
            RequestManager.toMap(StringPair.of("client_key",
                    SdkSession.getInstance().clientKey),
                StringPair.of("request_time", timestamp),
                StringPair.of("data", buildData(true)),
                StringPair.of("sign", sign(buildData(false))),
                StringPair.of("PartnerId", SdkSession.getInstance().partnerId),
                StringPair.of("Refcode", SdkSession.getInstance().refCode),
                StringPair.of("DeviceId", AppUtils.getDeviceId(activity)),
                StringPair.of("AppId", SdkSession.getInstance().appId),
                StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
                StringPair.of("mode", "client"),
                StringPair.of("Ads_CampaignId", SdkSession.getInstance().adsCampaignId),
                StringPair.of("Ads_ChannelId", SdkSession.getInstance().adsChannelId),
                StringPair.of("Platform", SdkSession.getInstance().platform),
                StringPair.of("IosVersion", SdkSession.getInstance().iosVersion))).setCacheEnabled(false).setPageIndex(1);

        loginCallback = new ObjectLoadListener() {
            @Override
            public void onError(String message) {
                // Request failure: hides the progress dialog, shows the message with code -404 and
                // sets isSuccess to false so other code sees the login as failed.
                activity.dismissProgress();
                activity.showErrorToast(-404, message);
                EventTracker.logEvent("LOGIN_QUICK", "ERROR", message);
                SdkSession.getInstance().isSuccess = false;
                activity.logSelectContent("37", "LOGIN-DEVICE-ERROR", "ACCOUNT-INFORMATION");
            }

            @Override
            public void onObjectResult(boolean isSuccess, ListItem object, ApiResponse response) {
                activity.dismissProgress();
                if (isSuccess) {
                    activity.logSelectContent("38", "LOGIN-DEVICE-SUCCESS", "ACCOUNT-INFORMATION");
                    SdkSession.getInstance().isSuccess = true;
                    EventTracker.logEvent("LOGIN_QUICK", "SUCCESS", "");
                    // response.data is the account JSON; it is mapped to VegaIDAccountObject here
                    // and also stored raw through saveAccountInformation.
                    VegaIDAccountObject result = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                    SdkSession.getInstance().account = result;
                    AppPrefs.saveAccessToken(activity, result);
                    AppPrefs.saveRefreshToken(activity, result.mRefresh_Token);
                    AppPrefs.saveLoginType(activity, 4);
                    AppPrefs.saveAccountInformation(activity, response.data);
                    // A failure in Facebook event logging is caught and printed, so the listener
                    // callbacks and activity finish that follow still run.
                    try {
                        AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                        Bundle params = new Bundle();
                        params.putString("User ID", result.mId);
                        params.putString("User Name", result.mName);
                        params.putString("date time", timestamp);
                        logger.logEvent("Login", params);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // VEGAGAME always finishes the activity once the listener returns, ZENID
                        // first requires a nickname, and any other type calls vegaidLoginListener,
                        // which receives only the message and not the code.
                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                            if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                                // code and message come from reparsing response.toString(); if
                                // either key is missing, the JSONException jumps to the catch and
                                // finish is not reached.
                                SdkSession.getInstance().vegaidLoginGameListener.onLogin(
                                    (new JSONObject(response.toString())).getInt("code"),
                                    (new JSONObject(response.toString())).getString("message"),
                                    result,
                                    VegaIdSdkHelper.LoginType.LOGIN_QUICK
                                );
                            }
                            activity.finish();
                        } else {
                            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                                // A ZenID account without a nickname goes to
                                // NicknameUpdateFragment and is not reported; with a nickname, the
                                // activity finishes only when a game listener is registered.
                                if (SdkSession.getInstance().account.mNickName != null &&
                                    !SdkSession.getInstance().account.mNickName.isEmpty()) {
                                    if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                                        SdkSession.getInstance().vegaidLoginGameListener.onLogin(
                                            (new JSONObject(response.toString())).getInt("code"),
                                            (new JSONObject(response.toString())).getString("message"),
                                            result,
                                            VegaIdSdkHelper.LoginType.LOGIN_QUICK
                                        );
                                        activity.finish();
                                    }
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("type login", "Action login by Intent");
                                    activity.addFragment(new NicknameUpdateFragment(), bundle);
                                }
                            } else {
                                if (SdkSession.getInstance().vegaidLoginListener != null) {
                                    SdkSession.getInstance().vegaidLoginListener.onLogin(
                                        (new JSONObject(response.toString())).getString("message"),
                                        result,
                                        VegaIdSdkHelper.LoginType.LOGIN_QUICK
                                    );
                                }
                                activity.finish();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server answered but reported failure. After logging and setting
                    // isSuccess to false, this branch fetches a fresh server time, starts a
                    // PaymentRequest of type 3 with it and logs the failure payload.
                    activity.logSelectContent("37", "LOGIN-DEVICE-ERROR", "ACCOUNT-INFORMATION");
                    SdkSession.getInstance().isSuccess = false;
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String timestamp) {
                            PaymentRequest request = new PaymentRequest(activity);
                            request.setPaymentType(3);
                            request.setRequestTime(timestamp);
                            request.fetchSalt();
                        }
                    });
                    EventTracker.logEvent("LOGIN_QUICK", "ERROR", response.data);
                }
            }
        };
        apiLoader.loadObject(loginCallback);
    }

    // clientKey|deviceId|authCode|ip|secretKey, encrypted with the secret key
    private String buildData(boolean isUrlEncode) {
        String result = SdkSession.getInstance().clientKey + "|" + AppUtils.getDeviceId(activity) +
            "|" + authCode + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if (isUrlEncode) {
            result = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, result));
        } else {
            result = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, result);
        }
        return result;
    }

    // Hash of clientKey|data|userId|ip|timestamp|secretKey
    private String sign(String data) {
        // data here is the ciphertext before URL encoding, so it differs from the data value that
        // is sent wherever URLEncoder rewrites characters; md5Hex returns the digest as hex text.
        String result = SdkSession.getInstance().clientKey + "|" + data + "|" + userId + "|" +
            AppUtils.getLocalIpAddress() + "|" + timestamp + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(result);
    }
}
