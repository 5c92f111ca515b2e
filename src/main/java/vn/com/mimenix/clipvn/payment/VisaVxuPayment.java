/*
 * Starts a VISA payment through the visa_addvxu endpoint and opens the returned payment URL in
 * PaymentWebViewFragment. Callers create it with an activity, which also sets the base URL through
 * getBillingVegaIdUrl. They then set amount and description before calling startVisaVxu, because
 * buildData encrypts the amount and buildSign signs the description. startVisaVxu marks the
 * session's refresh-token type, waits for a time value and posts the encrypted data, its signature
 * and session identifiers. callback opens the web view on success, or shows an error, records the
 * token state or hands the stored fields to TokenRefresher.
 */
package vn.com.mimenix.clipvn.payment;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.screen.PaymentWebViewFragment;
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

public class VisaVxuPayment {
    private NativeActivityBase activity;
    private RequestTag session;
    private String amount;
    private String description;
    private String requestTime;
    private String ticketInfo;
    private String accountName;
    private String productCode;
    private String roleId;
    private String partnerId;
    private String bankCode;
    private String merchantRef;

    public VisaVxuPayment(NativeActivityBase activity) {
        // Unlike the other payment classes, this constructor does not consult the service type:
        // the static ApplicationBase.baseUrl is always set to getBillingVegaIdUrl.
        ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        this.activity = activity;
    }

    /**
     * Set this before startVisaVxu, since the amount goes into the encrypted data and into the
     * web-view bundle.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Set this before startVisaVxu, since the description is part of the signature and goes to
     * TokenRefresher as the payment method.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void startVisaVxu() {

        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                requestTime = result;
                String urlPayment = "visa_addvxu";

                ApiLoader api = new ApiLoader(urlPayment, new ResponseTypeResolver() {

                    @Override
                    public Class getItemClass(JSONObject jsonObject) {
                        return super.getItemClass(jsonObject);
                    }
                }, activity, session);

                StringPair client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);

                StringPair request_time = StringPair.of("request_time", requestTime);
                StringPair data = StringPair.of("data", buildData(true));
                // The sign covers the raw ciphertext from buildData(false); the data parameter
                // carries its URL-encoded form.
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));

                StringPair serverId = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                StringPair role_id = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair role_name = StringPair.of("roleName", SdkSession.getInstance().roleName);
                StringPair partnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair refCode = StringPair.of("Refcode", SdkSession.getInstance().refCode);

                StringPair deviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair appId = StringPair.of("AppId", SdkSession.getInstance().appId);
                StringPair MerchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                StringPair mode = StringPair.of("mode", "client");
                // Unlike the package request, mode "client" is sent together with ServerId and
                // AppId; every identifier besides data and sign comes from SdkSession or the
                // device.
                api.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(client_key, mode, request_time, data, sign, access_token,
                        partnerId, refCode, deviceId, MerchantId,
                        serverId, role_id, role_name, appId));

                api.loadObject(callback);
            }
        });
    }

    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean add, ListItem completedObject, ApiResponse apiResponse) {
            activity.dismissProgress();
            // The success path runs inside a try, so any failure is only printed and no web view
            // opens. This includes a ClassCastException when activity is not a
            // VegaIDActivityBilling.
            if (add) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("url payment", apiResponse.data);
                    ((VegaIDActivityBilling) activity).setFragmentNavigation(true);
                    bundle.putString("phương thức thanh toán qua webview", VegaIdSdkHelper.PaymentMethod.VISA.toString());
                    Log.e("atm", VegaIdSdkHelper.PaymentMethod.VISA.toString());
                    bundle.putString("amount", amount);
                    activity.openHomeFragment(new PaymentWebViewFragment(), bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (apiResponse.errorCode == -102) {
                activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                activity.currentState = -102;
            } else if (apiResponse.errorCode == -103) {
                // Error -103 copies the stored fields into the refresher through its setters,
                // tagged "action atm vxu", and calls refreshToken only after all of them are set.
                TokenRefresher tokenRefresher = new TokenRefresher(activity);
                tokenRefresher.setOrderId(roleId);
                tokenRefresher.setAddress(productCode);
                tokenRefresher.setEmail(partnerId);
                tokenRefresher.setLogin(bankCode, ticketInfo);
                tokenRefresher.setFullName(merchantRef);
                tokenRefresher.setActionType("action atm vxu");
                tokenRefresher.setCoinAmount(amount);
                tokenRefresher.setPhone(accountName);
                tokenRefresher.setPaymentMethod(description);

                tokenRefresher.refreshToken();

            } else {
                try {
                    // If the response text is not JSON or has no "message", the catch only prints
                    // the stack trace and no toast is shown.
                    activity.showErrorToast(apiResponse.errorCode, new JSONObject(apiResponse.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String message) {
            activity.dismissProgress();
            // onError receives only a message, so the toast uses the fixed code -404.
            activity.showErrorToast(-404, message);
        }
    };

    /**
     * tạo data mã hoá
     *
     */
    private String buildData(boolean isEncode) {
        String stringData = SdkSession.getInstance().clientKey + "|" + amount + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;

        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, stringData)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, stringData);
    }

    /**
     * tạo chuỗi ký
     *
     */
    private String buildSign(String data) {
        String stringSign = SdkSession.getInstance().clientKey + "|" + data + "|" + description + "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(stringSign);
    }
}
