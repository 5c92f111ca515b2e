/*
 * Registers an account by sending one "register" request whose "data" field is Triple-DES
 * ciphertext and whose "sign" field is an MD5 hash, both built from fields set through the setters
 * and from the SdkSession singleton. All setters that feed the payload, and setEmail in
 * particular, must be called before register(), because the builders read the fields only when the
 * request is made. registerListener handles the reply: it writes the new account into SdkSession
 * and AppPrefs, notifies the listener for the current service type, and then opens a confirmation
 * screen or finishes the activity. It can also start up to two follow-up requests, one of which
 * reports back through changeInfoListener. Constructing an instance rewrites the global
 * ApplicationBase.baseUrl, so it also changes the host for any later request.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;
import android.util.Log;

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
import vn.com.mimenix.clipvn.screen.ConfirmEmailRegisterFragment;
import vn.com.mimenix.clipvn.screen.ConfirmPhoneRegisterFragment;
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

public class AccountRegister {
    private NativeActivityBase activity;
    private ServerConfig serverConfig;
    private String timestamp, clientIp, clientId, deviceId, clientToken, sessionKey;
    /**
     * gameId, gameName, gameVersion and gameCode are optional; only a non-empty gameId or gameName
     * starts a follow-up request after a successful registration.
     */
    private String gameCode, gameVersion, gameName, gameId, email, password, requestTime;

    /**
     * ZENID selects the ZenId host; every other service type, including VEGAGAME, falls back to
     * the VegaId host.
     */
    public AccountRegister(NativeActivityBase activity) {
        //Host
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }

        this.activity = activity;
    }

    /**
     * The same value is sent as request_time, hashed into the signature and logged as "date time"
     * in the analytics event, so it must be set before register().
     */
    public void setRequestTime(String requestTime){
        this.requestTime = requestTime;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Becomes the second "|"-separated field of the encrypted data.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * This value is MD5-hashed inside the encrypted data, while the plain DeviceId request
     * parameter comes from AppUtils.getDeviceId instead.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Must be non-null once a successful reply arrives, because the handler calls email.equals; an
     * empty string selects the no-confirmation path.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The password is never sent as its own parameter; it only enters the MD5 signature.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setClientIp(String clientIp) {
        this.clientIp = clientIp;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }

    // listener
    private ObjectLoadListener registerListener = new ObjectLoadListener() {

        // Covers loader or network failures where no ApiResponse exists, so the toast receives the
        // fixed code -404 and the raw error text.
        @Override
        public void onError(String error) {
            SdkSession.getInstance().isSuccess = false;
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            Log.e("loi", error);
            EventTracker.logEvent("REGISTER", "ERROR", error);
            activity.logSelectContent("45","REGISTER-NORMAL-ERROR",  "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean hasData, ListItem result, ApiResponse response) {
            // Dismissed before branching so the progress indicator closes on both success and
            // server-side failure.
            activity.dismissProgress();
                if (hasData) {
                activity.logSelectContent("46","REGISTER-NORMAL-SUCCESS",  "ACCOUNT-INFORMATION");
                SdkSession.getInstance().isSuccess = true;
                AppUrlHelper.hideKeyboard(activity);
                EventTracker.logEvent("REGISTER", "SUCCESS", "");

                Gson gson = new Gson();
                // Stored in the session before the dispatch below, because the ZENID branch reads
                // the nickname from SdkSession rather than from vegaID.
                final VegaIDAccountObject vegaID = gson.fromJson(response.data, VegaIDAccountObject.class);

                SdkSession.getInstance().account = vegaID;
                AppPrefs.saveAccessToken(activity, vegaID);
                AppPrefs.saveRefreshToken(activity, vegaID.mRefresh_Token);
                AppPrefs.saveLoginType(activity, 0);
                AppPrefs.saveAccountInformation(activity, response.data);
                // Analytics is isolated in its own try so that a logger failure cannot block the
                // callback or the navigation that follow.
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
                    // Code and message are re-read by parsing response.toString() as JSON; a
                    // JSONException skips the remaining callback, but navigation and the
                    // follow-ups below still run.
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                        if(SdkSession.getInstance().vegaidLoginGameListener != null) {
                            SdkSession.getInstance().vegaidLoginGameListener.onLogin(
                                    new JSONObject(response.toString()).getInt("code"),
                                    new JSONObject(response.toString()).getString("message"),
                                    vegaID,
                                    VegaIdSdkHelper.LoginType.REGISTER_USERNAME);
                        }

                    } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        // A ZENID account with an empty nickname gets NicknameUpdateFragment
                        // instead of a listener call; mNickName must be non-null here.
                        if(SdkSession.getInstance().account.mNickName.isEmpty()){
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            activity.addFragment(new NicknameUpdateFragment(), bundle);
                        }else {
                            if(SdkSession.getInstance().vegaidLoginGameListener != null) {
                                SdkSession.getInstance().vegaidLoginGameListener.onLogin(
                                        new JSONObject(response.toString()).getInt("code"),
                                        new JSONObject(response.toString()).getString("message"),
                                        vegaID,
                                        VegaIdSdkHelper.LoginType.REGISTER_USERNAME);
                            }
                        }


                    } else {
                        if(SdkSession.getInstance().vegaidLoginListener != null) {

                            SdkSession.getInstance().vegaidLoginListener.onLogin(
                                    new JSONObject(response.toString()).getString("message"),
                                    vegaID,
                                    VegaIdSdkHelper.LoginType.REGISTER_USERNAME
                            );
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                    // handle finish
                    if(!email.equals("")){
                        Bundle bundle = new Bundle();
                        bundle.putString("send email or phone number", email);
                        if(AppUtils.isValidPhoneNumber(email)){
                            //fragment confirm otp
                            activity.openHomeFragment(new ConfirmPhoneRegisterFragment(), bundle);
                        }
                        if(AppUtils.isValidEmail(email)){
                            activity.openHomeFragment(new ConfirmEmailRegisterFragment(), bundle);
                        }
                    }else {
                        // With no email, ZENID finishes only when a nickname exists, since
                        // otherwise the nickname fragment was just added; every other type
                        // finishes at once.
                        if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                            if(!SdkSession.getInstance().account.mNickName.isEmpty()){
                                activity.finish();
                            }
                        }else {
                            activity.finish();
                        }
                    }
                    // handle add GAME, add card
                    if(gameId != null && !gameId.isEmpty())
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                ChangeUserInfoRequest provider = new ChangeUserInfoRequest(activity);
                                provider.setUserInfo(vegaID.mName, "" ,gameId ,"2");
                                provider.setCallback(changeInfoListener);
                                provider.sendChangeUserInfoRequest();
                            }
                        });

                    // This is independent of the gameId branch, so both may run; gameName,
                    // gameVersion and gameCode are passed as card number, date and location under
                    // flow "REGISTER GAME".
                    if(gameName != null && !gameName.isEmpty())
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            IdentityCardSubmitter submitter = new IdentityCardSubmitter(activity);
                            submitter.setRequestTime(time);
                            submitter.setIdentityCardNumber(gameName);
                            submitter.setIdentityCardDate(gameVersion);
                            submitter.setIdentityCardLocation(gameCode);
                            submitter.setFlowType("REGISTER GAME");
                            submitter.submitAddCard();
                        }
                    });
            } else {
                    // The server answered without data, so the toast uses the server's errorCode
                    // and message; if that parse fails, the toast is skipped but the tracker event
                    // below is still logged.
                    activity.logSelectContent("45","REGISTER-NORMAL-ERROR", "ACCOUNT-INFORMATION");
                SdkSession.getInstance().isSuccess = false;
                try {
                    activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.logEvent("REGISTER", "ERROR", response.message);
            }
        }
    };

    /**
     * Reply handler for the follow-up user-info change; on success it replaces SdkSession's
     * account with the returned object, so the session reflects the added game.
     */
    private ObjectLoadListener changeInfoListener = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            // A failure here only records an analytics event; the registration result is already
            // stored and is left unchanged.
            activity.logSelectContent("13", "CHANGE-USER-INFORMATION-ERROR",  "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean hasData, ListItem result, ApiResponse response) {
            activity.dismissProgress();
            Log.e("change user info", response.toString());
            if(hasData){
                activity.logSelectContent("14", "CHANGE-USER-INFORMATION-SUCCESS",  "ACCOUNT-INFORMATION");
                Gson gson = new Gson();
                VegaIDAccountObject temp = gson.fromJson(response.data, VegaIDAccountObject.class);
                SdkSession.getInstance().account = temp;
            }else {
                activity.logSelectContent("13", "CHANGE-USER-INFORMATION-ERROR",  "ACCOUNT-INFORMATION");
            }
        }
    };

    /**
     * The resolver always maps the reply to VegaIDAccountObject. "data" is the URL-encoded
     * ciphertext, while "sign" hashes the unencoded ciphertext, so the signature covers the raw
     * Triple-DES output and not its form-encoded text.
     */
    public void register() {
        ApiLoader loader = new ApiLoader("register", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject jsonObject) {
                return VegaIDAccountObject.class;
            }
        }, activity, serverConfig);

        StringPair p1 = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair p2 = StringPair.of("data", buildEncryptedData(true));
        StringPair p3 = StringPair.of("request_time", requestTime);
        StringPair p4 = StringPair.of("sign", buildSignature(buildEncryptedData(false)));
        StringPair p5 = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
        StringPair p6 = StringPair.of("Refcode", SdkSession.getInstance().refCode);
        StringPair p7 = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
        StringPair p8 = StringPair.of("AppId", SdkSession.getInstance().appId);
        StringPair p9 = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair p10 = StringPair.of("Ads_CampaignId", SdkSession.getInstance().adsCampaignId);
        StringPair p11 = StringPair.of("Ads_ChannelId", SdkSession.getInstance().adsChannelId);
        StringPair p12 = StringPair.of("Platform", SdkSession.getInstance().platform);
        StringPair p13 = StringPair.of("IosVersion", SdkSession.getInstance().iosVersion);

        // With caching disabled, every call reaches the server instead of replaying an earlier
        // registration response.
        loader.setParams(RequestManager.toMap(p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11, p12, p13))
                .setCacheEnabled(false).setPageIndex(1);
        loader.loadObject(registerListener);
    }

    private String buildEncryptedData(boolean URLEncode) {
        String text = SdkSession.getInstance().clientKey + "|" +
                sessionKey + "|" +
                AppUtils.md5Hex(deviceId) + "|" +
                email + "|" +
                AppUtils.getLocalIpAddress() + "|" +
                SdkSession.getInstance().secretKey;

        return URLEncode == true ?
                URLEncoder.encode(AppUtils.encryptTripleDes(
                        SdkSession.getInstance().secretKey, text)) :
                AppUtils.encryptTripleDes(
                        SdkSession.getInstance().secretKey, text);
    }

    /**
     * Returns the MD5 hex of clientKey|data|password|localIp|requestTime|secretKey. The local IP
     * is read again here rather than reused from the data builder.
     */
    private String buildSignature(String data) {
        String text = SdkSession.getInstance().clientKey + "|" +
                data + "|" +
                password + "|" +
                AppUtils.getLocalIpAddress() + "|" +
                requestTime + "|" +
                SdkSession.getInstance().secretKey;

        return AppUtils.md5Hex(text);
    }
}
