/*
 * Starts an ATM top-up of coins by sending the amount, session identity and a signature to the
 * "atm_addcoin" billing endpoint, then opens the payment page the server returns. The constructor
 * points the static ApplicationBase.baseUrl at one of two billing servers, so the change is not
 * limited to this instance. setAmount and setOrderId must be called before startPayment, because
 * buildDataParam reads amount and buildSign reads orderId. startPayment first waits for the server
 * time, then builds the encrypted data and its MD5 signature, and sends them through an ApiLoader.
 * The result is handled by callback, which logs a tracking event and either opens the web view or
 * shows an error toast.
 */
package vn.com.mimenix.clipvn.payment;

import android.os.Bundle;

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
import vn.com.mimenix.clipvn.screen.PaymentWebViewFragment;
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

/**
 * ho tro thanh toan bang the ATM
 */
public class AtmCoinPayment {
    private NativeActivityBase activity;
    /**
     * Passed unchanged to the ApiLoader as its request tag.
     */
    private RequestTag requestSender;
    private String amount;
    /**
     * Server time from AppUrlHelper.provideTime, sent as request_time and also hashed into the
     * signature, so it must be set before buildSign runs.
     */
    private String requestTime;
    /**
     * Goes only into the signature, not into the encrypted data.
     */
    private String orderId;

    /**
     * khoi tao
     */
    public AtmCoinPayment(NativeActivityBase activity) {
        // chon dia chi server thanh toan theo loai tai khoan
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            // Must run before startPayment creates its ApiLoader, so the request goes to the
            // billing server for the current account service type.
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
    }

    /**
     * thiet lap so tien
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * thiet lap ma don hang
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * bat dau thanh toan
     */
    public void startPayment() {
        // Records in the session which flow is running before any request is sent.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // lay thoi gian tu server
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Everything below runs only after the server time arrives, so a failed time
                // lookup means no payment request is sent.
                requestTime = result;
                // tao ApiLoader de gui request len server
                ApiLoader loader = new ApiLoader("atm_addcoin", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject obj) {

                        return super.getItemClass(obj);
                    }

                }, activity, requestSender);

                // khoi tao cac tham so
                StringPair st1 = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair st2 = StringPair.of("request_time", requestTime);
                StringPair st3 = StringPair.of("data", buildDataParam(true));
                // The signature hashes the raw ciphertext, while the "data" parameter carries the
                // URL-encoded form, so each call to buildDataParam encrypts the same plaintext
                // again.
                StringPair st4 = StringPair.of("sign", buildSign(buildDataParam(false)));
                StringPair st5 = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair st6 = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                StringPair st7 = StringPair.of("ext_game", SdkSession.getInstance().extGame);
                StringPair st8 = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair st9 = StringPair.of("roleName", SdkSession.getInstance().roleName);
                StringPair st10 = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair st11 = StringPair.of("Refcode", SdkSession.getInstance().refCode);
                StringPair st12 = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair st13 = StringPair.of("AppId", SdkSession.getInstance().appId);
                StringPair st14 = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                StringPair st15 = StringPair.of("mode", "client");

                // set cac tham so
                loader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(st1, st15, st2, st3, st4, st5, st10, st11, st12, st14, st7, st6, st8, st9, st13));
                // goi api
                loader.loadObject(callback);
            }
        });
    }

    /**
     * tao param
     */
    private String buildDataParam(boolean isEncode) {
        // tao param
        String param = SdkSession.getInstance().clientKey + "|" + amount + "|" + SdkSession.getInstance().newEmail + "|" +
                AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, param)) :
                AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, param);
    }

    /**
     * create param sign
     */
    private String buildSign(String data) {
        // The MD5 input is clientKey|data|orderId|localIp|requestTime|secretKey; a null orderId
        // becomes the text "null" in the hash.
        String param = SdkSession.getInstance().clientKey + "|" + data + "|" + orderId + "|" +
                AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(param);
    }

    /**
     * xu ly goi api
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String message) {
            activity.dismissProgress();
            // The toast uses the code -404 for every transport error; the tracked label uses 404.
            activity.showErrorToast(-404, message);
            // tracking data
            VegaIDAccountObject sdkIDAccountObject = SdkSession.getInstance().account;
            // Uses the mobile number when it is non-empty, otherwise the account id, for example
            // "0901234567 - 404 - timeout".
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", (sdkIDAccountObject.mMobile != null && !sdkIDAccountObject.mMobile.isEmpty() ? sdkIDAccountObject.mMobile : sdkIDAccountObject.mId) + " - " + 404 + " - " + message);
        }

        @Override
        public void onObjectResult(boolean canLoadMore, ListItem item, final ApiResponse response) {
            activity.dismissProgress();
            // tracking data
            VegaIDAccountObject sdkIDAccountObject = SdkSession.getInstance().account;
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", (sdkIDAccountObject.mMobile != null && !sdkIDAccountObject.mMobile.isEmpty() ? sdkIDAccountObject.mMobile : sdkIDAccountObject.mId) + " - " + response.errorCode + " - " + response.message);

            // canLoadMore counts as success here; response.data carries the payment URL, handed on
            // with the method and amount in the bundle.
            if (canLoadMore) {
                Bundle data = new Bundle();
                data.putString("url payment", response.data);
                data.putString("phương thức thanh toán qua webview", VegaIdSdkHelper.PaymentMethod.ATM.toString());
                data.putString("amount", amount);
                activity.openHomeFragment(new PaymentWebViewFragment(), data);
            } else if (response.errorCode == -102) {
                activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                // Both the -102 and the -103 branches set currentState to -102.
                activity.currentState = -102;
            } else if (response.errorCode == -103) {
                activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                activity.currentState = -102;
            } else {
                try {
                    // Reads "message" from the response's string form; if that is not JSON or has
                    // no "message", the exception is only printed and no toast appears.
                    final JSONObject obj = new JSONObject(response.toString());
                    activity.showErrorToast(response.errorCode, obj.getString("message"));
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onComplete() {
            // Logs the "before calling API" tracker action once the load completes, keyed by
            // mobile or id like the other events.
            super.onComplete();
            VegaIDAccountObject sdkIDAccountObject = SdkSession.getInstance().account;
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG ATM - TRƯỚC KHI GỌI API", sdkIDAccountObject.mMobile != null && !sdkIDAccountObject.mMobile.isEmpty() ? sdkIDAccountObject.mMobile : sdkIDAccountObject.mId);
        }
    };

}
