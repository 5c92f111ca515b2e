/*
 * Logs in with a user id and password against the ZenID or VegaID host chosen by the session.
 * Callers set userId, password, memberCode and requestTime, register a callback with
 * setLoginCallback, then call sendLogin. sendLogin encrypts the credentials in buildData, hashes
 * them in sign and posts both with session fields to authorize/login. Result handling is left to
 * the supplied callback, and every response is mapped to VegaIDAccountObject.
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class VegaIdLogin {

    private NativeActivityBase activity;
    private RequestTag parser;

    private ObjectLoadListener loginCallback;

    private String requestTime;
    private String userId;
    private String password;
    private String adsChannel;
    private String clientSecret;
    private String timestamp;
    private String authCode;
    private String memberCode;

    /**
     * Overwrites the process-wide static baseUrl, so creating this object also redirects later
     * requests made elsewhere.
     */
    public VegaIdLogin(NativeActivityBase activity) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
    }

    /**
     * requestTime, not timestamp, is the value sendLogin sends as request_time and the value sign
     * hashes.
     */
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * memberCode is used only inside the sign hash and is not sent as its own parameter.
     */
    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Copies SdkSession's adsChannelId into the field.
     */
    public void loadAdsChannel(String adsChannel) {
        this.adsChannel = SdkSession.getInstance().adsChannelId;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * Set this before sendLogin: it is handed straight to loadObject and receives both onError and
     * onObjectResult.
     */
    public void setLoginCallback(ObjectLoadListener callback) {
        this.loginCallback = callback;
    }

    public void sendLogin() {
        ApiLoader apiLoader = new ApiLoader("authorize/login", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject allJson) {
                // Every response body is treated as a VegaIDAccountObject, whatever it contains.
                return VegaIDAccountObject.class;
            }
        }, activity, parser);
        // data is the URL-encoded ciphertext, while sign covers the same ciphertext before
        // encoding.
        apiLoader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager
                .toMap(StringPair.of("client_key", SdkSession.getInstance().clientKey),
                    StringPair.of("data", buildData(true)),
                    StringPair.of("sign", sign(buildData(false))),
                    StringPair.of("mode", "client"),
                    StringPair.of("request_time", requestTime),
                    StringPair.of("PartnerId", SdkSession.getInstance().partnerId),
                    StringPair.of("Refcode", SdkSession.getInstance().refCode),
                    StringPair.of("DeviceId", AppUtils.getDeviceId(activity)),
                    StringPair.of("AppId", SdkSession.getInstance().appId),
                    StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
                    StringPair.of("Ads_CampaignId", SdkSession.getInstance().adsCampaignId),
                    StringPair.of("Ads_ChannelId", SdkSession.getInstance().adsChannelId),
                    StringPair.of("Platform", SdkSession.getInstance().platform),
                    StringPair.of("IosVersion", SdkSession.getInstance().iosVersion)));
        apiLoader.loadObject(loginCallback);

    }

    // clientKey|userId|password|ip|secretKey, encrypted with the secret key
    public String buildData(boolean isUrlEncode) {
        String result = SdkSession.getInstance().clientKey + "|" + userId + "|" + password + "|" +
            AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if (isUrlEncode) {
            result = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, result));
        } else {
            result = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, result);
        }
        return result;
    }

    // Hash of clientKey|data|memberCode|ip|requestTime|secretKey
    public String sign(String data) {
        String result = SdkSession.getInstance().clientKey + "|" + data + "|" + memberCode + "|"
            + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(result);
    }
}
