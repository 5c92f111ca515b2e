/*
 * Starts an international-card coin top-up and routes the result. The constructor takes every
 * request value and chooses the billing base URL from the session's account service type.
 * startPayment fetches a request time through AppUrlHelper.provideTime; inside that callback it
 * sends the caller-named service request with an encrypted data field and an MD5 sign.
 * paymentCallback opens a PaymentWebViewFragment with the returned URL on success; on failure it
 * shows a toast chosen by error code. Success and failure are also reported through
 * logSelectContent, and every callback logs an event keyed on the account's mobile number, or its
 * id.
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

public class InternationalCoinPayment {
    private NativeActivityBase activity;
    private String serviceName,amount,orderInfo,transactionCode,requestTime;
    private RequestTag resultHandler;
    private ObjectLoadListener paymentCallback = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean success, ListItem result, ApiResponse apiResponse) {
            // Clears the progress indicator before any branch. The log line needs SdkSession's
            // account to be non-null.
            activity.dismissProgress();
            VegaIDAccountObject curentUser= SdkSession.getInstance().account;
            // The identifier is the mobile number, or the id when the mobile is null or empty,
            // followed by the code and message.
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API", (curentUser.mMobile==null || curentUser.mMobile.isEmpty()? curentUser.mId : curentUser.mMobile) + " - " +apiResponse.errorCode +" - "+apiResponse.message);

            if(success){
                // Reports success as content "54"; failure paths use "53" instead.
                activity.logSelectContent("54","ADD-COIN-SUCCESS","BILLING");
                Bundle bundle = new Bundle();
                // The response's data field is the URL the web view loads. The amount passed
                // alongside is the same value encrypted into the request.
                bundle.putString("url payment",apiResponse.data);
                bundle.putString("phương thức thanh toán qua webview", VegaIdSdkHelper.PaymentMethod.ATM.toString());
                bundle.putString("amount",amount);
                activity.openHomeFragment(new PaymentWebViewFragment(),bundle);

            }else {
                activity.logSelectContent("53", "ADD-COIN-ERROR", "BILLING");
                // For -102, shows the access-token error and sets currentState to -102.
                if (apiResponse.errorCode==-102){
                    activity.showErrorToast(-102,activity.getString(R.string.accesstoken_error));
                    activity.currentState =-102;
                }
                else if (apiResponse.errorCode==-103){
                    // For -103, shows the session string but still stores -102 in currentState, so
                    // both codes leave the activity in the same state. No token refresh is
                    // attempted here.
                    activity.showErrorToast(-103,activity.getString(R.string.phienlamviechethan));
                    activity.currentState =-102;
                }
                else {
                    try {
                        // For any other code, the response's string form is parsed as JSON and its
                        // "message" is shown. On a JSONException the trace is only printed and no
                        // toast appears.
                        JSONObject e = new JSONObject(apiResponse.toString());
                        activity.showErrorToast(apiResponse.errorCode, e.getString("message"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onError(String error) {
            activity.dismissProgress();
            // Transport failures use the fixed code -404 and are also reported as "53".
            activity.showErrorToast(-404,error);
            activity.logSelectContent("53", "ADD-COIN-ERROR", "BILLING");
            VegaIDAccountObject curentUser= SdkSession.getInstance().account;
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - SAU KHI GỌI API", (curentUser.mMobile==null || curentUser.mMobile.isEmpty()? curentUser.mId : curentUser.mMobile) + " - " +"404" + " - "+error);
        }

        @Override
        public void onComplete() {
            super.onComplete();
            VegaIDAccountObject curentUser= SdkSession.getInstance().account;
            // Logs only the user identifier, without a code or message.
            EventTracker.logEvent("THANH TOÁN SDK", "NGÂN HÀNG QUỐC TẾ - TRƯỚC KHI GỌI API", curentUser.mMobile==null || curentUser.mMobile.isEmpty()? curentUser.mId : curentUser.mMobile);
        }
    };

    public InternationalCoinPayment(NativeActivityBase activity, RequestTag resultHandler, String serviceName, String amount, String orderInfo, String transactionCode){
        // ZENID accounts use the ZenID billing URL and all other types use the VegaID one. The
        // choice is written to the static baseUrl, which later requests read.
        if (SdkSession.getInstance().accountServiceType== VegaIdSdkHelper.AccountServiceType.ZENID){
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        }else ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        this.activity = activity;
        this.resultHandler = resultHandler;
        this.serviceName = serviceName;
        // amount, orderInfo and transactionCode all end up in the data field or the sign, so they
        // are fixed for the life of this object.
        this.amount = amount;
        this.orderInfo = orderInfo;
        this.transactionCode = transactionCode;
    }


    // data: AppUtils.encryptTripleDes(secret_key, client_key|amount|orderInfo|ip_address|secret_key)
    private String buildData(boolean isUrlEncode) {
        String input = SdkSession.getInstance().clientKey + "|"
                + amount + "|"
                + orderInfo + "|"
                + AppUtils.getLocalIpAddress() + "|"
                + SdkSession.getInstance().secretKey;
        // true URL-encodes the cipher text for the request parameter; false returns it raw, which
        // the sign input uses.
        return isUrlEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, input)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, input);
    }

    // sign: AppUtils.md5Hex(client_key|data|transactionCode|ip_address|request_time|secret_key)
    private String buildSignature(String data) {
        String localIPAddress = AppUtils.getLocalIpAddress();
        String input = SdkSession.getInstance().clientKey + "|"
                + data + "|"
                + transactionCode + "|"
                + localIPAddress + "|"
                + requestTime + "|"
                + SdkSession.getInstance().secretKey;
        // The sign is the hex MD5 digest of that joined string.
        return AppUtils.md5Hex(input);
    }


    public void startPayment() {
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // The request is built only inside this callback, because the sign needs the provided
        // time.
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String t) {
                // Stored in the field before signing, because buildSignature reads the field.
                requestTime=t;

                // The service name comes from the caller, so one class serves whichever billing
                // endpoint it is given.
                ApiLoader apiLoader = new ApiLoader(serviceName, new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return super.getItemClass(json);
                    }
                }, activity, resultHandler);

                StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair mode = StringPair.of("mode", "client");


                // The local name shadows the field, so the field is read through
                // InternationalCoinPayment.this.
                StringPair requestTime = StringPair.of("request_time", InternationalCoinPayment.this.requestTime);

                StringPair hash = StringPair.of("data", buildData(true));

                StringPair sign = StringPair.of("sign", buildSignature(buildData(false)));
                StringPair accesstoken = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair ServerId = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                // Sent only by this class; the ATM variant has no ext_game parameter.
                StringPair ExtGameId = StringPair.of("ext_game", SdkSession.getInstance().extGame);
                StringPair RoleId = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair RoleName = StringPair.of("roleName", SdkSession.getInstance().roleName);
                StringPair PartnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair Refcode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
                StringPair DeviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair AppId = StringPair.of("AppId", SdkSession.getInstance().appId);
                StringPair MerchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                // Caching is off and the page index is fixed at 1, because one object is loaded;
                // the result arrives in paymentCallback.
                apiLoader.setCacheEnabled(false)
                        .setPageIndex(1)
                        .setParams(RequestManager.toMap(clientKey, mode, requestTime, hash, sign,
                                accesstoken, PartnerId,Refcode,DeviceId,MerchantId,ExtGameId,
                                ServerId,RoleId,RoleName,
                                AppId));
                apiLoader.loadObject(paymentCallback);
            }
        });
    }
}
