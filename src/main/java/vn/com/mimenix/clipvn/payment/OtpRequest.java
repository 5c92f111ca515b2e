/*
 * Submits an ATM payment order to atm_addgameoffline and, on success, opens WebPaymentScreen with
 * the returned data as the payment URL. The constructor points the shared ApplicationBase.baseUrl
 * at the ZenID or default billing URL, based on account type. It also fixes requestTime, so the
 * request_time parameter and the signature agree. Callers set orderId and appName before
 * submitAtmPayment; orderId also enters the signature. Both listener callbacks dismiss the
 * activity's progress indicator.
 */
package vn.com.mimenix.clipvn.payment;

import static vn.com.mimenix.projectbase.network.RequestManager.toMap;
import static vn.com.mimenix.projectbase.network.StringPair.of;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.screen.WebPaymentScreen;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestTag;

public class OtpRequest {

    private NativeActivityBase activity;
    /**
     * This is captured once in the constructor, so repeated submissions from one instance reuse
     * the same time.
     */
    private String requestTime;
    private String appName;
    private String orderId;
    private RequestTag httpClient;

    public OtpRequest(NativeActivityBase activity) {
        super();

        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        this.activity = activity;
        requestTime = AppUtils.getCurrentTime();
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAppName(String AppName) {
        this.appName = AppName;
    }

    public void submitAtmPayment() {
        ApiLoader loader = new ApiLoader("atm_addgameoffline", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject entry) {
                return super.getItemClass(entry);
            }
        }, activity, httpClient);

        // data is sent URL-encoded, while sign is built over the same encrypted string before
        // encoding. buildData runs twice, so its inputs, including the local IP, must not change
        // between the two calls.
        loader.setCacheEnabled(false).setPageIndex(1)
                .setParams(toMap(of("client_key", SdkSession.getInstance().clientKey),
                        of("request_time", requestTime),
                        of("data", buildData(true)),
                        of("sign", buildSign(buildData(false))),
                        of("client_type", "G"),
                        of("DeviceId", AppUtils.getDeviceId(activity)),
                        of("MerchanrId", SdkSession.getInstance().merchantId),
                        of("AppName", appName),
                        of("AppId", SdkSession.getInstance().appId)));

        loader.loadObject(paymentListener);
    }

    private ObjectLoadListener paymentListener = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean isSuccess, ListItem subsList, final ApiResponse response) {
            activity.dismissProgress();
            Log.e("gaba package atm", response.toString());
            if (isSuccess) {
                try {
                    Bundle bundle = new Bundle();
                    // The response's data field is passed as the URL, and the ATM method name goes
                    // along as a string.
                    bundle.putString("url payment", response.data);
                    bundle.putString("phương thức thanh toán qua webview", VegaIdSdkHelper.PaymentMethod.ATM.toString());
                    Log.e("atm", "" + VegaIdSdkHelper.PaymentMethod.ATM.toString());
                    activity.openHomeFragment(new WebPaymentScreen(), bundle);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // The response's toString output is parsed as JSON to get its message. If that
                    // parse fails, the exception is printed and no toast appears.
                    JSONObject object = new JSONObject(response.toString());
                    String message = object.getString("message");
                    activity.showToast(message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String Message) {
            Log.e("error", Message);
            activity.dismissProgress();
            activity.showToast(Message);
        }
    };

    /**
     * Joins client key, email, birthday, full name, packageIndex times 1000, the literal atm, new
     * email, local IP and secret key with | separators. For example, packageIndex 5 puts 5000 in
     * the fifth field. The joined string is then passed through AppUtils.encryptTripleDes keyed by
     * the secret key. When isEncode is true, the result is also URL-encoded with the platform
     * default charset.
     */
    private String buildData(boolean isEncode) {
        String strData = SdkSession.getInstance().clientKey + "|" + SdkSession.getInstance().email + "|" +
                SdkSession.getInstance().birthday + "|" + SdkSession.getInstance().fullName + "|" +
                SdkSession.getInstance().packageIndex * 1000 + "|atm|" + SdkSession.getInstance().newEmail + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if (isEncode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, strData));
        }
        return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, strData);
    }

    /**
     * Joins client key, encrypted data, orderId, local IP, requestTime and secret key with |, then
     * passes the result to AppUtils.md5Hex. A null orderId becomes the text null.
     */
    private String buildSign(String data) {
        String str = SdkSession.getInstance().clientKey + "|" + data + "|" + orderId + "|" +
                AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(str);
    }
}
