/*
 * Confirms a Google Play in-app purchase with the billing backend. The caller sets the purchase
 * data, signature, order fields and a response listener, then calls submit. submit waits for the
 * server time, then builds an encrypted data field from the order id and key, plus an MD5 sign
 * that also covers the order token. Both go out with the raw purchase data and signature. All
 * reply handling is left to the listener the caller supplies.
 */
package vn.com.mimenix.clipvn.payment;

import android.content.Context;

import java.net.URLEncoder;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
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

public class GooglePlayRecharge {

    private Context context;
    private String purchaseData;
    private String purchaseSignature;
    private String orderId;
    private String orderKey;
    private String orderToken;
    private RequestTag payRequest;
    private ObjectLoadListener responseListener;

    public GooglePlayRecharge(Context context) {


        // Writes the static base URL for the whole process: the ZenId billing URL for ZENID
        // accounts, otherwise the VegaId one.
        if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID){
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        }else{
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.context = context;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public void setPurchaseSignature(String purchaseSignature) {
        this.purchaseSignature = purchaseSignature;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    /**
     * This listener is passed straight to loadObject, so it should be set before submit.
     */
    public void setResponseListener(ObjectLoadListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Filled by submit's time callback and read by buildSign.
     */
    private String serverTime;

    public void submit() {
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        AppUrlHelper.provideTime(context, new OnTimeListener() {
            @Override
            public void onResult(String value) {
                serverTime = value;
                // Called only after provideTime delivers the time, so serverTime is set before the
                // sign is built.
                ApiLoader apiLoader = new ApiLoader("rechargegoogleplayconfirm", new ResponseTypeResolver(), context, payRequest);

                // The purchase data and signature are sent as given, outside the encrypted data
                // field.
                StringPair inAppPurchaseData = StringPair.of("inapp_purchase_data", purchaseData);
                StringPair inAppDataSignature = StringPair.of("inapp_data_signature", purchaseSignature);
                StringPair requestTime = StringPair.of("request_time", serverTime);
                StringPair data = StringPair.of("data", buildData(true));
                // The sign is taken over the ciphertext before URL-encoding, produced by a second
                // buildData call.
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));

                StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);

                StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(context));

                StringPair PartnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);

                StringPair MerchanrId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

                StringPair ext_game = StringPair.of("ext_game", SdkSession.getInstance().extGame);

                StringPair mode = StringPair.of("mode", "client");

                // Caching is off and the page index is fixed at 1, and the reply goes straight to
                // responseListener.
                apiLoader.setParams(RequestManager.toMap(inAppPurchaseData, inAppDataSignature, MerchanrId, ext_game, requestTime, data, sign, clientKey, mode, access_token, PartnerId))
                        .setCacheEnabled(false).setPageIndex(1).loadObject(responseListener);
            }
        });
    }

    // Pipe-joined order fields, encrypted with the secret key
    private String buildData(boolean urlEncode) {
        // The order is clientKey|orderId|orderKey|ip|secretKey. The one-argument URLEncoder.encode
        // uses the default charset.
        String raw = SdkSession.getInstance().clientKey
                + "|" + orderId
                + "|" + orderKey
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + SdkSession.getInstance().secretKey;
        return urlEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw);
    }

    private String buildSign(String orderData) {
        // The hash covers clientKey|ciphertext|orderToken|ip|serverTime|secretKey. orderToken
        // appears only here, not in the encrypted data.
        return AppUtils.md5Hex(SdkSession.getInstance().clientKey
                + "|" + orderData
                + "|" + orderToken
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + serverTime
                + "|" + SdkSession.getInstance().secretKey);
    }
}
