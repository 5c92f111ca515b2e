/*
 * Sends a token-refresh ("auto login") request to the account service picked at construction, and
 * on its result updates the shared SdkSession, stored preferences and registered login listeners.
 * The constructor points the global base URL at that service. Callers then set the request time,
 * and optionally a listener, before calling refreshToken. refreshToken builds a signed parameter
 * set from session keys and the stored refresh token and hands the result to the caller's listener
 * or the built-in default. The default listener stores the new account and tokens on success, and
 * on failure clears tokens or shows a toast depending on the error code.
 */
package vn.com.mimenix.clipvn.account;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.LoginType;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class AutoLogin {
    private Context context;
    private RequestTag progressHandler;

    private ObjectLoadListener listener;
    private String requestTime;

    public AutoLogin(Context context) {
        // Writes the process-wide ApplicationBase.baseUrl, so constructing this object changes the
        // host for any later request built on that base, not only this one; the session's
        // accountServiceType must be set before construction.
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        this.context = context;
    }

    public void setListener(ObjectLoadListener listener) {
        this.listener = listener;
    }

    /**
     * The same value is sent as request_time and folded into the signature, so it must be set
     * before refreshToken; left unset, Java concatenation puts the text "null" into the signed
     * string.
     */
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void refreshToken() {
        ApiLoader loader = new ApiLoader("authorize/refreshtoken", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject jsonObject) {
                return super.getItemClass(jsonObject);
            }
        }, context, progressHandler);
        StringPair clientKeyPair = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        // The data parameter carries the URL-encoded ciphertext, while the signature below hashes
        // the unencoded ciphertext; each encryptData call rebuilds the payload and reads the local
        // IP again.
        StringPair dataPair = StringPair.of("data", encryptData(true));
        StringPair timePair = StringPair.of("request_time", requestTime);
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair signPair = StringPair.of("sign", createSignature(encryptData(false)));
        StringPair refreshtoken = StringPair.of("refresh_token", AppPrefs.getRefreshToken(context));

        // toMap returns a LinkedHashMap, so parameters keep the order they are listed in here.
        LinkedHashMap<String, String> params = RequestManager.toMap(clientKeyPair, merchantId,
                StringPair.of("mode", "client"), dataPair,
                timePair, signPair, refreshtoken);

        // Caching is off so every call goes to the network rather than reusing a stored response.
        loader.setParams(params).setCacheEnabled(false)
                .setPageIndex(1);
        // A listener given through setListener replaces the default one entirely, so none of the
        // session or preference updates in defaultListener run in that case.
        loader.loadObject(listener == null ? defaultListener : listener);
    }

    // Payload "clientKey|ip|secretKey", encrypted with the secret key
    private String encryptData(boolean isEncoded) {
        String dataRaw = SdkSession.getInstance().clientKey + "|" +
                AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if (isEncoded)
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, dataRaw));
        else
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, dataRaw);
    }

    private String createSignature(String dataEncoded) {
        // The digest string is "clientKey|cipher|requestTime|ip|secretKey", hashed to MD5 hex; for
        // example, key "k", cipher "c", time "t", ip "i" and secret "s" give md5Hex("k|c|t|i|s").
        String digestRaw = SdkSession.getInstance().clientKey + "|"
                + dataEncoded + "|" + requestTime + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(digestRaw);
    }

    private ObjectLoadListener defaultListener = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean isSuccess, ListItem data, ApiResponse apiResponse) {
            Log.e("get profile again", String.valueOf(apiResponse.errorCode));
            if (isSuccess) {
                SdkSession.getInstance().isSuccess = true;
                // apiResponse.data is parsed by Gson into the account, and the same raw JSON is
                // stored unchanged as the account information.
                VegaIDAccountObject accountObject = new Gson().fromJson(apiResponse.data,
                        VegaIDAccountObject.class);

                SdkSession.getInstance().account = accountObject;
                AppPrefs.saveAccessToken(context, accountObject);
                AppPrefs.saveRefreshToken(context, accountObject.mRefresh_Token);
                AppPrefs.saveAccountInformation(context, apiResponse.data);

                // Analytics errors are caught and printed so that a logging failure cannot stop
                // the listener notifications below.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(context);
                    Bundle params = new Bundle();
                    params.putString("User ID", accountObject.mId);
                    params.putString("User Name", accountObject.mName);
                    params.putString("date time", requestTime);
                    logger.logEvent("Auto Login", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                EventTracker.logEvent("AUTOLOGIN_ANDROID", "SUCCESS", accountObject.mId);
                try {
                    // VEGAGAME sessions get the callback carrying code and message, while other
                    // service types get the message-only callback; both re-parse
                    // apiResponse.toString() as JSON, so a JSONException skips only the callback.
                    if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
                        if (SdkSession.getInstance().vegaidLoginGameListener != null)
                            SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(apiResponse.toString())
                                    .getInt("code"), new JSONObject(apiResponse.toString()).getString("message"),
                                    accountObject, LoginType.NORMAL_LOGIN);
                    } else {
                        if (SdkSession.getInstance().vegaidLoginListener != null)
                            SdkSession.getInstance().vegaidLoginListener.onLogin(new JSONObject(apiResponse.toString())
                                    .getString("message"), accountObject, LoginType.NORMAL_LOGIN);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The stored account, if any, is read only to attach its id to the failure event;
                // an empty id is logged when none is stored.
                SdkSession.getInstance().isSuccess = false;
                VegaIDAccountObject object = AppPrefs.getAccountInformation(context);
                if (object != null)
                    EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL" + apiResponse.errorCode, object.mId);
                else
                    EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL" + apiResponse.errorCode, "");

                // -213 / -214: the session has expired
                if (apiResponse.errorCode == -214 || apiResponse.errorCode == -213) {
                    // Only for these two codes is the expired-token listener told, the in-memory
                    // account dropped and the stored access token cleared.
                    if (SdkSession.getInstance().vegaidExpiredTokenListener != null)
                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(apiResponse.errorCode,
                                context.getString(R.string.phienlamviechethan), TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                    SdkSession.getInstance().account = null;
                    AppPrefs.clearAccessToken(context);
                } else {
                    try {
                        // Any other failure code shows a short toast with the code and the
                        // server's message; if that message cannot be parsed, no toast appears.
                        Toast.makeText(context, "Lỗi " + apiResponse.errorCode + " - "
                                + new JSONObject(apiResponse.toString()).getString("message"), Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // The game listener hears every failure, with a null account and login type,
                    // whatever the service type.
                    if (SdkSession.getInstance().vegaidLoginGameListener != null)
                        SdkSession.getInstance().vegaidLoginGameListener.onLogin(apiResponse.errorCode,
                                new JSONObject(apiResponse.toString()).getString("message"),
                                null, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String s) {
            // A transport-level error is reported to the game listener as code -404 with the error
            // text, and logged under the same "FAIL-404" event.
            SdkSession.getInstance().isSuccess = false;
            if (SdkSession.getInstance().vegaidLoginGameListener != null)
                SdkSession.getInstance().vegaidLoginGameListener.onLogin(-404, s, null, null);
            VegaIDAccountObject object = AppPrefs.getAccountInformation(context);
            if (object != null)
                EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL-404", object.mId);
            else
                EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL-404", "");
        }
    };
}
