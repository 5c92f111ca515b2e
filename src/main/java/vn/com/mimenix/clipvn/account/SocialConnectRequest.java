/*
 * Sends the "VerifyConnectSocial" request, signing and encrypting the session code and phone the
 * same way as the other verify requests. Unlike them, it has no result handling of its own: the
 * caller supplies the ObjectLoadListener through setCallback before calling sendVerifyRequest.
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.clipvn.util.AppUrlHelper;

/**
 * Sends the "VerifyConnectSocial" request; the result goes to the callback set by the caller.
 */
public class SocialConnectRequest {
    /**
     * Passed to ApiLoader and used to read the stored access token.
     */
    private NativeActivityBase activity;
    /**
     * Sent as "request_time" and included in the signature.
     */
    private String requestTime;
    /**
     * Second field of the encrypted data.
     */
    private String sessionCode;
    /**
     * Third field of the encrypted data, after the session code.
     */
    private String phone;
    /**
     * Caller-supplied handler passed straight to loadObject. It must be set before sending, since
     * no default handler exists.
     */
    private ObjectLoadListener callback;
    /**
     * Request tag handed to ApiLoader.
     */
    private RequestTag listener;

    /**
     * Sets the shared static ApplicationBase.baseUrl to the ZenID or VegaID host, affecting every
     * later request.
     */
    public SocialConnectRequest(NativeActivityBase activity) {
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

    public void setSessionCode(String code) {
        this.sessionCode = code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCallback(ObjectLoadListener callbackListener) {
        this.callback = callbackListener;
    }

    /**
     * Requires requestTime, sessionCode, phone and the callback to be set. Unset string fields
     * enter the data and signature as "null".
     */
    public void sendVerifyRequest() {
        ApiLoader getUserVerifyMobile = new ApiLoader("VerifyConnectSocial", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject jsonResponse) {
                return super.getItemClass(jsonResponse);
            }
        }, activity, listener);
        StringPair pair_client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair pair_data = StringPair.of("data", secureSignData(true));
        StringPair pair_time = StringPair.of("request_time", requestTime);
        // The sign covers the ciphertext before URL encoding, while the data parameter above
        // carries the encoded form.
        StringPair pair_sign = StringPair.of("sign", secureSignSignature(secureSignData(false)));
        StringPair pair_access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        StringPair pair_mode = StringPair.of("mode", "client");
        StringPair pair_merchantid = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

        getUserVerifyMobile.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(pair_client_key, pair_data, pair_mode, pair_merchantid, pair_time, pair_sign, pair_access_token));
        getUserVerifyMobile.loadObject(callback);
    }

    /**
     * Joins the request fields with "|" and encrypts them with the secret key,
     * URL-encoding the result when {@code encode} is set.
     */
    private String secureSignData(boolean encode) {
        // Example: session "s1" and phone "0900" give clientKey|s1|0900|ip|secretKey, five fields
        // rather than the seven used by the email and phone requests.
        String clientKey = SdkSession.getInstance().clientKey;
        String passcodeEncoded = sessionCode;
        String otpCodeDecoded = phone;
        String ip = AppUtils.getLocalIpAddress();
        String temp = clientKey + "|" + passcodeEncoded + "|" + otpCodeDecoded + "|" + ip + "|" + SdkSession.getInstance().secretKey;
        if (encode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, temp));
        }
        return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, temp);
    }

    /**
     * Returns the MD5 hex of clientKey|ciphertext|requestTime|ip|secretKey.
     */
    private String secureSignSignature(String sign) {
        String clientKey = SdkSession.getInstance().clientKey;
        String requestTime = this.requestTime;
        String ipAddress = AppUtils.getLocalIpAddress();

        return AppUtils.md5Hex(clientKey + "|" + sign + "|" + requestTime + "|" + ipAddress + "|" + SdkSession.getInstance().secretKey);
    }
}
