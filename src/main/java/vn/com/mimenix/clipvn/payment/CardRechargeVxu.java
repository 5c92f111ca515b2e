/*
 * Sends a phone-card top-up request to the billing API and acts on the reply. The caller sets the
 * four card fields and then calls submit. submit first fetches the server time. It then builds an
 * encrypted data field and an MD5 sign over that data, the card secret, the device IP and the
 * time, and posts both with session values. billingListener treats a result flagged fromCache, or
 * errorCode -1, as finished: it refetches the coin total, notifies the session listeners and
 * closes the activity. Any other code shows an error and leaves the activity open.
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
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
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

public class CardRechargeVxu {

    private NativeActivityBase activity;

    private String cardSerial;

    private String cardCode;

    private String cardValue;

    /**
     * Used only in buildSign and never placed in the encrypted data, so it reaches the server only
     * through the hash.
     */
    private String cardSecret;

    private RequestTag payRequest;

    /**
     * Written by submit's time callback before buildSign reads it, and null until then.
     */
    private String serverTime;

    public CardRechargeVxu(NativeActivityBase activity) {
        // Writes the static, process-wide base URL, which stays set after this object is gone.
        // This class always picks the VegaId billing URL, whereas the other two recharge classes
        // choose by account service type.
        ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
        this.activity = activity;
    }

    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setCardValue(String cardValue) {
        this.cardValue = cardValue;
    }

    public void setCardSecret(String cardSecret) {
        this.cardSecret = cardSecret;
    }

    /**
     * Handles the card_addvxu reply. In every branch it first dismisses the progress dialog shown
     * by the activity.
     */
    private ObjectLoadListener billingListener = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
            // Network-level failures are reported under the fixed code -404, and the activity
            // stays open so the user can retry.
            activity.showErrorToast(-404, error);
            EventTracker.logEvent("THANH TOÁN SDK", "NẠP VXU QUA THẺ ĐIỆN THOẠI - Sau khi gọi API", error);
            activity.logSelectContent("59","CARD-ADD-VXU-ERROR","BILLING");
        }

        @Override
        public void onObjectResult(boolean fromCache, ListItem object, ApiResponse response) {
            activity.dismissProgress();
            // The fromCache flag is the success test here. Because submit disables the cache,
            // success depends on how ApiLoader sets this flag.
            if (fromCache) {
                activity.logSelectContent("60","CARD-ADD-VXU-SUCCESS","BILLING");
                EventTracker.logEvent("THANH TOÁN SDK", "NẠP VXU QUA THẺ ĐIỆN THOẠI - Sau khi gọi API", response.data);
                // The activity is finished only inside this callback, so it stays open until the
                // refreshed coin total arrives.
                CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {
                    @Override
                    public void onTotal(int total_pay) {
                        SdkSession.getInstance().account.mTotal_Pay = total_pay;
                        if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
                            try {
                                // The message is read back by parsing response.toString() as JSON.
                                // If that fails, this listener is skipped but the next listener
                                // and finish() still run.
                                SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(new JSONObject(response.toString()).getString("message"), SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.RECHARGE_VXU);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (SdkSession.getInstance().rechargeVxuListener != null) {
                            try {
                                // Result code 0 marks success for the recharge listener, with the
                                // freshly fetched total as the balance.
                                SdkSession.getInstance().rechargeVxuListener.onResult(0, new JSONObject(response.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        CardRechargeVxu.this.activity.finish();
                    }
                });
            } else {
                // Every non-success reply is logged as event 59, including the -1 case below,
                // which still completes like a success.
                activity.logSelectContent("59","CARD-ADD-VXU-ERROR","BILLING");
                EventTracker.logEvent("THANH TOÁN SDK", "NẠP VXU QUA THẺ ĐIỆN THOẠI - Sau khi gọi API", response.data);
                // errorCode -1 follows the same refresh-notify-finish path as success, but reports
                // -1 to rechargeVxuListener.
                if (response.errorCode == -1) {
                    CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {
                        @Override
                        public void onTotal(int total_pay) {
                            SdkSession.getInstance().account.mTotal_Pay = total_pay;
                            if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
                                try {
                                    SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(new JSONObject(response.toString()).getString("message"), SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.RECHARGE_VXU);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (SdkSession.getInstance().rechargeVxuListener != null) {
                                try {
                                    SdkSession.getInstance().rechargeVxuListener.onResult(-1, new JSONObject(response.toString()).getString("message"), VegaIdSdkHelper.PaymentMethod.CARD, SdkSession.getInstance().account.mTotal_Pay);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CardRechargeVxu.this.activity.finish();
                        }
                    });
                } else if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    // Both -102 and -103 set currentState to -102. Only the toast text differs.
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        // For any other code, the toast text comes from the reply's "message". If
                        // that key is missing, only a stack trace is printed, with no toast.
                        activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public void submit() {
        // Marks the session's refresh-token type before the request goes out.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
        // The request is built inside the time callback, so nothing is sent until the server time
        // is known. serverTime must be set before buildSign runs.
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String value) {
                serverTime = value;
                // This anonymous resolver only defers to super, so it behaves like a plain
                // ResponseTypeResolver.
                ApiLoader apiLoader = new ApiLoader("card_addvxu", new ResponseTypeResolver() {
                    @Override
                    public Class getItemClass(JSONObject item) {
                        return super.getItemClass(item);
                    }

                }, activity, payRequest);

                StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
                StringPair requestTime = StringPair.of("request_time", serverTime);
                // data carries the URL-encoded ciphertext. sign is computed from a second
                // buildData call over the ciphertext before URL-encoding.
                StringPair data = StringPair.of("data", buildData(true));
                StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
                StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
                StringPair serverId = StringPair.of("ServerId", SdkSession.getInstance().serverId);
                StringPair roleId = StringPair.of("roleId", SdkSession.getInstance().roleId);
                StringPair roleName = StringPair.of("roleName", SdkSession.getInstance().roleName);


                StringPair PartnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
                StringPair Refcode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
                StringPair DeviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
                StringPair AppId = StringPair.of("AppId", SdkSession.getInstance().appId);
                StringPair MerchanrId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

                StringPair mode = StringPair.of("mode", "client");


                // Caching is off and the page index is fixed at 1, because this is a one-shot
                // submission.
                apiLoader.setCacheEnabled(false)
                        .setPageIndex(1)
                        .setParams(RequestManager.toMap(clientKey,mode, requestTime, data, sign, access_token,PartnerId, Refcode, DeviceId, MerchanrId, serverId, roleId, roleName, AppId));
                apiLoader.loadObject(billingListener);
            }
        });
    }
    // Pipe-joined card fields, encrypted with the secret key
    private String buildData(boolean urlEncode) {
        // The fields are joined in a fixed order. For example, serial S, code C and value 10000
        // give clientKey|S|C|10000|ip|secretKey before Triple DES encryption.
        String raw = SdkSession.getInstance().clientKey
                + "|" + cardSerial
                + "|" + cardCode
                + "|" + cardValue
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + SdkSession.getInstance().secretKey;
        // The one-argument URLEncoder.encode uses the platform default charset.
        return urlEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance()
                .secretKey, raw)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw);
    }

    private String buildSign(String cardData) {
        // The sign input is clientKey|ciphertext|cardSecret|ip|serverTime|secretKey. Any change in
        // order or separator changes the hash.
        String com = SdkSession.getInstance().clientKey
                + "|" + cardData
                + "|" + cardSecret
                + "|" + AppUtils.getLocalIpAddress()
                + "|" + serverTime
                + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(com);
    }
}
