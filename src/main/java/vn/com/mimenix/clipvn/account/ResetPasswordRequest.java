package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.LoginFragment2;
import vn.com.mimenix.clipvn.screen.register.LoginFragment;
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

public class ResetPasswordRequest {
    private String otpCode;
    private String sentTo;
    private String newPassword;
    private String requestTime;
    private ApiLoader request;
    private RequestTag parser;
    private NativeActivityBase activity;

    public ResetPasswordRequest(NativeActivityBase activity) {
        // Pick the account server base URL for the current login type
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setParser(RequestTag parser) {
        this.parser = parser;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setSentTo(String phoneOrEmail) {
        this.sentTo = phoneOrEmail;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void sendRequest() {
        request = new ApiLoader("pwd_reset", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject obj) {
                return super.getItemClass(obj);
            }
        }, activity, parser);
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair reqTime = StringPair.of("request_time", requestTime);
        StringPair data = StringPair.of("data", encryptData(newPassword, otpCode, sentTo, true));
        StringPair sign = StringPair.of("sign", buildSign(encryptData(newPassword, otpCode, sentTo, false)));
        StringPair mode = StringPair.of("mode", "client");
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        request.setParams(RequestManager.toMap(clientKey, merchantId, reqTime, data, mode, sign)).setCacheEnabled(false).setPageIndex(1);
        request.loadObject(listener);
    }

    // Encrypted payload: client key, hashed new password, OTP, where the OTP went, local IP and secret key
    private String encryptData(String newPassword, String otpCode, String sentTo, boolean isEncode) {
        String pattern = "%s|%s|%s|%s|%s|%s";
        String data = String.format(Locale.US, pattern, SdkSession.getInstance().clientKey, AppUtils.md5Hex(newPassword), otpCode, sentTo, AppUtils.getLocalIpAddress(), SdkSession.getInstance().secretKey);
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
    }

    private String buildSign(String data) {
        String pattern = "%s|%s|%s|%s|%s";
        String sign = String.format(Locale.US, pattern, SdkSession.getInstance().clientKey, data, requestTime, AppUtils.getLocalIpAddress(), SdkSession.getInstance().secretKey);
        return AppUtils.md5Hex(sign);
    }

    private ObjectLoadListener listener = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            EventTracker.logEvent("MISS PASSWORD", "ERROR", error);
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            activity.logSelectContent("49", "RESET-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean result, ListItem resultObj, ApiResponse response) {
            activity.dismissProgress();
            try {
                JSONObject json = new JSONObject(response.toString());
                activity.showToast(json.getString("message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (result) {
                activity.logSelectContent("50", "RESET-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
                AppUrlHelper.hideKeyboard(activity);
                EventTracker.logEvent("REGISTER", "SUCCESS", response.message);
                ((VegaIDActivityHome) activity).debugMode = true;
                if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                    activity.openFragment(new LoginFragment(), null);
                } else {
                    activity.openFragment(new LoginFragment2(), null);
                }
            } else {
                activity.logSelectContent("49", "RESET-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
                try {
                    JSONObject json = new JSONObject(response.toString());
                    activity.showErrorToast(response.errorCode, json.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventTracker.logEvent("REGISTER", "ERROR", response.message);
            }
        }
    };
}
