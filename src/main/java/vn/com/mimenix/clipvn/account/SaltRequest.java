package vn.com.mimenix.clipvn.account;

import android.content.Context;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.object.SaltObject;
import vn.com.mimenix.clipvn.payment.GooglePlayRecharge;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class SaltRequest {
    private String requestTime;
    private ObjectLoadListener listener = new ObjectLoadListener() {
        @Override
        public void onError(String error) {

        }

        @Override
        public void onObjectResult(boolean result, ListItem resultObj, ApiResponse response) {
            // On success, store the returned token and forward it with the collected values
            if (result) {
                SdkSession.getInstance().accessToken = response.data;
                GooglePlayRecharge googlePlayRecharge = new GooglePlayRecharge(context);
                googlePlayRecharge.setOrderToken(response.data);
                googlePlayRecharge.setOrderId(password);
                googlePlayRecharge.setOrderKey(email);
                googlePlayRecharge.setPurchaseData(deviceToken);
                googlePlayRecharge.setPurchaseSignature(pin);
                googlePlayRecharge.setResponseListener(callback);
                googlePlayRecharge.submit();
            }
        }
    };
    private String userName;
    private String password;
    private String pin;
    private ObjectLoadListener callback;
    private Context context;
    private String email;
    private String deviceToken;

    public SaltRequest(Context context) {
        this.context = context;
        requestTime = AppUtils.getCurrentTime();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCallback(ObjectLoadListener listener) {
        this.callback = listener;
    }

    public void sendSaltRequest() {
        ApiLoader request = new ApiLoader("authorize/salt", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject obj) {
                return SaltObject.class;
            }
        }, context, null);
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair data = StringPair.of("data", encodeData(userName));
        StringPair sign = StringPair.of("sign", buildSign(userName, requestTime));
        StringPair reqTime = StringPair.of("request_time", requestTime);
        StringPair mode = StringPair.of("mode", "client");
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        request.setParams(RequestManager.toMap(clientKey, data, merchantId, reqTime, mode, sign)).setPageIndex(1).setCacheEnabled(false);
        request.loadObject(listener);
    }

    public static String encodeData(String user) {
        String pattern = "%s|%s|%s|%s";
        String data = String.format(Locale.US,pattern, SdkSession.getInstance().clientKey, user, AppUtils.getLocalIpAddress(), SdkSession.getInstance().secretKey);
        return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
    }

    public static String buildSign(String user, String requestTime) {
        String pattern = "%s|%s|%s|%s|%s";
        String sign = String.format(Locale.US,pattern, SdkSession.getInstance().clientKey, user, requestTime, AppUtils.getLocalIpAddress(), SdkSession.getInstance().secretKey);
        return AppUtils.md5Hex(sign);
    }
}
