/*
 * Submits a phone-card top-up for coin to the billing service and handles the reply. The
 * constructor picks the billing base URL from the account service type and stores the card
 * details. pay() waits for a request time, then posts "card_addcoin" with an encrypted data field
 * and an MD5 sign built from the same card fields, and the reply goes to the shared callback. On
 * success, or on error code -1, a ZENID session raises its cached coin balance locally, while
 * other sessions refetch the pay total through CoinTotalLoader and notify the payment listener
 * before the activity finishes. setNonce only feeds log messages, so it has to be called before
 * pay() for them to carry the nonce.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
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

public class CardCoinPayment {

    private NativeActivityBase activity;
    private RequestTag apiClient;

    private String transactionId;
    private String cardType;
    private String cardNumber;
    private String cardValue;
    /**
     * Used only in the log messages built by the callback; it stays null, and is printed as
     * "null", unless setNonce is called.
     */
    private String nonce;
    /**
     * Assigned in pay()'s time callback before buildSign reads it, so the sign and the
     * request_time parameter carry the same value.
     */
    private String requestTime;

    public CardCoinPayment(NativeActivityBase activity, RequestTag apiClient,
                           String transactionId,
                           String cardType,
                           String cardNumber,
                           String cardValue) {
        // Writes the static ApplicationBase.baseUrl, which the whole process shares, so creating
        // this object changes the base URL seen by every later reader of that field.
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
    }

    /**
     * Listener for the single card_addcoin request; both callbacks start by dismissing the
     * activity's progress indicator.
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            // onError only has a message, so the fixed code -404 is shown with it.
            activity.showErrorToast(-404, error);
            EventTracker.logEvent("PAYMENT_CARD", "ERROR", error);
            activity.logSelectContent("57", "CARD-ADD-COIN-ERROR", "BILLING");
            VegaIDAccountObject a = SdkSession.getInstance().account;
            // The user is identified by mobile number when it is non-empty, otherwise by account
            // id; for example an empty mobile falls back to mId.
            String message = (a.mMobile != null && !a.mMobile.isEmpty() ? a.mMobile : a.mId) + " - " + nonce + " - " + transactionId + " - " + cardType;
            EventTracker.logEvent("THANH TOÁN SDK", "THẺ ĐIỆN THOẠI - SAU KHI GỌI API", message);
        }

        @Override
        public void onObjectResult(boolean isOk, ListItem result, final ApiResponse response) {
            activity.dismissProgress();
            VegaIDAccountObject a = SdkSession.getInstance().account;
            // This is built and logged before the branch on isOk, so every server reply is
            // recorded with its error code and message.
            String message = (a.mMobile != null && !a.mMobile.isEmpty() ? a.mMobile : a.mId) + " - " + nonce + " - " + transactionId + " - " + cardType + " - " + response.errorCode + " - " + response.message;
            EventTracker.logEvent("THANH TOÁN SDK", "THẺ ĐIỆN THOẠI - SAU KHI GỌI API", message);
            if (isOk) {
                activity.logSelectContent("58", "CARD-ADD-COIN-SUCCESS", "BILLING");
                EventTracker.logEvent("PAYMENT_CARD", "SUCCESS", response.message);
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                    // ZENID keeps the balance as a string in the session; it is parsed, raised by
                    // the returned amount divided by rechargeRate and written back. For example,
                    // balance "100" with data "20000" and rate 100 becomes "300.0", because the
                    // sum is a double.
                    double coin = Double.parseDouble(SdkSession.getInstance().coinBalance);
                    coin += Double.parseDouble(response.data) / SdkSession.getInstance().rechargeRate;
                    SdkSession.getInstance().coinBalance = "" + coin;
                    activity.finish();
                } else {
                    // Other account types ask the server for the new total; the listener is
                    // notified and the activity finished only inside this callback, once the total
                    // arrives.
                    CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {
                        @Override
                        public void onTotal(int total) {
                            SdkSession.getInstance().account.mTotal_Pay = total;
                            try {
                                if (SdkSession.getInstance().vegaidPaymentListener != null) {
                                    // The listener's message is read from the response's JSON
                                    // text; a JSONException here skips both the notification and
                                    // finish(), so the activity stays open.
                                    SdkSession.getInstance().vegaidPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                                }
                                activity.finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } else {
                activity.logSelectContent("57", "CARD-ADD-COIN-ERROR", "BILLING");
                EventTracker.logEvent("PAYMENT_CARD", "ERROR", response.message);
                // Error code -1 gets the same balance update as success, after it has already been
                // logged as an error.
                if (response.errorCode == -1) {
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        double coin = Double.parseDouble(SdkSession.getInstance().coinBalance);
                        coin += Double.parseDouble(response.data) / SdkSession.getInstance().rechargeRate;
                        SdkSession.getInstance().coinBalance = "" + coin;
                        activity.finish();
                    } else {
                        CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {
                            @Override
                            public void onTotal(int total) {
                                SdkSession.getInstance().account.mTotal_Pay = total;
                                try {
                                    if (SdkSession.getInstance().vegaidPaymentListener != null) {
                                        SdkSession.getInstance().vegaidPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                                    }
                                    if (activity != null) {
                                        activity.finish();
                                    } else {
                                        System.exit(0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                // This chain also runs after the -1 block, so a -1 reply additionally shows a
                // toast with the server message.
                if (response.errorCode == -102) { // error -102
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    // Both -102 and -103 set currentState to -102; they differ only in the message
                    // string shown.
                    activity.currentState = -102;

                } else if (response.errorCode == -103) {
                    // Token đã hết hạn
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));

                    activity.currentState = -102;

                } else {
                    try {
                        // Any other code shows the message field from the response's JSON form; if
                        // that text cannot be parsed, no toast appears.
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void pay() {
        // Sets the session-wide refresh type before the asynchronous time fetch starts.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // Everything that needs the request time runs inside this callback, so the request is sent
        // only after a time has been provided.
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String requestTime) {
                CardCoinPayment.this.requestTime = requestTime;
                ApiLoader httpApi = new ApiLoader("card_addcoin", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject jobject) {
                        return super.getItemClass(jobject);
                    }
                }, activity, apiClient);
                SdkSession instance = SdkSession.getInstance();
                StringPair clientKey = StringPair.of("client_key", instance.clientKey);
                StringPair requestTimePairPair = StringPair.of("request_time", requestTime);
                // data carries the URL-encoded cipher text, while the sign below is computed over
                // the same cipher text before URL encoding; buildData runs twice, and each run
                // reads the IP address again.
                StringPair dataPair = StringPair.of("data", buildData(true));
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair serverId = StringPair.of("ServerId", instance.serverId);
                StringPair ext = StringPair.of("ext_game", instance.extGame);
                StringPair roleId = StringPair.of("roleId", instance.roleId);
                StringPair roleName = StringPair.of("roleName", instance.roleName);
                StringPair partnerId = StringPair.of("PartnerId", instance.partnerId);
                StringPair refCode = StringPair.of("Refcode", instance.refCode);
                StringPair deviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));

                StringPair appId = StringPair.of("AppId", instance.appId);
                StringPair merchantId = StringPair.of("MerchanrId", instance.merchantId);
                StringPair mode = StringPair.of("mode", "client");
                // Caching is turned off for this payment call, and all pairs are passed in as one
                // parameter map.
                httpApi.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, requestTimePairPair, dataPair, sign, token, partnerId, refCode, deviceId, ext, mode, merchantId, serverId, roleId, roleName, appId));
                httpApi.loadObject(callback);
            }
        });
    }

    // Pipe-joined request fields, encrypted with the secret key; URL-encoded when isEnc is set
    private String buildData(boolean isEnc) {
        // The joined string holds client key, transaction id, card type, card number, new email,
        // IP and secret key, in that order; changing the order changes the cipher text and so also
        // the sign.
        SdkSession instance = SdkSession.getInstance();
        String clientKey = instance.clientKey;
        String request_id = transactionId;
        String tc_code = cardType;
        String card_code = cardNumber;
        String wonmail = instance.newEmail;
        String ip = AppUtils.getLocalIpAddress();
        String secretKey = instance.secretKey;
        // For example, key K, id T1, type VT and number 123 give
        // "K|T1|VT|123|<email>|<ip>|<secret>" before encryption.
        String str = clientKey + "|" + request_id + "|" + tc_code + "|" + card_code + "|" + wonmail + "|" + ip + "|" + secretKey;
        if (isEnc) {
            // URLEncoder.encode without a charset argument uses the platform's default encoding.
            return URLEncoder.encode(AppUtils.encryptTripleDes(instance.secretKey, str));
        }
        return AppUtils.encryptTripleDes(instance.secretKey, str);
    }

    // MD5 signature over the pipe-joined data, card value, IP and request time
    private String buildSign(String data) {
        // Unlike buildData, the third slot holds cardValue, and the request time comes from the
        // field set in pay(); calling this before that callback would sign a null time.
        SdkSession instance = SdkSession.getInstance();
        String clientKey = instance.clientKey;
        String mid = cardValue;
        String ip = AppUtils.getLocalIpAddress();
        String rt = requestTime;
        String secretKey = instance.secretKey;
        // The sign string is clientKey|data|cardValue|ip|requestTime|secretKey, hashed to hex by
        // md5Hex.
        String str = clientKey + "|" + data + "|" + mid + "|" + ip + "|" + rt + "|" + secretKey;
        return AppUtils.md5Hex(str);
    }
}
