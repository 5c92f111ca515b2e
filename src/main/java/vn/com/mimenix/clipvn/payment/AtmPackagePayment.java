/*
 * Sends an ATM payment for a product package to the "atm_addpackage" billing endpoint and opens
 * the payment page the server returns. The constructor takes every order field up front and points
 * the static ApplicationBase.baseUrl at the billing server for the session's account service type.
 * startPayment waits for the server time, encrypts the order fields into a data parameter, signs
 * it with MD5 and sends it through an ApiLoader. Which extra parameters are sent depends on the
 * account service type. callback logs each outcome to EventTracker and AnalyticsTracker, opens a
 * web view on success, and on code -103 hands the order to TokenRefresher together with an action
 * string.
 */
package vn.com.mimenix.clipvn.payment;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.analytic.AnalyticsTracker;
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
 * Ho tro thanh toan qua the ngan hang
 */
public class AtmPackagePayment {
    private NativeActivityBase activity;
    /**
     * Passed to the ApiLoader as its request tag.
     */
    private RequestTag requestSender;
    private String amount;
    /**
     * Set from the server time before the signature is built; buildSign hashes it.
     */
    private String requestTime;
    private String orderId;
    private String productCode;
    private String serviceCode;
    private String extraInfo1;
    /**
     * Not part of the data or the signature; only forwarded to TokenRefresher on -103.
     */
    private String extraInfo2;
    /**
     * Goes only into the signature, not into the encrypted data.
     */
    private String merchantKey;

    /**
     * khoi tao
     */
    public AtmPackagePayment(NativeActivityBase activity, RequestTag requestSender, String orderId, String productCode, String serviceCode, String amount, String extraInfo1, String extraInfo2, String merchantKey) {

        // chon dia chi server thanh toan theo loai tai khoan
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            // Must run before startPayment so the ApiLoader targets the billing server that
            // matches the account service type.
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }

