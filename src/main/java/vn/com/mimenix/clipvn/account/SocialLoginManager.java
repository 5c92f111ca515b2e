/*
 * Signs a user in through Facebook or Google by calling the authorizeOpenid endpoint, then stores
 * the returned account and decides which screen comes next. The constructor picks the ZenID or
 * VegaID host by writing the shared static base URL. setNonce, setLoginType and setRequestTime
 * must be called before authorizeOpenid, because all three feed the encrypted payload or the MD5
 * signature, and loginType is read again when the answer arrives. The request also carries session
 * identifiers, the device ID and ad attribution fields. On success the listener saves tokens and
 * the account JSON, notifies the registered SDK listener, and then opens an account screen or a
 * nickname screen, or finishes the activity.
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
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.NicknameUpdateFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

/**
 * Tác dụng: Quản lý gọi api đăng nhập bằng tài khoản Facebook hoặc Google
 */

public class SocialLoginManager {
    private NativeActivityBase activity;
    private RequestTag openidConfig;
    /**
     * nonce is used only inside the encrypted payload. loginType "8" selects the Google branches
     * and any other value selects the Facebook ones. requestTime enters the signature, the
     * request_time field and the Facebook analytics event.
     */
    private String nonce, requestTime, loginType;
    private String platform, iosVersion, adsChannelId, adsCampaignId;

