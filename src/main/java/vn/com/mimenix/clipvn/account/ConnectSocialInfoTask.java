/*
 * Requests social-connection info for the signed-in account with an uncached
 * "getinfoconnectsocial" call. The parameters combine session credentials, the caller's request
 * time, the stored access token, and a payload and signature derived from the session secret key
 * and the device's local IP. The constructor selects the account-service base URL. setRequestTime
 * and setCallback must be called before fetchConnectSocialInfo, because the request time is folded
 * into the signature.
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class ConnectSocialInfoTask
{
    private ObjectLoadListener callback;
    private NativeActivityBase context;
    private RequestTag requestHandler;
    private String requestTime;

    public ConnectSocialInfoTask(NativeActivityBase context) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        this.context = context;
    }

    public void setRequestTime(String requestTime) { this.requestTime = requestTime; }

    public void setCallback(ObjectLoadListener callback) { this.callback = callback; }

    public void fetchConnectSocialInfo() {
        // The anonymous resolver only delegates to the default item-class lookup.
        ApiLoader loader = new ApiLoader("getinfoconnectsocial", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject json) {
                return super.getItemClass(json);
            }
        },
                context, requestHandler);
        // The "data" parameter carries the URL-encoded ciphertext, while the signature is computed
        // over the unencoded ciphertext from a second buildData call.
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey),
                merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
                mode = StringPair.of("mode", "client"),
                time = StringPair.of("request_time", requestTime),
                data = StringPair.of("data", buildData(true)),
                sign = StringPair.of("sign", buildSign(buildData(false))),
                accessToken = StringPair.of("access_token", AppPrefs.getAccessToken(context));

        // Paging is fixed at 1 and caching is off, so each call goes to the network.
        loader.setCacheEnabled(false).setPageIndex(1)
                .setParams(RequestManager.toMap(clientKey, merchantId, time, mode, data, sign, accessToken));
        loader.loadObject(callback);
    }

    // Payload encrypted with the secret key; URL-encoded when sent as a parameter.
    private String buildData(boolean isEncode) {
        String origin = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, origin)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, origin);
    }

    // Request signature over client key, payload, request time, local IP and secret key.
    private String buildSign(String data) {
        // Fields are joined with "|" in this fixed order, and reordering any of them changes the
        // MD5 digest. If requestTime was never set, Java concatenation inserts the text "null".
        String signOrigin = SdkSession.getInstance().clientKey + "|" + data + "|" + requestTime + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(signOrigin);
    }
}