        this.activity = activity;
        this.requestSender = requestSender;
        this.orderId = orderId;
        this.productCode = productCode;
        this.amount = amount;
        this.serviceCode = serviceCode;
        this.extraInfo1 = extraInfo1;
        this.extraInfo2 = extraInfo2;
        this.merchantKey = merchantKey;
    }

    /**
     * bat dau thanh toan
     */
    public void startPayment() {
        // Records in the session which flow is running before the request goes out.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        // lay thoi gian tu server
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                // Runs only after the server time arrives; without it no request is sent.
                requestTime = result;

                // tao ApiLoader de gui request len server
                ApiLoader loader = new ApiLoader("atm_addpackage", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject obj) {

                        return super.getItemClass(obj);
                    }

                }, activity, requestSender);

                // khoi tao cac tham so
                StringPair st1 = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair st2 = StringPair.of("request_time", requestTime);
                StringPair st3 = StringPair.of("data", buildDataParam(true));
                // The signature hashes the raw ciphertext while "data" sends the URL-encoded form,
                // so the plaintext is encrypted twice.
                StringPair st4 = StringPair.of("sign", buildSign(buildDataParam(false)));
                StringPair st5 = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair st8 = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair st9 = StringPair.of("roleName", SdkSession.getInstance().roleName);
                StringPair st10 = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair st11 = StringPair.of("Refcode", SdkSession.getInstance().refCode);
                StringPair st12 = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair st14 = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                StringPair st15 = StringPair.of("mode", "client");
                StringPair st16 = StringPair.of("ext_game", SdkSession.getInstance().extGame);

                // For account types other than VEGAID the request also carries ServerId and AppId
                // but no "mode"; for VEGAID it carries mode=client instead.
                if (SdkSession.getInstance().accountServiceType != VegaIdSdkHelper.AccountServiceType.VEGAID) {
                    StringPair st6 = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                    StringPair st13 = StringPair.of("AppId", SdkSession.getInstance().appId);

                    // set cac tham so
                    loader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(st1, st2, st3, st4, st5, st16, st10, st11, st12, st14, st6, st8, st9, st13));
                } else {
                    loader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(st1, st2, st3, st4, st5, st10, st11, st12, st14, st15, st16, st8, st9));
                }
                // goi api
                loader.loadObject(callback);
            }
        });
    }

    /**
     * tao param
     */
    private String buildDataParam(boolean isEncode) {
        String param = SdkSession.getInstance().clientKey + "|" + orderId + "|" + productCode + "|" + serviceCode + "|" + amount + "|" + extraInfo1 + "|" + amount + "|" +
                AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, param)) :
                AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, param);
    }

    /**
     * tao chuoi sign
     */
    private String buildSign(String data) {
        // MD5 input: clientKey|data|merchantKey|localIp|requestTime|secretKey.
        String param = SdkSession.getInstance().clientKey + "|" + data + "|" + merchantKey + "|" +
                AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(param);
    }

    /**
     * xu ly goi api
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String message) {
            Log.e("error", message);
            activity.dismissProgress();
            // Transport errors are shown with code -404, while both trackers record 404.
            activity.showErrorToast(-404, message);
            VegaIDAccountObject sdkIDAccountObject = SdkSession.getInstance().account;
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", (sdkIDAccountObject.mMobile != null && !sdkIDAccountObject.mMobile.isEmpty() ? sdkIDAccountObject.mMobile : sdkIDAccountObject.mId) + " - " + 404 + " - " + message);
            String label = SdkSession.getInstance().account.mId + "_404_" + message;
            // The label is accountId_404_message, for example "123_404_timeout", sent with the
            // event value 1005.
            AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng ATM - Sau khi gọi API", label, 1005);

        }

        @Override
        public void onObjectResult(boolean canLoadMore, ListItem item, final ApiResponse response) {
            activity.dismissProgress();
            VegaIDAccountObject sdkIDAccountObject = SdkSession.getInstance().account;
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG ATM - SAU KHI GỌI API", (sdkIDAccountObject.mMobile != null && !sdkIDAccountObject.mMobile.isEmpty() ? sdkIDAccountObject.mMobile : sdkIDAccountObject.mId) + " - " + response.errorCode + " - " + response.message);
            // Built from the raw errorCode and message, for example "123_0_OK" or
            // "123_-103_expired".
            String label = SdkSession.getInstance().account.mId + "_" + response.errorCode + "_" + response.message;
            AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng ATM - Sau khi gọi API", label, 1005);
            if (canLoadMore) {
                // If building the bundle or opening the fragment throws, the error is only
                // printed; the progress is already gone and no toast is shown.
                try {
                    Bundle data = new Bundle();
                    data.putString("url payment", response.data);
                    data.putString("phương thức thanh toán qua webview", VegaIdSdkHelper.PaymentMethod.ATM.toString());
                    Log.e("atm", VegaIdSdkHelper.PaymentMethod.ATM.toString());
                    data.putString("amount", amount);
                    activity.openHomeFragment(new PaymentWebViewFragment(), data);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (response.errorCode == -102) {
                activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                // Shows the access-token error text and marks the activity state as -102.
                activity.currentState = -102;
            } else if (response.errorCode == -103) {

                // phien het han: lam moi token roi thuc hien lai giao dich
                TokenRefresher tokenRefresher = new TokenRefresher(activity, null, orderId, productCode, serviceCode, amount, extraInfo1, extraInfo2, merchantKey, "inapp://?action=atm_addpackage", null);

                // No toast is shown here; the outcome depends on TokenRefresher.
                tokenRefresher.refreshToken();

            } else {
                try {
                    // Parses the response's string form for "message"; a parse failure prints the
                    // stack trace and shows nothing.
                    final JSONObject obj = new JSONObject(response.toString());
                    activity.showErrorToast(response.errorCode, obj.getString("message"));
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            VegaIDAccountObject sdkIDAccountObject = SdkSession.getInstance().account;
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG ATM - TRƯỚC KHI GỌI API", sdkIDAccountObject.mMobile != null && !sdkIDAccountObject.mMobile.isEmpty() ? sdkIDAccountObject.mMobile : sdkIDAccountObject.mId);
            String accountId = SdkSession.getInstance().account.mId;
            // Tracks the "before calling API" action with the account id and value 1004, after the
            // load completes.
            AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng ATM - Trước khi gọi API", accountId, 1004);


        }

    };

}
