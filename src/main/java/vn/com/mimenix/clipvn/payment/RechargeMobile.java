/*
 * Starts a mobile recharge by posting an encrypted, signed "rechargemobileinit" request to the
 * billing server chosen by account service type. The constructor takes the activity, request tag,
 * user key and callback, and only the account id is set afterwards, which must happen before
 * submit. submit waits for a request time, builds the payload from the user key and the session's
 * new email, and signs it with the account id. It then sends the result with mode "client" and
 * session and device fields. Building an instance rewrites the global ApplicationBase.baseUrl.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class RechargeMobile {

    private NativeActivityBase activity;
    private RequestTag listener;
    /**
     * userKey feeds the encrypted payload and accountId feeds the sign. requestTime is filled only
     * by submit's time callback.
     */
    private String accountId, userKey, requestTime;
    private ObjectLoadListener callback;

    public RechargeMobile(NativeActivityBase activity, RequestTag listener, String userKey, ObjectLoadListener callback) {
        // Sets the shared global base URL: ZENID uses ZenId billing, and every other type uses
        // VegaId billing. Later ApiLoader requests from anywhere use this host.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
        this.listener = listener;
        this.userKey = userKey;
        this.callback = callback;
    }

    /**
     * Set account id
     *
     * @param accountId
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * Submit API
     */
    public void submit() {
        // Everything is built inside the time callback, since request_time and the sign need the
        // supplied time. accountId is read here, so setAccountId must come first.
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                requestTime = time;
                // The anonymous resolver only calls the base getItemClass, so it picks item
                // classes exactly as the base ResponseTypeResolver does.
                ApiLoader loader = new ApiLoader("rechargemobileinit", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return super.getItemClass(json);
                    }
                }, activity, listener);
                StringPair client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair request_time = StringPair.of("request_time", requestTime);
                StringPair data = StringPair.of("data", buildData(true));
                // The payload is built twice: the URL-encoded copy is sent as data and the raw
                // copy is hashed into the sign.
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair player = StringPair.of("player", SdkSession.getInstance().newEmail);
                StringPair ServerId = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                StringPair roleId = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair roleName = StringPair.of("roleName", SdkSession.getInstance().roleName);
                StringPair PartnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair Refcode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
                StringPair DeviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair AppId = StringPair.of("AppId", SdkSession.getInstance().appId);
                StringPair MerchanrId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
                StringPair MerchantNumber = StringPair.of("MerchanrId", SdkSession.getInstance().phoneNumber);
                // Fixed value: every request from this class is sent with mode "client".
                StringPair mode = StringPair.of("mode","client");

                loader.setCacheEnabled(false)
                        .setPageIndex(1)
                        .setParams(RequestManager.toMap(client_key, mode, request_time, data, sign, access_token, PartnerId, Refcode, MerchantNumber,
                                DeviceId, MerchanrId, ServerId, roleId, roleName, AppId, player));
                loader.loadObject(callback);
            }
        });
    }

    /**
     * Encrypts "clientKey|userKey|newEmail|localIp|secretKey" with triple DES under the session
     * secret key. The field order differs from the purchase classes, and a null user key is
     * written as "null".
     */
    private String buildData(boolean isUrlEncode) {
        String clientKey = SdkSession.getInstance().clientKey;
        String partner_user_id = SdkSession.getInstance().newEmail;
        String user_key = this.userKey;
        String local_ip = AppUtils.getLocalIpAddress();
        String plainTextMessage = clientKey + "|"
                + user_key + "|"
                + partner_user_id + "|"
                + local_ip + "|"
                + SdkSession.getInstance().secretKey;
        if (isUrlEncode) {
            // Encoding is for transport only. The sign is calculated from the unencoded cipher
            // text.
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, plainTextMessage));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, plainTextMessage);
        }
    }

    private String buildSign(String data) {
        String clientKey = SdkSession.getInstance().clientKey;
        String account_id = this.accountId;
        String local_ip = AppUtils.getLocalIpAddress();
        String request_time = requestTime;
        String plainTextMessage = clientKey + "|"
                + data + "|"
                + account_id + "|"
                + local_ip + "|"
                + request_time + "|"
                + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(plainTextMessage);
    }

}
