/*
 * Sends the logout request for the current account and, once the server answers, drops the account
 * held in the session. The constructor writes the shared static base URL, choosing the ZenID host
 * for ZENID sessions and the VegaID host otherwise. setRequestTime must be called before logout,
 * because the time goes into both the request_time field and the MD5 signature. logout builds a
 * payload from the session keys and the device IP, signs it, and hands the form to an ApiLoader
 * whose listener clears the session state and the stored access token.
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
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
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public class LogoutManager {
    private NativeActivityBase activity;
    private RequestTag openidConfig;
    private String requestTime;

    /**
     * Both callbacks reset isSuccess and clear the stored access token. onObjectResult does this
     * without checking the success flag and also nulls the session account, so the logged
     * analytics label is what tells the two outcomes apart.
     */
    private ObjectLoadListener logoutListener = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
            activity.logSelectContent("43", "LOGOUT-SUCCESS", "ACCOUNT-INFORMATION");

            SdkSession.getInstance().account = null;
            SdkSession.getInstance().isSuccess = false;

            AppPrefs.clearAccessToken(activity);
        }

        @Override
        public void onError(String error) {
            SdkSession.getInstance().isSuccess = false;
            AppPrefs.clearAccessToken(activity);
            activity.logSelectContent("42", "LOGOUT-ERROR", "ACCOUNT-INFORMATION");
        }
    };

    public LogoutManager(NativeActivityBase activity, RequestTag openidConfig) {
        // Overwrites the application-wide static base URL at construction time, before any request
        // is built here.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }

        this.activity = activity;
        this.openidConfig = openidConfig;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void logout() {
        ApiLoader loader = new ApiLoader("logout", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject object) {
                return super.getItemClass(object);
            }
        }, activity, openidConfig);

        // The payload is built twice: the URL-encoded form is sent in data, while the raw form is
        // what the signature covers. Each call re-reads the local IP.
        StringPair data = StringPair.of("data", buildEncryptedPayload(true));
        StringPair sign = StringPair.of("sign", buildSignature(buildEncryptedPayload(false)));
        StringPair requestTime = StringPair.of("request_time", this.requestTime);
        StringPair mode = StringPair.of("mode", "client");
        StringPair client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));

        loader.setParams(RequestManager.toMap(
                data,
                sign,
                requestTime,
                mode,
                client_key,
                access_token))
                .setPageIndex(1)
                .setCacheEnabled(false);

        loader.loadObject(logoutListener);
    }

    private String buildEncryptedPayload(boolean urlEncode) {
        String rawData = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;

        if (urlEncode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, rawData));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, rawData);
        }
    }

    private String buildSignature(String urlEncodedData) {
        String rawData = SdkSession.getInstance().clientKey + "|" + urlEncodedData + "|" + requestTime + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(rawData);
    }
}
