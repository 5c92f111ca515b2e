/*
 * Sends an uncached "forgotpwd" request for a given account. It uses the same signed scheme as the
 * other account tasks. The account name is folded into the encrypted payload, and the signature
 * covers that payload together with the request time. Callers set the request time, account,
 * callback and, optionally, a request handler before calling forgotPassword.
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class ForgotPasswordTask
{
    private ObjectLoadListener callback;
    private NativeActivityBase context;
    private RequestTag requestHandler;
    private String requestTime, account;

    public ForgotPasswordTask(NativeActivityBase context) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        this.context = context;
    }

    public void setRequestTime(String requestTime) { this.requestTime = requestTime; }

    public void setAccount(String account) { this.account = account; }

    public void setRequestHandler(RequestTag requestHandler) { this.requestHandler = requestHandler; }

    public void setCallback(ObjectLoadListener callback) { this.callback = callback; }

    public void forgotPassword() {
        ApiLoader loader = new ApiLoader("forgotpwd", null, context, requestHandler);
        // Unlike the profile and social-info requests, no access token is included.
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey),
                comment = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
                mode = StringPair.of("mode", "client"),
                time = StringPair.of("request_time", requestTime),
                data = StringPair.of("data", buildData(true)),
                sign = StringPair.of("sign", buildSign(buildData(false)));

        // Each chained setter returns the loader, so the request fires as soon as the parameters
        // are in place.
        loader.setParams(RequestManager.toMap(clientKey, comment, mode, time, data, sign))
                .setPageIndex(1).setCacheEnabled(false).loadObject(callback);
    }

    // Payload encrypted with the secret key; URL-encoded when sent as a parameter.
    private String buildData(boolean isEncode) {
        String origin = SdkSession.getInstance().clientKey + "|" + account + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, origin)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, origin);
    }

    // Request signature over client key, payload, request time, local IP and secret key.
    private String buildSign(String data) {
        // The account does not appear in the signature string itself; it enters only through the
        // encrypted data.
        String signOrigin = SdkSession.getInstance().clientKey + "|" + data + "|" + requestTime + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(signOrigin);
    }
}