    /**
     * On success, the account is stored in the session and in preferences before any listener
     * callback or navigation, so callbacks and later screens see the new session.
     */
    private ObjectLoadListener loginListener = new ObjectLoadListener() {
       @Override
        public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
           // Progress is dismissed first, so the spinner closes on both the success and the
           // failure branch.
           activity.dismissProgress();

           if (success) {

               activity.logSelectContent("41", "LOGIN-SOCIAL-SUCCESS", "ACCOUNT-INFORMATION");

               SdkSession.getInstance().isSuccess = true;

               // response.data holds the raw account JSON: it is mapped into VegaIDAccountObject
               // here, and the same string is also stored unchanged by saveAccountInformation
               // below.
               VegaIDAccountObject account = new Gson().fromJson(response.data, VegaIDAccountObject.class);


               SdkSession.getInstance().account = account;


               AppPrefs.saveAccessToken(activity, account);

               // The refresh token comes from the parsed account's mRefresh_Token field, not from
               // the raw JSON string.
               AppPrefs.saveRefreshToken(activity, account.mRefresh_Token);

               AppPrefs.saveAccountInformation(activity, response.data);

               // Analytics errors are caught and printed, so a logging failure cannot stop the
               // listener calls and navigation that follow.
               try {
                   AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                   Bundle parameters = new Bundle();
                   parameters.putString("User ID", account.mId);
                   parameters.putString("User Name", account.mName);
                   parameters.putString("date time", requestTime);
                   logger.logEvent("Login", parameters);
               }catch (Exception e) {
                   e.printStackTrace();
               }

               // Login type "8" is treated as Google and stored as login type 3. Every other value
               // is treated as Facebook and stored as 2.
               if (loginType.equals("8")) {
                   AppPrefs.saveLoginType(activity, 3);

                   EventTracker.logEvent("LOGIN_GG", "SUCCESS", "");

                   // The response is reparsed through toString into a JSONObject to read code and
                   // message. VEGAGAME and ZENID sessions call the game listener with both code
                   // and message, while other service types call vegaidLoginListener with the
                   // message only. A JSONException skips the callback but not the navigation
                   // below.
                   try {
                       if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                           if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                               SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), account, VegaIdSdkHelper.LoginType.LOGIN_GOOGLE);
                           }
                       } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                           if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                               SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), account, VegaIdSdkHelper.LoginType.LOGIN_GOOGLE);
                           }
                       } else {
                           if (SdkSession.getInstance().vegaidLoginListener != null) {
                               SdkSession.getInstance().vegaidLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), account, VegaIdSdkHelper.LoginType.LOGIN_GOOGLE);
                           }
                       }
                   }catch (JSONException ex) {
                       ex.printStackTrace();
                   }
               } else {
                   AppPrefs.saveLoginType(activity, 2);

                   EventTracker.logEvent("LOGIN_FB", "SUCCESS", "");

                   // Same dispatch as the Google branch, differing only in the LOGIN_FACEBOOK tag
                   // passed to the listener.
                   try {
                       if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                           if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                               SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), account, VegaIdSdkHelper.LoginType.LOGIN_FACEBOOK);
                           }
                       } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                           if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                               SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), account, VegaIdSdkHelper.LoginType.LOGIN_FACEBOOK);
                           }
                       } else {
                           if (SdkSession.getInstance().vegaidLoginListener != null) {
                               SdkSession.getInstance().vegaidLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), account, VegaIdSdkHelper.LoginType.LOGIN_FACEBOOK);
                           }
                       }
                   } catch (JSONException ex) {
                       ex.printStackTrace();
                   }
               }

               /* Trường hợp có cổng thanh toán */
               if (SdkSession.getInstance().presentPayment) {
                   if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                       if (SdkSession.getInstance().isFromGame) {
                           activity.addFragment(new AccountHeaderScreen(), null);
                       } else {
                           activity.addFragment(new VegaIDFragmentAccountController(), null);
                       }
                   } else {
                       if (SdkSession.getInstance().isFromGame) {
                           activity.addFragment(new AccountHeaderScreen(), null);
                       } else {
                           activity.addFragment(new VegaIDFragmentAccountController(), null);
                       }
                   }

               } else {
                   // Without a payment gate, only a ZENID account with an empty nickname stays
                   // open, on NicknameUpdateFragment with a bundle marking the login action. Every
                   // other case finishes the activity.
                   if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                       if (SdkSession.getInstance().account.mNickName.isEmpty()) {
                            /* Trường hợp mặc định không có data nickname sẽ vào vào trường hợp khác thì có nickname */
                           Bundle bundle = new Bundle();
                           bundle.putString("type login", "Action login by Intent");
                           activity.addFragment(new NicknameUpdateFragment(), bundle);
                       } else {
                           activity.finish();
                       }
                   } else {
                       /* Trường hợp khác thì finish */
                       activity.finish();
                   }
               }
           } else {

               // On a failed result, the toast shows the server error code with the message read
               // from the response JSON. If that parse fails no toast appears, but the analytics
               // events below still fire, with response.data as the detail.
               SdkSession.getInstance().isSuccess = false;

               try {
                   activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
               } catch (JSONException ex) {
                   ex.printStackTrace();
               }

               if (loginType.equals("8")) {
                   EventTracker.logEvent("LOGIN_GG", "ERROR", response.data);
                   activity.logSelectContent("39", "LOGIN-GG-ERROR", "ACCOUNT-INFORMATION");
               } else {
                   EventTracker.logEvent("LOGIN_FB", "ERROR", response.data);
                   activity.logSelectContent("40", "LOGIN-FACEBOOK-ERROR", "ACCOUNT-INFORMATION");
               }
           }
        }

        // For a load error, the toast uses the fixed code -404 and the loader's error text, and
        // the same Google/Facebook event split as the failure branch applies.
        @Override
        public void onError(String error) {
            SdkSession.getInstance().isSuccess = false;
            activity.dismissProgress();
            activity.showErrorToast(-404, error);

            if (loginType.equals("8")) {
                EventTracker.logEvent("LOGIN_GG", "ERROR", error);
                activity.logSelectContent("39", "LOGIN-GG-ERROR", "ACCOUNT-INFORMATION");
            } else {
                EventTracker.logEvent("LOGIN_FB", "ERROR", error);
                activity.logSelectContent("40", "LOGIN-FACEBOOK-ERROR", "ACCOUNT-INFORMATION");
            }
        }
    };

    public SocialLoginManager(NativeActivityBase activity) {
        // Overwrites the shared static base URL at construction: the ZenID host for ZENID
        // sessions, the VegaID host otherwise.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }

        this.activity = activity;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setPlatform(String platform) { this.platform = platform; }

    public void setIosVersion(String iosVersion) { this.iosVersion = iosVersion; }

    public void setAdsChannelId(String adsChannelId) { this.adsChannelId = adsChannelId; }

    public void setAdsCampaignId(String adsCampaignId) { this.adsCampaignId = adsCampaignId; }

    /**
     * Builds the signed form and starts the load; the result arrives in loginListener.
     */
    public void authorizeOpenid() {
        ApiLoader loader = new ApiLoader("authorizeOpenid", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject object) {
                return super.getItemClass(object);
            }
        }, activity, openidConfig);

        final StringPair client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        // The payload is built twice: the URL-encoded form is sent in data, while sign covers the
        // unencoded form. Each call re-reads the local IP.
        final StringPair data = StringPair.of("data", buildEncryptedPayload(true));
        final StringPair login_type = StringPair.of("login_type", loginType);
        final StringPair request_time = StringPair.of("request_time", requestTime);
        final StringPair sign = StringPair.of("sign", buildSignature(buildEncryptedPayload(false)));
        // These fields are read from SdkSession and the device at call time, so they reflect
        // whatever the session holds when authorizeOpenid runs.
        StringPair mPartnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
        StringPair mRefCode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
        StringPair mDeviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
        StringPair mAppId = StringPair.of("AppId", SdkSession.getInstance().appId);
        StringPair mMerchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair mCampaignId = StringPair.of("Ads_CampaignId", SdkSession.getInstance().adsCampaignId);
        StringPair mChannelId = StringPair.of("Ads_ChannelId", SdkSession.getInstance().adsChannelId);
        StringPair platform = StringPair.of("Platform", SdkSession.getInstance().platform);
        StringPair iosVersion = StringPair.of("IosVersion", SdkSession.getInstance().iosVersion);
        StringPair mode = StringPair.of("mode", "client");

        loader.setCacheEnabled(false)
                .setPageIndex(1)
                .setParams(RequestManager.toMap(client_key, data, login_type, request_time, sign, mPartnerId, mRefCode, mDeviceId, mAppId, mMerchantId, mCampaignId, mChannelId, platform, mode, iosVersion));

        loader.loadObject(loginListener);
    }

    private String buildEncryptedPayload(boolean urlEncode) {
        String rawData = SdkSession.getInstance().clientKey + "|" + nonce + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if (urlEncode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, rawData));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, rawData);
        }
    }

    private String buildSignature(String urlEncodedData) {
        String rawData = SdkSession.getInstance().clientKey + "|" + urlEncodedData + "|" + loginType + "|" + requestTime + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(rawData);
    }
}
