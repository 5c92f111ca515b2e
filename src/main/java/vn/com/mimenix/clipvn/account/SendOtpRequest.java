package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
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

public class SendOtpRequest {
    private String email;
    private String otpType;
    private String requestTime;
    private String data;
    private String action;
    private RequestTag parser;
    private StringPair accessTokenParam;
    private NativeActivityBase activity;

    public SendOtpRequest(NativeActivityBase activity) {
        // Pick the account server base URL for the current login type
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl =  AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setAction(String action) {
        this.action = action;
    }

    private boolean forceUpdate;

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setOtpType(String otpType) {
        this.otpType = otpType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    private ObjectLoadListener listener = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
        }

        @Override
        public void onObjectResult(boolean result, ListItem resultObj, ApiResponse response) {
            activity.dismissProgress();
            if (result) {
                AppUrlHelper.hideKeyboard(activity);
                if (action.equals("resend otp email")) {
                    activity.showToast("Mã OTP đã được gửi lại về email của bạn.");
                } else if (action.equals("update mail or phone")) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        activity.showToast(json.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        activity.showErrorToast(response.errorCode, json.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (action.equals("confirm register phone")) {
                    }
                }
            }
        }
    };

    public void sendOtp() {
        ApiLoader request = new ApiLoader("authorize/sendotp", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject obj) {
                return String.class;
            }
        }, activity, parser);
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair data = StringPair.of("data", encryptData(this.data, true));
        StringPair type = StringPair.of("type", otpType);
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair reqTime = StringPair.of("request_time", requestTime);
        StringPair sign = StringPair.of("sign", buildSign(encryptData(this.data, false), otpType));
        StringPair mode = StringPair.of("mode", "client");
        if (AppPrefs.getAccessToken(activity) != null) {
            accessTokenParam = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        } else {
            accessTokenParam = StringPair.of("access_token", "");
        }
        request.setParams(RequestManager.toMap(clientKey, merchantId, data, mode, type, reqTime, sign, accessTokenParam)).setPageIndex(1).setCacheEnabled(false);
        request.loadObject(listener);
    }

    private String encryptData(String email, boolean isEncode) {
        String pattern = "%s|%s|%s|%s";
        String data = String.format(Locale.US, pattern, SdkSession.getInstance().clientKey, email, AppUtils.getLocalIpAddress(), SdkSession.getInstance().secretKey);
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
    }

    private String buildSign(String data, String action) {
        String pattern = "%s|%s|%s|%s|%s|%s";
        String sign = String.format(Locale.US, pattern, SdkSession.getInstance().clientKey, data, requestTime, action, AppUtils.getLocalIpAddress(), SdkSession.getInstance().secretKey);
        return AppUtils.md5Hex(sign);
    }
}
