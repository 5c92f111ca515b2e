package vn.com.mimenix.clipvn.account;

import android.os.Bundle;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.screen.ConfirmRegisterByEmailFragment;
import vn.com.mimenix.clipvn.screen.ConfirmRegisterByEmailGameFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;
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

public class RegisterOtpRequest {
    private String phoneOrEmail;
    private String accountKey;
    private RequestTag parser;
    private String requestTime;
    private boolean isResend;
    private NativeActivityBase activity;
    public RegisterOtpRequest(NativeActivityBase activity) {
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

    public void setResend(boolean isResend) {
        this.isResend = isResend;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public void setPhoneOrEmail(String email) {
        this.phoneOrEmail = email;
    }

    private ObjectLoadListener listener = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            SdkSession.getInstance().isSuccess = false;
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            EventTracker.logEvent("REGISTER", "ERROR", error);
            activity.logSelectContent("47", "REGISTER-PHONE-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean result, ListItem resultObj, ApiResponse response) {
            activity.dismissProgress();
            if (result) {
                activity.logSelectContent("48", "REGISTER-PHONE-SUCCESS", "ACCOUNT-INFORMATION");
                EventTracker.logEvent("REGISTER", "SUCCESS", "");
                if (isResend) {
                    activity.showToast(activity.getString(R.string.resend_success));
                } else {
                    AppUrlHelper.hideKeyboard(activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("phone_or_email", phoneOrEmail);
                    if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
                        activity.openHomeFragment(new ConfirmRegisterByEmailGameFragment(), bundle);
                    } else {
                        activity.openHomeFragment(new ConfirmRegisterByEmailFragment(), bundle);
                    }
                }
            } else {
                activity.logSelectContent("47", "REGISTER-PHONE-ERROR", "ACCOUNT-INFORMATION");
                SdkSession.getInstance().isSuccess = false;
                try {
                    activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (!isResend) {
                    EventTracker.logEvent("REGISTER", "ERROR", response.message);
                }
            }
        }
    };

    public void sendOtp() {
        ApiLoader request = new ApiLoader("otpregister", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject obj) {
                return super.getItemClass(obj);
            }
        }, activity, parser);
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair reqTime = StringPair.of("request_time", requestTime);
        StringPair data = StringPair.of("data", buildData(true));
        StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        request.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, merchantId, reqTime, data, sign));
        request.loadObject(listener);
    }

    // Encrypted payload: client key, phone or email, device id, local IP and secret key
    private String buildData(boolean isEncode) {
        String pattern = "%s|%s|%s|%s|%s";
        String data = String.format(Locale.US, pattern, SdkSession.getInstance().clientKey, phoneOrEmail, DeviceUtils.getDeviceId(activity), AppUtils.getLocalIpAddress(), SdkSession.getInstance().secretKey);
        return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
    }

    private String buildSign(String data) {
        String pattern = "%s|%s|%s|%s|%s|%s";
        String sign = String.format(Locale.US, pattern, SdkSession.getInstance().clientKey, data, accountKey, AppUtils.getLocalIpAddress(), requestTime, SdkSession.getInstance().secretKey);
        return AppUtils.md5Hex(sign);
    }
}
