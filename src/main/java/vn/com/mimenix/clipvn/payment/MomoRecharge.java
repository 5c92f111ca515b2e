/*
 * Confirms a MoMo recharge under the "RechargeMomoConfirm" action and credits the session locally
 * on success. Setters supply the order id, phone, name, secret and amount before submit() is
 * called. submit() fetches a request time, encrypts the order id, phone and name into data, signs
 * with the MoMo secret, and sends a short parameter set. The built-in callback treats success and
 * error code -1 alike: it adds the set amount to the pay total and, for ZENID, amount divided by
 * rechargeRate to the coin balance, then finishes the activity. Token codes and other errors show
 * toasts instead.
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
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class MomoRecharge {

    private NativeActivityBase activity;
    private RequestTag requestCaller;

    private String requestTime;
    private String orderId;
    private String momoPhone;
    private String momoName;
    private String momoSecret;
    /**
     * Used only by the callback to update balances. It is in neither data nor sign, so the request
     * itself never carries it; if it is never set, the credit is 0.
     */
    private int amount;

    /**
     * Both onError and onObjectResult dismiss progress first. Unlike the card flow, no events are
     * logged and no payment listener is notified.
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String errorMsg) {
            activity.dismissProgress();
            activity.showErrorToast(-404, errorMsg);
        }

        @Override
        public void onObjectResult(boolean success, ListItem objects, ApiResponse metadata) {
            activity.dismissProgress();

            if (success) {
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                    double zen = Double.parseDouble(SdkSession.getInstance().coinBalance);
                    // For example, amount 20000 with a rate of 100 adds 200 to the coin balance,
                    // while the pay total below receives the full 20000.
                    zen += amount / SdkSession.getInstance().rechargeRate;
                    SdkSession.getInstance().coinBalance = zen + "";
                }

                // The pay total is raised by the raw amount, not the rate-converted value that the
                // card flow adds.
                SdkSession.getInstance().account.mTotal_Pay += amount;
                activity.finish();
            } else if (metadata.errorCode == -1) {
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                    double zen = Double.parseDouble(SdkSession.getInstance().coinBalance);
                    zen += amount / SdkSession.getInstance().rechargeRate;
                    SdkSession.getInstance().coinBalance = zen + "";
                }

                SdkSession.getInstance().account.mTotal_Pay += amount;
                activity.finish();
            } else if (metadata.errorCode == -102) {
                activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                activity.currentState = -102;
            } else if (metadata.errorCode == -103) {
                activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                activity.currentState = -102;
            } else {
                // If the response text is not JSON with a "message" key, the JSONException is
                // logged and no toast is shown.
                try {
                    activity.showErrorToast(metadata.errorCode, new JSONObject(metadata.toString()).getString("message"));
                } catch (JSONException e) {
                    Log.e("exception", e.toString());
                }
            }
        }
    };

    /**
     * Overwrites the static ApplicationBase.baseUrl with the billing URL for the session's account
     * type, as the other payment classes do.
     */
    public MomoRecharge(NativeActivityBase activity) {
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

    public void setMomoPhone(String momoPhone) {
        this.momoPhone = momoPhone;
    }

    public void setMomoName(String momoName) {
        this.momoName = momoName;
    }

    public void setMomoSecret(String momoSecret) {
        this.momoSecret = momoSecret;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void submit() {
        AppUrlHelper.provideTime(this.activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                requestTime = result;
                // This resolver only delegates to the base ResponseTypeResolver's default.
                ResponseTypeResolver resolver = new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject jsonObject) {
                        return super.getItemClass(jsonObject);
                    }
                };
                ApiLoader loader = new ApiLoader("RechargeMomoConfirm", resolver, activity, requestCaller);
                // Only six parameters are sent. data carries the encrypted order, phone and name,
                // and sign is computed over the unencoded ciphertext from a second buildData call.
                loader.setCacheEnabled(false)
                        .setPageIndex(1)
                        .setParams(RequestManager.toMap(
                                StringPair.of("client_key", SdkSession.clientKey),
                                StringPair.of("AppId", SdkSession.getInstance().appId),
                                StringPair.of("request_time", requestTime),
                                StringPair.of("data", buildData(true)),
                                StringPair.of("sign", buildSign(buildData(false))),
                                StringPair.of("access_token", AppPrefs.getAccessToken(activity))));
                loader.loadObject(callback);
            }
        });
    }

    // Pipe-joined order fields, encrypted with the secret key
    private String buildData(boolean urlEncode) {
        // Fields in order: client key, order id, MoMo phone, MoMo name, local IP, secret key. Any
        // field that was never set is joined as "null".
        String beforeEncrypt = SdkSession.clientKey + "|" + orderId + "|" + momoPhone + "|" + momoName + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        String result = urlEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, beforeEncrypt)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, beforeEncrypt);
        return result;
    }

    // Hash over the encrypted payload and request fields
    private String buildSign(String serialized) {
        // The MoMo secret appears only inside this hashed sign, never in data or any plain
        // parameter. Its neighbours in order are client key, raw ciphertext, local IP, request
        // time and secret key.
        String result = SdkSession.clientKey + "|" + serialized + "|" + momoSecret + "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(result);
    }
}
