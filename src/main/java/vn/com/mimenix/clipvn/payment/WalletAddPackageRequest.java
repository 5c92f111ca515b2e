/*
 * Sends a wallet add-package purchase to the billing server and reports failures, handing an
 * expired session to a token refresher. As in the constructor, the shared base URL is switched to
 * the ZenId or VegaId billing host. submit() waits for a time, stores it in requestTime, then
 * builds an encrypted data field and an MD5 sign from it. It sends parameter sets that differ by
 * account type, and responseCallback reacts only to failures. The product fields kept on the
 * object feed both the payload and the refresher on error -103.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.account.TokenRefresher;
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

public class WalletAddPackageRequest {
    private NativeActivityBase activity;
    private RequestTag requestTag;
    /**
     * Set only in submit's time callback; buildSign depends on it being set first.
     */
    private String requestTime;
    /**
     * Product fields here and below are used in buildData and also passed unchanged to
     * TokenRefresher on -103.
     */
    private String productId;
    private String productName;
    private String itemCode;
    private String extraInfo;
    private String channelId;
    private String deviceInfo;
    private String merchantId;
    
    
    public WalletAddPackageRequest(NativeActivityBase activity,
                                   RequestTag requestTag,
                                   String productId,
                                   String productName,
                                   String itemCode,
                                   String extraInfo,
                                   String channelId,
                                   String deviceInfo,
                                   String merchantId) {

        // Static base URL, so this affects every later ApiLoader, not only this request.
        if(SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID){
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
        this.requestTag = requestTag;
        this.productId = productId;
        this.productName = productName;
        this.itemCode = itemCode;
        this.extraInfo = extraInfo;
        this.channelId = channelId;
        this.deviceInfo = deviceInfo;
        this.merchantId = merchantId;        
    }
    
    public void submit(){
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                requestTime = time;
                // The action name is fixed here, unlike the ATM request, which takes it as an
                // argument.
                ApiLoader apiLoader = new ApiLoader("wallet_addpackage", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return super.getItemClass(json);
                    }                    
                }, activity, requestTag);
                
                StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair requestTime = StringPair.of("request_time", WalletAddPackageRequest.this.requestTime);
                StringPair d = StringPair.of("data", buildData(true));
                // The sign covers the unencoded ciphertext, while data carries the URL-encoded
                // form.
                StringPair s = StringPair.of("sign",buildSign(buildData(false)));
                StringPair accessToken = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair extGame = StringPair.of("ext_game",SdkSession.getInstance().extGame);
                StringPair roleId = StringPair.of("roleId",SdkSession.getInstance().roleId);
                StringPair roleName = StringPair.of("roleName",SdkSession.getInstance().roleName);
                StringPair PartnerId = StringPair.of("PartnerId",SdkSession.getInstance().partnerId);
                StringPair Refcode = StringPair.of("Refcode",SdkSession.getInstance().refCode);
                StringPair DeviceId = StringPair.of("DeviceId",AppUtils.getDeviceId(activity));
                StringPair MerchanrId = StringPair.of("MerchanrId",SdkSession.getInstance().merchantId);
                StringPair mode = StringPair.of("mode", "client");
                // Non-VEGAID accounts send ServerId and AppId. VEGAID accounts send mode=client
                // instead, and that branch includes neither ServerId nor AppId.
                if(SdkSession.getInstance().accountServiceType != AccountServiceType.VEGAID){
                    StringPair ServerId = StringPair.of("ServerId",SdkSession.getInstance().serverId);
                    StringPair AppId = StringPair.of("AppId",SdkSession.getInstance().appId);
                    apiLoader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, requestTime, d, s, accessToken, extGame, PartnerId,Refcode, DeviceId, MerchanrId, ServerId,roleId,roleName,AppId));
                } else {
                    apiLoader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, requestTime, d, s, accessToken, extGame, PartnerId,Refcode, DeviceId, MerchanrId, mode,roleId,roleName));
                }
                apiLoader.loadObject(responseCallback);
            }
        });
    }
    /**
     * A successful reply only dismisses the progress indicator; nothing else happens on success.
     */
    private ObjectLoadListener responseCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
        }
        
        @Override
        public void onObjectResult(boolean success, ListItem listItem, ApiResponse response) {
            activity.dismissProgress();
            if (!success) {
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if(response.errorCode == -103){
                    // Passes every constructor value plus an in-app URI naming this action to
                    // TokenRefresher and starts its refresh. The last argument is null, and no
                    // toast is shown in this case.
                    new TokenRefresher(activity, requestTag, productId,productName,itemCode,extraInfo,channelId,deviceInfo,merchantId, "inapp://?action=wallet_addpackage",null).refreshToken();
                } else {
                    try {
                        // Reads "message" from the response text. A JSONException is only printed,
                        // leaving the user with no message.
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
        // Trace: productId "p1", productName "Gem", itemCode "i1", extraInfo "x" and channelId "c"
        // give "ck|p1|Gem|i1|x|c|x|<ip>|<secret>", which is then encrypted with the secret key.
        String a = SdkSession.getInstance().clientKey + "|" + productId + "|" + productName + "|" + itemCode  + "|" + extraInfo  + "|" + channelId + "|" + extraInfo  + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if(urlEncode)
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, a));
        else
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, a);
    }
    
    // Request signature: hash of the pipe-joined key, payload, merchant id, address, time and secret key
    private String buildSign(String data) {
        // Signs with the merchantId passed to the constructor, while the MerchanrId parameter sent
        // comes from the session.
        String sign = SdkSession.getInstance().clientKey + "|" + data + "|"  + merchantId + "|" + AppUtils.getLocalIpAddress() + "|" + this.requestTime + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(sign);
    }
}
