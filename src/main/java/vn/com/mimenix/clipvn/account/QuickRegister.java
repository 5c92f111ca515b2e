/*
 * Creates an account without user-chosen credentials through the "quickregister" endpoint, signing
 * and encrypting a payload built from the device id, the local IP and the session keys. On success
 * the reply is parsed as an AccountPassObject; its tokens and "password_md5" go to AppPrefs, and
 * its fields are copied into a new VegaIDAccountObject that becomes SdkSession's account. The
 * handler then notifies the listener for the current service type and either finishes the activity
 * or, for ZENID, opens the nickname screen. setRequestTime and setSessionKey must be called before
 * quickRegister(), and constructing an instance rewrites the global ApplicationBase.baseUrl.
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
import vn.com.mimenix.clipvn.object.AccountPassObject;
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
import vn.com.mimenix.projectbase.network.request.ServerConfig;
import vn.com.mimenix.projectbase.network.StringPair;

public class QuickRegister {
    private NativeActivityBase activity;
    private ServerConfig serverConfig;
    private String requestTime;
    private String sessionKey, deviceId, email, password, referrer;

    /**
     * The host is chosen the same way as in AccountRegister: ZENID selects ZenId, and any other
     * type selects VegaId.
     */
    public QuickRegister(NativeActivityBase activity) {
        //Host
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }

        this.activity = activity;
    }

    /**
     * This value is sent as request_time, signed, and logged in the analytics event.
     */
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * Unlike AccountRegister, the session key goes into the signature here, not into the encrypted
     * data.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    //listener
    private ObjectLoadListener registerListener = new ObjectLoadListener() {

        // Handles loader failures that carry no response, showing the raw error with the fixed
        // code -404.
        @Override
        public void onError(String error) {
            SdkSession.getInstance().isSuccess = false;
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            EventTracker.logEvent("REGISTER", "ERROR", error);
            activity.logSelectContent("43","REGISTER-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean hasData, ListItem result, ApiResponse response) {
            activity.dismissProgress();
            // hasData separates a stored account from a server answer that carried no data.
            if (hasData) {
                activity.logSelectContent("44","REGISTER-SUCCESS", "ACCOUNT-INFORMATION");
                SdkSession.getInstance().isSuccess = true;
                AppUrlHelper.hideKeyboard(activity);
                EventTracker.logEvent("REGISTER", "SUCCESS", response.message);
                Gson gson = new Gson();
                // response.data is parsed twice, once into AccountPassObject and once as raw JSON
                // for "password_md5"; if that key is missing, the JSONException skips both prefs
                // saves while the rest of the flow continues.
                AccountPassObject temp =  gson.fromJson(response.data, AccountPassObject.class);
                try {
                    AppPrefs.saveTokens(activity, temp, new JSONObject(response.data).getString("password_md5"));
                    AppPrefs.savePasswordMd5(activity, new JSONObject(response.data).getString("password_md5"), temp.mName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Fields are copied one by one, so any VegaIDAccountObject field not assigned here
                // keeps the default of a new instance.
                VegaIDAccountObject vegaID = new VegaIDAccountObject();
                vegaID.mId = temp.mId;
                vegaID.mName = temp.mName;
                vegaID.mAccess_Token = temp.mAccess_Token;
                vegaID.mRefresh_Token = temp.mRefresh_Token;
                vegaID.mFullName = temp.mFullName;
                vegaID.mEmail = temp.mEmail;
                vegaID.mMobile = temp.mMobile;
                vegaID.mSex = temp.mSex;
                vegaID.mVerify_Mobile_Status = temp.mVerify_Mobile_Status;
                vegaID.mVerify_Email_Status = temp.mVerify_Email_Status;
                vegaID.mTotal_Coin = temp.mTotal_Coin;
                vegaID.mTotal_Pay = temp.mTotal_Pay;
                vegaID.mVerify_Mobile_Status = temp.mVerify_Mobile_Status;
                vegaID.mVerify_Email_Status = temp.mVerify_Email_Status;
                vegaID.mLast_Change = temp.mLast_Change;
                vegaID.mCreate_Date = temp.mCreate_Date;
                vegaID.mAvatar = temp.mAvatar;
                vegaID.mIdentity_Card = temp.mIdentity_Card;
                vegaID.mIdentity_Card = temp.mIdentity_Card;
                vegaID.mIdentity_card_date = temp.mIdentity_card_date;
                vegaID.mIdentity_card_loc = temp.mIdentity_card_loc;
                vegaID.mIs_Verify = temp.mIs_Verify;
                vegaID.mBirdthday = temp.mBirdthday;
                vegaID.mAddress = temp.mAddress;
                vegaID.mLinkAccount = temp.mLinkAccount;
                vegaID.mOriginalId = temp.mOriginalId;
                // The session account is set before the prefs writes and the listener calls that
                // follow.
                SdkSession.getInstance().account = vegaID;
                AppPrefs.saveLoginType(activity, 0);
                AppPrefs.saveAccountInformation(activity, response.data);

                // Analytics failures are caught here so that they cannot stop the listener
                // dispatch.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                    Bundle params = new Bundle();
                    params.putString("User ID", vegaID.mId);
                    params.putString("User Name", vegaID.mName);
                    params.putString("date time", requestTime);
                    logger.logEvent("Login", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //call callback
                try {
                    // Listeners are not null-checked here, so the matching vegaidLoginGameListener
                    // or vegaidLoginListener must be set before this call. A JSONException while
                    // reading code or message skips finish().
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                        SdkSession.getInstance().vegaidLoginGameListener.onLogin(
                                new JSONObject(response.toString()).getInt("code"),
                                new JSONObject(response.toString()).getString("message"),
                                vegaID,
                                VegaIdSdkHelper.LoginType.LOGIN_QUICK);

                        //finish activity
                        activity.finish();

                    } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        {
                            // The ZENID branch always opens the nickname screen, never calls a
                            // listener and leaves the activity open.
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            activity.addFragment(new NicknameUpdateFragment(), bundle);
                        }

                    } else {
                        SdkSession.getInstance().vegaidLoginListener.onLogin(
                                new JSONObject(response.toString()).getString("message"),
                                vegaID,
                                VegaIdSdkHelper.LoginType.LOGIN_QUICK
                        );
                        activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Only errorCode -668 shows a toast and records the analytics content; every other
                // code only logs the tracker event below.
                if (response.errorCode == -668) {
                    activity.logSelectContent("43","REGISTER-ERROR", "ACCOUNT-INFORMATION");
                    try {
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                EventTracker.logEvent("REGISTER", "ERROR", response.message);
            }
        }
    };


    /**
     * The resolver defers to the default item-class choice. Twelve parameters are sent, with no
     * DeviceId parameter; "data" is URL-encoded while "sign" hashes the unencoded ciphertext.
     */
    public void quickRegister() {

        ApiLoader loader = new ApiLoader("quickregister", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject jsonObject) {
                return super.getItemClass(jsonObject);
            }
        }, activity, serverConfig);

        StringPair p1 = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair p2 = StringPair.of("request_time",requestTime );
        StringPair p3 = StringPair.of("data", buildEncryptedData(true));
        StringPair p4 = StringPair.of("sign", buildSignature(buildEncryptedData(false)));
        StringPair p5 = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
        StringPair p6 = StringPair.of("Refcode", SdkSession.getInstance().refCode);
        StringPair p7 = StringPair.of("AppId", SdkSession.getInstance().appId);
        StringPair p8 = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair p9 = StringPair.of("Ads_CampaignId", SdkSession.getInstance().adsCampaignId);
        StringPair p10 = StringPair.of("Ads_ChannelId", SdkSession.getInstance().adsChannelId);
        StringPair p11 = StringPair.of("Platform", SdkSession.getInstance().platform);
        StringPair p12 = StringPair.of("IosVersion", SdkSession.getInstance().iosVersion);

        // Caching is disabled so that each quick registration reaches the server.
        loader.setPageIndex(1).setCacheEnabled(false)
                .setParams(RequestManager.toMap(p1, p6, p2, p3, p4, p5, p7, p8, p9, p10, p11, p12));
        loader.loadObject(registerListener);
    }

    private String buildEncryptedData(boolean URLEncode){
        String text = SdkSession.getInstance().clientKey + "|" +AppUtils.getDeviceId(activity) + "|" +
                AppUtils.getLocalIpAddress() + "|" +
                SdkSession.getInstance().secretKey;

        return  URLEncode == true ?
                URLEncoder.encode(AppUtils.encryptTripleDes(
                        SdkSession.getInstance().secretKey, text)):
                AppUtils.encryptTripleDes(
                        SdkSession.getInstance().secretKey, text);
    }

    /**
     * Returns the MD5 hex of clientKey|data|sessionKey|localIp|requestTime|secretKey; a null
     * sessionKey or requestTime is hashed as the text "null".
     */
    private String buildSignature(String data){
        String text = SdkSession.getInstance().clientKey + "|" +
                data + "|" +
                sessionKey +   "|" +
                AppUtils.getLocalIpAddress() + "|" +
                requestTime + "|" +
                SdkSession.getInstance().secretKey;

        return AppUtils.md5Hex(text);
    }
}
