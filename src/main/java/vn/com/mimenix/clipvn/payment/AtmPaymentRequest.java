/*
 * Starts an ATM card payment on the billing server and, when it succeeds, opens a payment web view
 * with the address the server returns. The constructor points the shared base URL at one of two
 * billing hosts, chosen by the session's account service type. submit() first asks for a time.
 * Only inside that callback does it store requestTime, build the encrypted data and its MD5 sign,
 * and load the request. responseCallback then handles the reply. buildSign reads requestTime, so
 * signing depends on the time having arrived first.
 */
package vn.com.mimenix.clipvn.payment;

import android.os.Bundle;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.PaymentMethod;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.PaymentWebViewFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.network.RequestManager;

public class AtmPaymentRequest {
    private NativeActivityBase activity;
    private RequestTag requestTag;
    /**
     * Action name handed to ApiLoader, which selects the API call that is made.
     */
    private String action;
    private String amount;
    private String description;
    private String extraInfo;
    /**
     * Null until the time callback in submit sets it; buildSign reads it, so a sign built before
     * that callback would contain "null".
     */
    private String requestTime;
    
    public AtmPaymentRequest(NativeActivityBase activity,
                             RequestTag requestTag,
                             String action,
                             String amount,
                             String description,
                             String extraInfo) {
        // ApplicationBase.baseUrl is static, so creating this object also changes the host for any
        // ApiLoader built afterwards. ZENID selects the ZenId billing host and every other type
        // selects the VegaId one.
        if(SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID){
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
        this.requestTag = requestTag;
        this.action = action;
        this.amount = amount;
        this.description = description;
        this.extraInfo = extraInfo;
    }
    
    public void submit(){
        // Written on the shared session before any network work starts.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // Everything below runs in the callback, so submit returns before the request is even
        // built.
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                requestTime = time;
                // The resolver only delegates to its default, so the item class comes from the
                // base behaviour.
                ApiLoader apiLoader = new ApiLoader(action, new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return super.getItemClass(json);
                    }                    
                }, activity, requestTag);
                
                StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                // The local name hides the field, so the qualified this is used to read the time
                // just stored.
                StringPair requestTime = StringPair.of("request_time", AtmPaymentRequest.this.requestTime);
                StringPair d = StringPair.of("data", buildData(true));
                // The sign is computed over the raw ciphertext, not the URL-encoded text sent as
                // data. buildData therefore runs twice on the same input.
                StringPair s = StringPair.of("sign", buildSign(buildData(false)));
                StringPair accessToken = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair ServerId = StringPair.of("ServerId",SdkSession.getInstance().serverId);
                StringPair extGame = StringPair.of("ext_game",SdkSession.getInstance().extGame);
                StringPair roleId = StringPair.of("roleId",SdkSession.getInstance().roleId);
                StringPair roleName = StringPair.of("roleName",SdkSession.getInstance().roleName);
                StringPair PartnerId = StringPair.of("PartnerId",SdkSession.getInstance().partnerId);
                StringPair Refcode = StringPair.of("Refcode",SdkSession.getInstance().refCode);
                StringPair DeviceId = StringPair.of("DeviceId",AppUtils.getDeviceId(activity));
                StringPair AppId = StringPair.of("AppId",SdkSession.getInstance().appId);
                StringPair MerchanrId = StringPair.of("MerchanrId",SdkSession.getInstance().merchantId);
                // Caching is off so each payment call reaches the server; page 1 is used because
                // one object is loaded, not a list.
                apiLoader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, requestTime, d, s, accessToken, PartnerId, Refcode, DeviceId, MerchanrId, extGame, ServerId,roleId,roleName,AppId));
                apiLoader.loadObject(responseCallback);
            }
        });        
    }
    
    private ObjectLoadListener responseCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            // Failures reported through onError are shown with the fixed code -404.
            activity.showErrorToast(-404, error);
        }
        
        @Override
        public void onObjectResult(boolean success, ListItem listItem, ApiResponse response) {
            activity.dismissProgress();
            if(success){
                
                Bundle bundle = new Bundle();
                // The server's data string becomes the web view's payment address, and the amount
                // is forwarded for display there.
                bundle.putString("url payment", response.data);
                bundle.putString("phương thức thanh toán qua webview", PaymentMethod.ATM.toString());
                bundle.putString("amount", amount);
                activity.openHomeFragment(new PaymentWebViewFragment(), bundle);
            }else {
                // Both -102 and -103 leave currentState at -102; only the toast text differs.
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if(response.errorCode == -103){
                   activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                   activity.currentState = -102;
               } else {
                    try {
                        // Other errors read "message" from the response's string form. If that is
                        // not JSON or lacks the key, the exception is only printed and no toast
                        // appears.
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    
    // Pipe-joined request fields, encrypted with the secret key
    private String buildData(boolean urlEncode){
        // The secret key is both the last field and the encryption key. For example, client key
        // "ck", amount "50000" and description "nap" give "ck|50000|nap|<ip>|<secret>" before
        // encryption.
        String a = SdkSession.getInstance().clientKey + "|" + amount + "|" + description   + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if(urlEncode)
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, a));
        else
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, a);
    }
    
    // Request signature: hash of the pipe-joined key, payload, extra info, address, time and secret key
    private String buildSign(String data) {
        // The local IP is looked up again here, separately from buildData. Example input:
        // "ck|<cipher>|<extra>|<ip>|<time>|<secret>", hashed to MD5 hex.
        String sign = SdkSession.getInstance().clientKey + "|" + data  + "|" + extraInfo + "|" + AppUtils.getLocalIpAddress() + "|" + this.requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(sign);
    }
}
