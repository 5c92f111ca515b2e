/*
 * Buys a package with a phone card through the billing "card_addpackage" call and handles the
 * outcome. As in the coin flow, the constructor picks the billing base URL by account service
 * type, and pay() waits for a request time before sending an encrypted data field and an MD5 sign;
 * here the nonce, given at construction, goes into the sign. On success or error code -1 the pay
 * total is refetched and the payment listener notified before the activity closes. Codes -51 and
 * -54 start a PaymentRequest in the Clip app and show an error elsewhere. The parameters sent
 * differ between VEGAID and other account types.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.analytic.AnalyticsTracker;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class CardPackagePayment {

    private NativeActivityBase activity;
    private RequestTag apiClient;

    private String transactionId;
    private String cardType;
    private String cardNumber;
    private String cardValue;
    private String requestTime;
    /**
     * Given at construction and used only in buildSign, in the slot the coin flow fills with the
     * card value.
     */
    private String nonce;

    public CardPackagePayment(NativeActivityBase activity, RequestTag apiClient,
                              String transactionId,
                              String cardType,
                              String cardNumber,
                              String cardValue,
                              String nonce) {
        // Overwrites the process-wide static base URL, the same way the coin payment does.
        if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID){
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        }else{
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }

        this.activity = activity;
        this.apiClient = apiClient;
        this.transactionId = transactionId;
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.cardValue = cardValue;
        this.nonce = nonce;
    }

    /**
     * Listener for the one card_addpackage request; both callbacks first dismiss the progress
     * indicator and track an event with user id, card value, card type, code and message joined by
     * underscores.
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            activity.logSelectContent("55", "PACKAGE-CARD-ERROR", "BILLING");
            VegaIDAccountObject a = SdkSession.getInstance().account;
            // onError has no server code, so -404 is written into the tracked text; for example id
            // 42, value 50000, type VT and error "timeout" give "42_50000_VT_-404_timeout".
            String message = a.mId + "_" + cardValue + "_" + cardType + "_-404_" + error;

            AnalyticsTracker t = AnalyticsTracker.getInstance(SdkSession.getInstance().activity);
            t.trackEvent("OTT payment", "Thẻ điện thoại - Sau khi gọi API", message, 1003);
        }

        @Override
        public void onObjectResult(boolean isOk, ListItem result, final ApiResponse response) {
            activity.dismissProgress();
            VegaIDAccountObject a = SdkSession.getInstance().account;
            String message = a.mId + "_" + cardValue + "_" + cardType + "_" + response.errorCode + "_" + response.message;
            AnalyticsTracker t = AnalyticsTracker.getInstance(SdkSession.getInstance().activity);
            t.trackEvent("OTT payment", "Thẻ điện thoại - Sau khi gọi API", message, 1003);
            if (isOk) {
                activity.logSelectContent("56", "PACKAGE-CARD-SUCCESS", "BILLING");
                // The purchase event is keyed by the request time stored in pay() and by the
                // transaction id.
                VegaIdSdkHelper.logPurchaseEvent("inapp://?action=card_addpackage", requestTime, transactionId);

                // The listener gets code 0 and the refetched total only after CoinTotalLoader
                // responds, and finish() runs in the same callback.
                CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {
                    @Override
                    public void onTotal(int total) {
                        SdkSession.getInstance().account.mTotal_Pay = total;
                        try {
                            if (SdkSession.getInstance().vegaidPaymentListener != null) {
                                SdkSession.getInstance().vegaidPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                            }
                            activity.finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // -51 and -54 share one branch; outside the Clip app the toast always uses code
                // -51, even for a -54 reply.
                if (response.errorCode == -51 || response.errorCode == -54) {
                    // In the Clip app the payment is handed over to a payment request instead
                    if (DeviceUtils.isClipApp(activity)) {
                        // A fresh request time is fetched for the payment request instead of
                        // reusing the one from pay().
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                PaymentRequest paymentRequest = new PaymentRequest(activity);
                                paymentRequest.setGameCode(SdkSession.getInstance().account.mName);
                                // The amount is the returned data parsed as an int and divided by
                                // rechargeRate; non-numeric data throws NumberFormatException
                                // here.
                                paymentRequest.setAmount("" + Integer.parseInt(response.data) / SdkSession.getInstance().rechargeRate);
                                paymentRequest.setPaymentType(7);
                                paymentRequest.setRequestTime(requestTime);
                                paymentRequest.fetchSalt();
                            }
                        });
                    } else {
                        activity.showErrorToast(-51, response.message);
                    }
                } else if (response.errorCode == -1) {
                    // -1 is logged with the success label and follows the success path, but -1 is
                    // passed to the listener instead of 0.
                    activity.logSelectContent("56", "PACKAGE-CARD-SUCCESS", "BILLING");
                    CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {
                        @Override
                        public void onTotal(int total) {
                            SdkSession.getInstance().account.mTotal_Pay = total;
                            try {
                                if (SdkSession.getInstance().vegaidPaymentListener != null) {
                                    SdkSession.getInstance().vegaidPaymentListener.onPayment(-1, new JSONObject(response.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                                }
                                activity.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (response.errorCode == -102) {
                    activity.logSelectContent("55", "PACKAGE-CARD-ERROR", "BILLING");
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    // -102 and -103 both leave currentState at -102; they differ only in the
                    // message shown.
                    activity.currentState = -102;

                } else {
                    activity.logSelectContent("55", "PACKAGE-CARD-ERROR", "BILLING");
                    if (response.errorCode == -103) {
                        activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));

                        activity.currentState = -102;
                    } else {
                        // Any other code shows the message field from the response's JSON text; a
                        // parse failure shows nothing.
                        try {
                            activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    public void pay() {
        // Set on the session before the asynchronous time fetch, as in the coin flow.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String requestTime) {
                // Stored before buildSign runs below, because buildSign reads this field rather
                // than the callback parameter.
                CardPackagePayment.this.requestTime = requestTime;
                ApiLoader httpApi = new ApiLoader("card_addpackage", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject jobject) {
                        return super.getItemClass(jobject);
                    }
                }, activity, apiClient);
                SdkSession instance = SdkSession.getInstance();
                StringPair clientKey = StringPair.of("client_key", instance.clientKey);
                StringPair requestTimePair = StringPair.of("request_time", requestTime);
                StringPair dataPair = StringPair.of("data", buildData(true));
                // The sign covers the cipher text before URL encoding, while the data parameter
                // carries the encoded form.
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair roleId = StringPair.of("roleId", instance.roleId);
                StringPair roleName = StringPair.of("roleName", instance.roleName);
                StringPair partnerId = StringPair.of("PartnerId", instance.partnerId);
                StringPair refCode = StringPair.of("Refcode", instance.refCode);
                StringPair deviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair mode = StringPair.of("mode", "client");
                StringPair ext = StringPair.of("ext_game", instance.extGame);
                StringPair merchantId = StringPair.of("MerchanrId", instance.merchantId);
                // Only non-VEGAID accounts send ServerId, AppId and ext_game, while VEGAID
                // accounts send mode=client instead; all other pairs are common to both maps.
                if (instance.accountServiceType != VegaIdSdkHelper.AccountServiceType.VEGAID) {
                    StringPair serverId = StringPair.of("ServerId", instance.serverId);
                    StringPair appId = StringPair.of("AppId", instance.appId);
                    httpApi.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, requestTimePair, ext, dataPair, sign, token, partnerId, refCode, deviceId, merchantId, serverId, roleId, roleName, appId));
                } else {
                    httpApi.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, requestTimePair, dataPair, sign, token, partnerId, refCode, deviceId, merchantId, mode, roleId, roleName));
                }
                httpApi.loadObject(callback);
            }
        });
    }

    // Pipe-joined request fields, encrypted with the secret key; URL-encoded when isEnc is set
    private String buildData(boolean isEnc) {
        // Eleven fields are joined by pipes: client key, email, birthday, full name, transaction
        // id, card type, card number, cardValue in the card_serial slot, the transaction id again
        // as note, IP and secret key.
        SdkSession instance = SdkSession.getInstance();
        String clientKey = instance.clientKey;
        String mid = instance.email;
        String won_dob = instance.birthday;
        String won_fullname = instance.fullName;
        String request_id = transactionId;
        String tc_code = cardType;
        String card_code = cardNumber;
        String card_serial = cardValue;
        String note = transactionId;
        String ip = AppUtils.getLocalIpAddress();
        String secretKey = instance.secretKey;
        String str = clientKey + "|" + mid + "|" + won_dob + "|" + won_fullname + "|" + request_id + "|" + tc_code + "|" + card_code + "|" + card_serial + "|" + note + "|" + ip + "|" + secretKey;
        if (isEnc) {
            // URLEncoder.encode without a charset argument uses the platform's default encoding.
            return URLEncoder.encode(AppUtils.encryptTripleDes(instance.secretKey, str));
        }

        return AppUtils.encryptTripleDes(instance.secretKey, str);
    }

    // MD5 signature over the pipe-joined data, nonce, IP and request time
    private String buildSign(String data) {
        // Same layout as the coin sign, but the nonce fills the third slot:
        // clientKey|data|nonce|ip|requestTime|secretKey. A null nonce would be joined as the text
        // "null".
        SdkSession instance = SdkSession.getInstance();
        String clientKey = instance.clientKey;
        String mid = nonce;
        // The IP is read again here rather than passed in, so a changed address between calls
        // would give different values in data and sign.
        String ip = AppUtils.getLocalIpAddress();
        String rt = requestTime;
        String secretKey = instance.secretKey;
        String str = clientKey + "|" + data + "|" + mid + "|" + ip + "|" + rt + "|" + secretKey;
        return AppUtils.md5Hex(str);
    }

}
