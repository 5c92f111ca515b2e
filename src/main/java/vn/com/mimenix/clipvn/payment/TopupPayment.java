/*
 * Sends a top-up request to the billing/topup endpoint and reports the outcome. The constructor
 * points the static ApplicationBase.baseUrl at a billing server chosen by the session's account
 * service type, then stores the request fields. startTopup waits for a time value, builds an
 * encrypted data field and a signature with buildData and buildSign, and posts them through
 * ApiLoader. Responses reach callback, which closes the progress indicator; on failure it shows an
 * error, records the token state or hands the stored fields to TokenRefresher.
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
import vn.com.mimenix.clipvn.account.TokenRefresher;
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

public class TopupPayment {
    private NativeActivityBase activity;
    private RequestTag session;
    private String userId;
    private String description;
    private String extraInfo;
    private String amount;
    /**
     * Set first in the time callback and read by buildSign, so it stays null until startTopup's
     * callback runs.
     */
    private String requestTime;

    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onError(String message) {
            activity.dismissProgress();
            activity.showErrorToast(-404, message);

        }

        @Override
        public void onObjectResult(boolean add, ListItem completedObject, ApiResponse apiResponse) {
            activity.dismissProgress();
            // Only add == false is acted on; otherwise the listener just dismisses progress.
            if (!add) {
                if (apiResponse.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (apiResponse.errorCode == -103) {
                    // Error -103 hands the stored user id, description, extra info and amount,
                    // with the "popup" tag, to a new TokenRefresher.
                    TokenRefresher tokenRefresher = new TokenRefresher(activity, null, userId, description, extraInfo, amount, "popup");
                    tokenRefresher.refreshToken();
                } else {
                    try {
                        // Reads "message" from the JSON text of apiResponse; if that text is not
                        // JSON or lacks the key, the catch shows apiResponse.message instead.
                        activity.showErrorToast(apiResponse.errorCode, new JSONObject(apiResponse.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.showErrorToast(apiResponse.errorCode, apiResponse.message);
                    }
                }
            }
        }
    };

    public TopupPayment(NativeActivityBase activity, RequestTag session, String userId, String description, String extraInfo, String amount) {
        // baseUrl is static, so this choice applies to any later request that reads it, not only
        // to this one.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }

        this.activity = activity;
        this.session = session;
        this.userId = userId;
        this.description = description;
        this.extraInfo = extraInfo;
        this.amount = amount;

    }

    public void startTopup() {
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                requestTime = result;
                ApiLoader api = new ApiLoader("billing/topup", new ResponseTypeResolver() {

                    @Override
                    public Class getItemClass(JSONObject jsonObject) {
                        return super.getItemClass(jsonObject);
                    }
                }, activity, session);
                StringPair client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);

                StringPair request_time = StringPair.of("request_time", requestTime);
                StringPair data = StringPair.of("data", buildData(true));
                // The sign covers the raw ciphertext from buildData(false), while the data
                // parameter carries the URL-encoded form of the same text.
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair accesstoken = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair MerchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                StringPair description = StringPair.of("description", TopupPayment.this.description);

                api.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(client_key, request_time, data, MerchantId, sign, accesstoken, description));
                api.loadObject(callback);
            }
        });
    }

    /**
     * tạo data mã hoá
     *
     */
    private String buildData(boolean isEncode) {
        String strData = SdkSession.getInstance().clientKey + "|" + userId+ "|" + extraInfo + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes( SdkSession.getInstance().secretKey, strData)) : AppUtils.encryptTripleDes( SdkSession.getInstance().secretKey, strData);
    }

    /**
     * tạo chuỗi ký
     *
     */
    private String buildSign(String data) {
        String stringSign = SdkSession.getInstance().clientKey + "|" + data + "|" + amount + "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(stringSign);
    }
}
