/*
 * Confirms a MoMo wallet payment with the billing backend and updates local balances on success.
 * The caller sets the phone, order id, order info, key and amount, then calls submit. submit waits
 * for the server time, encrypts the MoMo fields into data and signs them with momoKey and the
 * time. The callback treats fromCache or errorCode -1 as success. It then adds the amount to the
 * session locally, without refetching, and closes the activity. Other codes show an error toast.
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
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class MomoRecharge2 {

    private RequestTag payRequest;

    private String momoPhone;

    private String momoOrderId;

    private String momoOrderInfo;

    /**
     * Used only in the sign, never in the encrypted data.
     */
    private String momoKey;

    private NativeActivityBase activity;

    /**
     * Not sent to the server. It is used only after success to adjust the locally held balances.
     */
    private int amount;



    public MomoRecharge2(NativeActivityBase activity) {
        // Writes the static, process-wide base URL, chosen by account service type.
        if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID){
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        }else{
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
    }

    public void setMomoPhone(String momoPhone) {
        this.momoPhone = momoPhone;
    }

    public void setMomoOrderId(String momoOrderId) {
        this.momoOrderId = momoOrderId;
    }

    public void setMomoOrderInfo(String momoOrderInfo) {
        this.momoOrderInfo = momoOrderInfo;
    }

    public void setMomoKey(String momoKey) {
        this.momoKey = momoKey;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Set in submit's time callback before buildSign reads it.
     */
    private String serverTime;

    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            // Transport failures are shown under code -404, and the activity remains open.
            activity.showErrorToast(-404, error);
        }

        @Override
        public void onObjectResult(boolean fromCache, ListItem object, ApiResponse response) {
            activity.dismissProgress();
            if (fromCache) {

                if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID){
                    // coinBalance must hold text that parseDouble accepts, or parseDouble throws.
                    // For example, coinBalance "100.0", amount 20000 and rechargeRate 1000 give
                    // 120.0, which is stored back as "120.0".
                    double balance = Double.parseDouble(SdkSession.getInstance().coinBalance) + amount/SdkSession.getInstance().rechargeRate;
                    SdkSession.getInstance().coinBalance = balance+"";
                }
                // The total is raised locally by the requested amount rather than re-read from the
                // server, unlike the card flow.
                SdkSession.getInstance().account.mTotal_Pay += amount;
                MomoRecharge2.this.activity.finish();
            } else {
                // errorCode -1 takes the same balance update and finish as success, so either
                // route counts the amount once.
                if (response.errorCode == -1) {

                    if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID){
                        double balance = Double.parseDouble(SdkSession.getInstance().coinBalance) + amount/SdkSession.getInstance().rechargeRate;
                        SdkSession.getInstance().coinBalance = balance + "";
                    }
                    SdkSession.getInstance().account.mTotal_Pay += amount;
                    MomoRecharge2.this.activity.finish();
                } else if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    // Both -102 and -103 set currentState to -102. Only the toast text differs.
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        // For other codes, the toast shows the reply's "message". If that key is
                        // missing, the error is only logged.
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        Log.e("exception", e.toString());
                    }
                }
            }
        }
    };

    public void submit() {
        // Sets the session's refresh-token type before the request is sent.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String value) {
                serverTime = value;
                // This resolver only defers to super, so it acts like the default one.
                ApiLoader apiLoader = new ApiLoader("RechargeMomoConfirm", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject item) {
                        return super.getItemClass(item);
                    }
                }, activity, payRequest);
                StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair requestTime = StringPair.of("request_time", serverTime);
                StringPair data = StringPair.of("data", buildData(true));
                StringPair AppId = StringPair.of("AppId", SdkSession.getInstance().appId);
                // The sign covers the ciphertext before URL-encoding, from a second buildData
                // call.
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair MerchanrId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                // This sends fewer parameters than the card flow: no mode, device or role fields.
                // Caching is off and the page index is 1.
                apiLoader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, AppId, MerchanrId, requestTime, data, sign, access_token));
                apiLoader.loadObject(callback);

            }
        });
    }


    // Pipe-joined MoMo fields, encrypted with the secret key
    private String buildData(boolean urlEncode) {
        // The fields are joined as clientKey|phone|orderId|orderInfo|ip|secretKey and then Triple
        // DES encrypted. The amount is not included.
        String raw = SdkSession.getInstance().clientKey
                + "|" + momoPhone
                + "|" + momoOrderId
                + "|" + this.momoOrderInfo
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + SdkSession.getInstance().secretKey;
        return urlEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw);
    }

    private String buildSign(String cardData) {
        // The hash input is clientKey|ciphertext|momoKey|ip|serverTime|secretKey, so serverTime
        // must already be set.
        return AppUtils.md5Hex(SdkSession.getInstance().clientKey
                + "|" + cardData
                + "|" + momoKey
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + serverTime
                + "|" + SdkSession.getInstance().secretKey);
    }
}
