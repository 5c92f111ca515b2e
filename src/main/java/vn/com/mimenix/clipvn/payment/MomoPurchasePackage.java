/*
 * Starts a package purchase paid through MoMo by posting a signed request to the billing server
 * chosen from the session's account service type. The caller builds an instance, sets quantity,
 * account id, secret and callback, then calls submit. submit fetches a request time, encrypts a
 * payload with triple DES, signs it with an MD5 hash and sends both with session and device fields
 * through ApiLoader. The constructor writes the shared ApplicationBase.baseUrl, so the most
 * recently built payment object decides the billing host.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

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
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class MomoPurchasePackage {

    private NativeActivityBase activity;
    private RequestTag listener;
    /**
     * requestTime has no setter: submit fills it from the time callback before buildSign reads it,
     * so a sign built outside that callback would carry a stale or null time.
     */
    private String quantity, accountId, secret, requestTime;
    private ObjectLoadListener callback;

    public MomoPurchasePackage(NativeActivityBase activity) {
        // Writes the global base URL rather than an instance field, so every later ApiLoader
        // request goes to this host. ZENID picks the ZenId billing URL, and any other type, VEGAID
        // included, picks the VegaId one.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        }
        this.activity = activity;
    }

    /**
     * Set số lượng
     *
     * @param quantity
     */
    public void setQuantity(String quantity) {
        this.quantity = quantity;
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
     * Set mã bí mật
     *
     * @param secret
     */
    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Set callback
     *
     * @param callback
     */
    public void setCallback(ObjectLoadListener callback) {
        this.callback = callback;
    }

    /**
     * Submit API
     */
    public void submit() {
        // All request building happens inside the time callback, because both request_time and the
        // sign depend on the time it supplies. The setters must have been called before the
        // callback runs, since the fields are read only then.
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                requestTime = time;
                ApiLoader loader = new ApiLoader("MomoPurchasePackageInit", null, activity, listener);
                StringPair quantity_ = StringPair.of("quantity", quantity);
                // buildData runs twice: the URL-encoded cipher text goes into the data field,
                // while the sign hashes the raw cipher text. Each call reads the local IP again.
                StringPair data = StringPair.of("data", buildData(true));
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair requestTime_ = StringPair.of("request_time", requestTime);
                StringPair player = StringPair.of("player", SdkSession.getInstance().newEmail);
                StringPair roleId = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair roleName = StringPair.of("roleName", SdkSession.getInstance().roleName);
                StringPair PartnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair Refcode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
                StringPair DeviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair MerchanrId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

                // Every type except VEGAID, ZENID for example, also sends ServerId and AppId.
                // VEGAID sends the same fields without those two.
                if (SdkSession.getInstance().accountServiceType != VegaIdSdkHelper.AccountServiceType.VEGAID) {
                    StringPair ServerId = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                    StringPair AppId = StringPair.of("AppId", SdkSession.getInstance().appId);
                    loader.setCacheEnabled(false)
                            .setPageIndex(1)
                            .setParams(RequestManager.toMap(quantity_, data, ServerId, sign, client_key, access_token, Refcode, requestTime_, roleId, roleName, player,
                                    PartnerId, DeviceId, AppId, MerchanrId))
                            .loadObject(callback);
                } else {
                    loader.setCacheEnabled(false)
                            .setPageIndex(1)
                            .setParams(RequestManager.toMap(quantity_, data, sign, client_key, access_token, Refcode, requestTime_, roleId, roleName, player,
                                    PartnerId, DeviceId, MerchanrId))
                            .loadObject(callback);
                }
            }
        });
    }

    /**
     * Joins the client key, session email, birthday and full name, the account id twice, the local
     * IP and the session secret key with "|", then encrypts the result with triple DES keyed by
     * that same secret key. A null value is written into the text as "null" by string
     * concatenation.
     */
    private String buildData(boolean isUrlEncode) {
        String clientKey = SdkSession.getInstance().clientKey;
        String partner_user_id = SdkSession.getInstance().email;
        String player_name = SdkSession.getInstance().birthday;
        String transaction_id = SdkSession.getInstance().fullName;
        String account_id = this.accountId;
        String guaguaass = this.accountId;
        String local_ip = AppUtils.getLocalIpAddress();
        String plainTextMessage = clientKey + "|"
                + partner_user_id + "|"
                + player_name + "|"
                + transaction_id + "|"
                + account_id + "|"
                + guaguaass + "|"
                + local_ip + "|"
                + SdkSession.getInstance().secretKey;
        if (isUrlEncode) {
            // The encoded form is used only for the form field. buildSign gets the unencoded form,
            // so the server must check the sign against the decoded value.
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, plainTextMessage));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, plainTextMessage);
        }
    }

    private String buildSign(String data) {
        String clientKey = SdkSession.getInstance().clientKey;
        String secret = this.secret;
        String local_ip = AppUtils.getLocalIpAddress();
        String request_time = requestTime;
        String plainTextMessage = clientKey + "|"
                + data + "|"
                + secret + "|"
                + local_ip + "|"
                + request_time + "|"
                + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(plainTextMessage);
    }
}
