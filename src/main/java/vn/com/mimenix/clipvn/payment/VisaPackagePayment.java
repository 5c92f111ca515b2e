/*
 * Starts a VISA package purchase through the visa_addpackage endpoint and opens the returned
 * payment page in a web view. The constructor selects the billing base URL from the account
 * service type and stores the order fields. startVisaPackage marks the session's refresh-token
 * type and waits for a time value. It then posts an encrypted data field, its signature and a set
 * of session identifiers that depends on the service type. callback logs every outcome to
 * EventTracker and AnalyticsTracker, then either opens PaymentWebViewFragment on success, shows an
 * error, records the token state or passes the order fields to TokenRefresher.
 */
package vn.com.mimenix.clipvn.payment;

import android.os.Bundle;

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
import vn.com.mimenix.clipvn.account.TokenRefresher;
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

public class VisaPackagePayment {
    private NativeActivityBase activity;
    private RequestTag session;
    private String description;
    private String merchantRef;
    private String extraInfo;
    private String amount;
    private String requestTime;
    private String roleId;
    /**
     * Passed only to TokenRefresher; the ServerId request parameter comes from SdkSession instead.
     */
    private String serverId;
    /**
     * Used only in the signature and in the TokenRefresher call; it is not sent as a parameter of
     * its own.
     */
    private String ticketInfo;

    public VisaPackagePayment(NativeActivityBase activity, RequestTag session, String description, String merchantRef,
                              String extraInfo, String amount, String roleId, String serverId, String ticketInfo) {
        // Writes the static ApplicationBase.baseUrl, so the choice affects every later request
        // that reads it.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }

        this.activity = activity;
        this.session = session;
        this.description = description;
        this.merchantRef = merchantRef;
        this.amount = amount;
        this.extraInfo = extraInfo;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ticketInfo = ticketInfo;
    }

    public void startVisaPackage() {
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;

        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                requestTime = result;
                String urlPayment = "visa_addpackage";

                ApiLoader api = new ApiLoader(urlPayment, new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject jsonObject) {
                        return super.getItemClass(jsonObject);
                    }
                }, activity, session);

                StringPair client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair request_time = StringPair.of("request_time", requestTime);
                StringPair data = StringPair.of("data", buildData(true));
                // The sign covers the raw ciphertext from buildData(false), while data carries its
                // URL-encoded form; both calls read the local IP, which the sign input also
                // includes.
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));

                // roleId and roleName here come from SdkSession; the constructor's roleId appears
                // only inside the encrypted data and in the TokenRefresher call.
                StringPair role_id = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair role_name = StringPair.of("roleName", SdkSession.getInstance().roleName);
                StringPair partnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair refCode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
                StringPair deviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                StringPair mode = StringPair.of("mode", "client");
                StringPair extGame = StringPair.of("ext_game", SdkSession.getInstance().extGame);

                // VEGAID requests send mode "client" but no ServerId or AppId; every other service
                // type sends ServerId and AppId instead of mode.
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID) {
                    api.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(client_key, request_time, data, sign, access_token,
                            extGame, partnerId, refCode, deviceId, merchantId,
                            mode, role_id, role_name));
                } else {
                    StringPair serverId = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                    StringPair appId = StringPair.of("AppId", SdkSession.getInstance().appId);

                    api.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(client_key, request_time, data, sign, access_token,
                            extGame, partnerId, refCode, deviceId, merchantId,
                            serverId, role_id, role_name, appId));
                }

                api.loadObject(callback);
            }
        });
    }

    /**
     * Each result first dismisses progress and logs the account, the error code and
     * apiResponse.data, so every outcome is tracked before it is handled.
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean add, ListItem completedObject, ApiResponse apiResponse) {
            activity.dismissProgress();
            VegaIDAccountObject o = SdkSession.getInstance().account;
            // Identifies the account by mMobile when it is non-null and non-empty, otherwise by
            // mId; for example, mobile "m1" with code -103 logs "m1 - -103 - <data>".
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API", (o.mMobile != null && !o.mMobile.isEmpty() ? o.mMobile : o.mId) + " - " + apiResponse.errorCode + " - " + apiResponse.data);
            String strlabel = SdkSession.getInstance().account.mId + "_" + apiResponse.errorCode + "_" + apiResponse.data;// mã tài khoản_mã lỗi_mô tả
            AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng Quốc Tế - Sau khi gọi API", strlabel, 1007);

            // On success, apiResponse.data is taken as the payment URL and opened in
            // PaymentWebViewFragment along with the VISA method and the amount.
            if (add) {
                Bundle bundle = new Bundle();
                bundle.putString("url payment", apiResponse.data);
                bundle.putString("phương thức thanh toán qua webview", VegaIdSdkHelper.PaymentMethod.VISA.toString());
                bundle.putString("amount", amount);
                activity.openHomeFragment(new PaymentWebViewFragment(), bundle);
            } else if (apiResponse.errorCode == -102) {
                activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                activity.currentState = -102;
            } else if (apiResponse.errorCode == -103) {
                TokenRefresher tokenRefresher = new TokenRefresher(activity, null, description, merchantRef, extraInfo, amount, roleId, serverId, ticketInfo, "inapp://?action=visa_addpackage", null);
                tokenRefresher.refreshToken();
            } else {
                try {
                    activity.showErrorToast(apiResponse.errorCode, new JSONObject(apiResponse.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the JSON text has no readable "message", apiResponse.data is shown
                    // instead.
                    activity.showErrorToast(apiResponse.errorCode, apiResponse.data);
                }
            }
        }

        @Override
        public void onError(String message) {
            activity.dismissProgress();
            // onError receives only a message, so the toast uses the code -404 and the logs use
            // 404.
            activity.showErrorToast(-404, message);
            VegaIDAccountObject o = SdkSession.getInstance().account;
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API", (o.mMobile != null && !o.mMobile.isEmpty() ? o.mMobile : o.mId) + " - " + 404 + " - " + message);
            String strlabel = SdkSession.getInstance().account.mId + "_" + 404 + "_" + message;// mã tài khoản_mã lỗi_mô tả
            AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng Quốc Tế - Sau khi gọi API", strlabel, 1007);
        }

        @Override
        public void onComplete() {
            // onComplete sends event value 1006 with just the account id, whereas both result
            // paths send 1007 with the code and the message.
            String accountId = SdkSession.getInstance().account.mId;
            AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Ngân hàng Quốc Tế - Trước khi gọi API", accountId, 1006);
        }
    };

    /**
     * tạo data mã hoá
     *
     */
    private String buildData(boolean isEncode) {
        String stringData = SdkSession.getInstance().clientKey + "|" + description + "|" + merchantRef + "|"+ extraInfo +
                "|" + amount + "|" +  roleId +
                "|" + amount + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;

        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, stringData)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, stringData);
    }

    /**
     * tạo chuỗi ký
     *
     */
    private String buildSign(String data) {
        String stringSign = SdkSession.getInstance().clientKey + "|" + data + "|" + ticketInfo + "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(stringSign);
    }
}
