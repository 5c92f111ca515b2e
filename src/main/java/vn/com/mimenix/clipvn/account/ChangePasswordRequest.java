/*
 * Builds and sends a signed, encrypted password-change call to the "changepwd" endpoint of the
 * account service the session selects. The constructor repoints the shared base URL. The setters
 * store the request time, the two passwords as MD5 hex digests, and the listener.
 * sendChangePasswordRequest then assembles the parameter map and hands it to ApiLoader, which
 * reports to that listener. Every setter must run before sending, because fields still null at
 * send time are joined into the payload and signature as the text "null".
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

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

public class ChangePasswordRequest {

    private String requestTime;
    private String oldPassword;
    private String newPassword;
    private NativeActivityBase activity;
    private RequestTag requestParams;
    private ObjectLoadListener callback;

    /**
     * Writes the static ApplicationBase.baseUrl, so the choice holds for every later request in
     * the process until another constructor of this kind rewrites it.
     */
    public ChangePasswordRequest(NativeActivityBase activity) {
        // Point requests at the endpoint of the current account service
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

    public void setOldPassword(String oldPassword) {
        // Only the digest is kept, so buildData joins digests and the plain text never enters the
        // payload.
        this.oldPassword = AppUtils.md5Hex(oldPassword);
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = AppUtils.md5Hex(newPassword);
    }

    public void setCallback(ObjectLoadListener callback) {
        this.callback = callback;
    }

    public void sendChangePasswordRequest() {
        ApiLoader loader = new ApiLoader("changepwd",
                new ResponseTypeResolver(), activity, requestParams);

        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair requestTime = StringPair.of("request_time", this.requestTime);
        // The signature covers the raw ciphertext, while the data parameter below carries its
        // URL-encoded form. buildData runs once for each and reads the local IP address each time,
        // so both rely on that address not changing between the calls.
        StringPair dataSign = StringPair.of("sign", buildSign(buildData(false)));
        StringPair dataRequest = StringPair.of("data", buildData(true));
        StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

        StringPair modeClient = StringPair.of("mode", "client");
        loader.setCacheEnabled(false)
                .setPageIndex(1).setParams(RequestManager.toMap(clientKey, merchantId, modeClient, requestTime, dataSign, dataRequest, access_token));
        loader.loadObject(callback);
    }

    // Pipe-joined fields encrypted with the secret key, optionally URL-encoded
    private String buildData(boolean isEncode) {
        // Joined as client key|old digest|new digest|local IP|secret key, then passed to
        // AppUtils.encryptTripleDes with the secret key as key.
        String data = SdkSession.getInstance().clientKey
                + "|" + oldPassword
                + "|" + newPassword
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + SdkSession.getInstance().secretKey;

        if (isEncode) {
            data = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
        } else {
            data = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
        }
        return data;
    }

    // Hash over the encrypted data and request metadata
    private String buildSign(String data) {
        // Joins client key, ciphertext, request time, local IP and secret key with pipes and
        // returns the MD5 hex digest of that string, so a change in any one part changes the sign.
        String sign = SdkSession.getInstance().clientKey
                + "|" + data
                + "|" + requestTime
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + SdkSession.getInstance().secretKey;
        sign = AppUtils.md5Hex(sign);
        return sign;
    }
}
