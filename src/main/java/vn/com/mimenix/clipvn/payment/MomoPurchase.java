/*
 * Starts a MoMo purchase through the billing API under the "MomoPurchaseInit" action. The
 * constructor sets the shared billing base URL by account type. The caller then sets the order id,
 * MoMo name and callback, all of which must be in place before the time callback in submit() runs,
 * because buildData and buildSign read them there. submit() fetches a request time, then sends an
 * encrypted data field covering the order id and the session email, plus an MD5 sign that includes
 * the MoMo name. The response goes straight to the caller's listener.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class MomoPurchase {

    private NativeActivityBase activity;
    private RequestTag requestCaller;

    private String requestTime;

    private String orderId;
    private String momoName;
    /**
     * Supplied only through setCallback. There is no built-in handler here, so progress, toasts
     * and balance updates for this request are entirely up to the caller.
     */
    private ObjectLoadListener callback;

    /**
     * Also overwrites the static ApplicationBase.baseUrl with the ZENID or VegaID billing URL, and
     * that value stays after this object is done.
     */
    public MomoPurchase(NativeActivityBase activity) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setMomoName(String momoName) {
        this.momoName = momoName;
    }

    public void setCallback(ObjectLoadListener callback) {
        this.callback = callback;
    }

    public void submit() {
        AppUrlHelper.provideTime(this.activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                requestTime = result;
                // No resolver is given, so this code chooses no item class for the response.
                ResponseTypeResolver resolver = null;
                ApiLoader loader = new ApiLoader("MomoPurchaseInit", resolver, activity, requestCaller);
                // data is URL-encoded for sending, while sign hashes the raw ciphertext. This
                // request also sends the session email as "player", alongside the role, partner,
                // device and app fields.
                loader.setCacheEnabled(false)
                        .setPageIndex(1)
                        .setParams(RequestManager.toMap(StringPair.of("data", buildData(true)),
                                StringPair.of("ServerId", SdkSession.getInstance().serverId),
                                StringPair.of("sign", buildSign(buildData(false))),
                                StringPair.of("client_key", SdkSession.clientKey),
                                StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
                                StringPair.of("Refcode", SdkSession.getInstance().refCode),
                                StringPair.of("request_time", requestTime),
                                StringPair.of("roleId", SdkSession.getInstance().roleId),
                                StringPair.of("roleName",  SdkSession.getInstance().roleName),
                                StringPair.of("player", SdkSession.getInstance().newEmail),
                                StringPair.of("PartnerId", SdkSession.getInstance().partnerId),
                                StringPair.of("DeviceId", AppUtils.getDeviceId(activity)),
                                StringPair.of("AppId", SdkSession.getInstance().appId),
                                StringPair.of("MerchanrId", SdkSession.getInstance().merchantId)))
                        .loadObject(callback);
            }
        });
    }

    // Pipe-joined order fields, encrypted with the secret key
    private String buildData(boolean urlEncode) {
        // Fields in order: client key, order id, session email, local IP, secret key. An unset
        // order id is concatenated as the text "null".
        String beforeEncrypt = SdkSession.clientKey + "|" + orderId + "|" + SdkSession.getInstance().newEmail + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        String result = urlEncode ?
                URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, beforeEncrypt)) :
                AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, beforeEncrypt);
        return result;
    }

    // Hash over the encrypted payload and request fields
    private String buildSign(String serialized) {
        // The MoMo name is the only caller-set field in the sign, and it is not inside the
        // encrypted data. It therefore has to be set before the time callback builds the request.
        String result = SdkSession.clientKey + "|" + serialized + "|" + momoName + "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(result);
    }
}
