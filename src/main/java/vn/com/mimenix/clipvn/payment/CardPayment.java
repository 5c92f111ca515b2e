/*
 * Submits a prepaid card top-up to the billing API under the "card_addcoin" action and applies the
 * result to the shared SdkSession. The constructor picks the billing base URL from the account
 * service type and stores the card fields. submit() first fetches a request time, then builds an
 * encrypted data field and an MD5 sign that both depend on it, and posts them. The callback
 * dismisses progress and logs an event. On success or error code -1 it adds the credited value to
 * the session's pay total (and to the coin balance for ZENID), notifies the payment listener and
 * finishes the activity; other codes show an error toast.
 */
package vn.com.mimenix.clipvn.payment;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class CardPayment {

    /**
     * Set only inside the time callback in submit(), and read by buildSign. A sign built before
     * that callback would contain the text "null" in this position.
     */
    private String requestTime;
    private String cardCode;
    private String cardSerial;
    private String telco;
    /**
     * Card face value, used only in the sign. buildData never includes it, so it never goes into
     * the encrypted payload.
     */
    private String cardAmount;

    private NativeActivityBase activity;
    private RequestTag requestCaller;

    /**
     * Handles the card_addcoin response. Both onError and onObjectResult dismiss the progress
     * indicator before doing anything else.
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String errorMsg) {
            activity.dismissProgress();
            activity.showErrorToast(-404, errorMsg);

            EventTracker.logEvent("PAYMENT_CARD", "ERROR", errorMsg);
        }

        @Override
        public void onObjectResult(boolean success, ListItem objects, ApiResponse metadata) {
            activity.dismissProgress();

            if (success) {

                EventTracker.logEvent("PAYMENT_CARD", "SUCCESS", metadata.message);

                // metadata.data is parsed as an integer and divided by rechargeRate. For example,
                // data "50000" with a rate of 100 adds 500 to the pay total. A non-numeric data
                // value throws NumberFormatException here, before the listener or finish() are
                // reached.
                SdkSession.getInstance().account.mTotal_Pay += Integer.parseInt(metadata.data) / SdkSession.getInstance().rechargeRate;

                // For ZENID accounts the coin balance is stored as a string. It is parsed, raised
                // by the same data/rate amount in double arithmetic and written back; for example,
                // "10.0" plus 50000/100 becomes "510.0".
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                    double zen = Double.parseDouble(SdkSession.getInstance().coinBalance);
                    zen += Double.parseDouble(metadata.data) / SdkSession.getInstance().rechargeRate;
                    SdkSession.getInstance().coinBalance = zen + "";

                    Log.e("zen amount", zen + "");
                }

                try {
                    // The listener receives code 0, the message re-read from metadata.toString()
                    // as JSON, the CARD method and the updated pay total. A JSONException only
                    // prints the stack trace, and the activity still finishes afterwards.
                    if (SdkSession.getInstance().vegaidPaymentListener != null) {
                        SdkSession.getInstance().vegaidPaymentListener.onPayment(0, new JSONObject(metadata.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.finish();
            } else {
                EventTracker.logEvent("PAYMENT_CARD", "ERROR", metadata.message);

                // Error code -1 takes exactly the success path: the same pay total, coin balance
                // and listener updates run and the activity finishes. The only difference is that
                // the logged event says ERROR.
                if (metadata.errorCode == -1) {
                    SdkSession.getInstance().account.mTotal_Pay += Integer.parseInt(metadata.data) / SdkSession.getInstance().rechargeRate;

                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        double zen = Double.parseDouble(SdkSession.getInstance().coinBalance);
                        zen += Double.parseDouble(metadata.data) / SdkSession.getInstance().rechargeRate;
                        SdkSession.getInstance().coinBalance = zen + "";

                        Log.e("zen amount", zen + "");
                    }

                    try {
                        if (SdkSession.getInstance().vegaidPaymentListener != null) {
                            SdkSession.getInstance().vegaidPaymentListener.onPayment(0, new JSONObject(metadata.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    activity.finish();
                } else if (metadata.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (metadata.errorCode == -103) {
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    // Any other code shows the server's message. If metadata.toString() is not
                    // JSON with a "message" key, no toast appears and only a stack trace is
                    // printed.
                    try {
                        activity.showErrorToast(metadata.errorCode, new JSONObject(metadata.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Writes the shared static ApplicationBase.baseUrl, choosing the ZENID or VegaID billing URL
     * from the session's account service type. The value stays in place after this object is
     * finished with.
     */
    public CardPayment(NativeActivityBase activity,
                       RequestTag callerId,
                       String cardCode,
                       String cardSerial,
                       String telco,
                       String amount) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
        this.requestCaller = callerId;

        this.cardCode = cardCode;
        this.cardSerial = cardSerial;
        this.telco = telco;
        this.cardAmount = amount;
    }

    public void submit() {
        // Marks the session's refresh-token type for this card flow before any network call
        // starts.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // The request is assembled only inside this callback, because both the request_time
        // parameter and the sign need the returned time.
        AppUrlHelper.provideTime(this.activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                requestTime = result;
                // This resolver only delegates to the base ResponseTypeResolver, so it behaves
                // like the base class.
                ResponseTypeResolver resolver = new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject jsonObject) {
                        return super.getItemClass(jsonObject);
                    }
                };
                ApiLoader loader = new ApiLoader("card_addcoin", resolver, activity, requestCaller);
                // data is sent URL-encoded, while the sign is computed over the unencoded
                // ciphertext, so buildData runs twice with the same inputs.
                loader.setCacheEnabled(false)
                        .setPageIndex(1)
                        .setParams(RequestManager.toMap(
                                StringPair.of("client_key", SdkSession.clientKey), StringPair.of("request_time", requestTime),
                                StringPair.of("data", buildData(true)), StringPair.of("sign", buildSign(buildData(false))),
                                StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
                                StringPair.of("PartnerId", SdkSession.getInstance().partnerId),
                                StringPair.of("Refcode", SdkSession.getInstance().refCode),
                                StringPair.of("DeviceId", AppUtils.getDeviceId(activity)),
                                StringPair.of("ext_game", SdkSession.getInstance().extGame),
                                StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
                                StringPair.of("ServerId",  SdkSession.getInstance().serverId),
                                StringPair.of("roleId", SdkSession.getInstance().roleId),
                                StringPair.of("roleName",  SdkSession.getInstance().roleName),
                                StringPair.of("AppId", SdkSession.getInstance().appId)));
                loader.loadObject(callback);
            }
        });
    }

    // Pipe-joined card fields, encrypted with the secret key
    private String buildData(boolean urlEncode) {
        // Fields in order: client key, card code, serial, telco, session email, local IP, secret
        // key. None of the values is escaped, so a "|" inside one would produce an extra field.
        String beforeEncrypt = SdkSession.clientKey + "|" + cardCode + "|" + cardSerial + "|" + telco + "|" + SdkSession.getInstance().newEmail + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        // URLEncoder.encode(String) without a charset uses the platform's default encoding.
        String result = urlEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, beforeEncrypt)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, beforeEncrypt);
        return result;
    }

    // Hash over the encrypted payload and request fields
    private String buildSign(String serialized) {
        // Fields in order: client key, raw ciphertext, card amount, local IP, request time, secret
        // key. getLocalIpAddress is called here separately from buildData, so the two calls read
        // the address at different moments.
        String result = SdkSession.clientKey + "|" + serialized + "|" + cardAmount + "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(result);
    }
}
