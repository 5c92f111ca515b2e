/*
 * Sends the "verifyemail" request and applies its result to the shared SdkSession. The caller sets
 * the request fields through the setters, then calls sendVerifyRequest. That method encrypts the
 * fields into a "data" parameter, signs them, and posts them through ApiLoader. The inner callback
 * handles the result. On success it patches the session account and either notifies the verify
 * listener and closes the activity, or notifies the account-info listener and opens an account
 * screen. On failure it branches on the server's error code.
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

/**
 * Sends the "verifyemail" request and handles its result.
 */
public class EmailVerifyRequest {
    /**
     * Host activity; every result path uses it for the progress dialog, toasts, analytics, stored
     * access token and navigation.
     */
    private NativeActivityBase activity;
    /**
     * Sent as "request_time" and also mixed into the MD5 signature, so both must come from the
     * same value.
     */
    private String requestTime;
    /**
     * Becomes the second field of the encrypted data. On success it is copied into the session
     * account, and on -103 it is passed to TokenRefresher as the previous value.
     */
    private String email;
    /**
     * Third field of the encrypted data; on -103 it goes to TokenRefresher as the new value.
     */
    private String sessionCode;
    /**
     * Fourth field of the encrypted data; on -103 it goes to TokenRefresher as the reference.
     */
    private String secretCode;
    /**
     * Fifth field of the encrypted data; on -103 it goes to TokenRefresher as the description.
     */
    private String otpCode;
    /**
     * Request tag handed to ApiLoader together with the activity.
     */
    private RequestTag listener;
    /**
     * Chooses the success path: true notifies vegaidVerifyListener and finishes the activity,
     * false notifies vegaidShowAccountInfoListener and opens an account screen.
     */
    private boolean fromResult;
    /**
     * Handles the verifyemail reply: success updates the session, and failures branch on errorCode
     * (-102, -103 or any other).
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean success, ListItem object, ApiResponse objectList) {
            // Runs first so the progress dialog closes whatever the outcome.
            activity.dismissProgress();
            if (success) {
                activity.logSelectContent("20", "CONFIRM-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
                // The existing session account is patched in place rather than replaced, so its
                // other fields keep their previous values.
                SdkSession.getInstance().account.mEmail = email;
                SdkSession.getInstance().account.mVerify_Email_Status = 1;
                try {
                    if (fromResult) {
                        if (SdkSession.getInstance().vegaidVerifyListener != null) {
                            // The message is only parsed when a listener is set. A JSONException
                            // here jumps to the catch below and skips finish().
                            SdkSession.getInstance().vegaidVerifyListener.onResult(new JSONObject(objectList.toString()).getString("message"), SdkSession.getInstance().account, SdkSession.getInstance().loginMethod);
                        }
                        activity.finish();
                    } else {
                        if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
                            SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(new JSONObject(objectList.toString()).getString("message"), SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.CHANGE_EMAIL);
                        }
                        // isFromGame picks which account screen replaces the current one.
                        if (SdkSession.getInstance().isFromGame) {
                            activity.openFragment(new AccountHeaderScreen(), null);
                        } else {
                            activity.openFragment(new VegaIDFragmentAccountController(), null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                activity.logSelectContent("19", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");
                // -102 is handled as an expired access token: the token is cleared, the activity
                // state is set to -102, and the host app is told through the expired-token
                // listener.
                if (objectList.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    AppPrefs.clearAccessToken(activity);
                    activity.currentState = -102;
                    if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(-102, activity.getString(R.string.accesstoken_error), TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
                    }
                } else if (objectList.errorCode == -103) {
                    // Fetch the server time, then hand the confirmation over to TokenRefresher
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String result) {
                            TokenRefresher refresher = new TokenRefresher(activity);
                            refresher.setActionType("CONFIRM_EMAIL");
                            refresher.setPreviousValue(email);
                            refresher.setNewValue(sessionCode);
                            refresher.setRequireOtp(false);
                            refresher.setRequestTime(result);
                            refresher.setDescription(otpCode);
                            refresher.setReference(secretCode);
                            refresher.refreshToken();
                        }
                    });
                } else {
                    // For any other code the server's own "message" is shown. If the reply has no
                    // such JSON field, the exception is logged and no toast appears.
                    try {
                        activity.showErrorToast(objectList.errorCode, new JSONObject(objectList.toString()).getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onError(String mess) {
            // Transport failures carry no server code, so the toast uses -404. The failure is also
            // logged under "CHANGE_EMAIL".
            activity.dismissProgress();
            activity.showErrorToast(-404, mess);
            EventTracker.logEvent("CHANGE_EMAIL", "ERROR", mess);
            activity.logSelectContent("19", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");
        }
    };

    /**
     * Sets the static ApplicationBase.baseUrl, which is shared by every ApiLoader. Constructing
     * this object switches the target host to ZenID or VegaID for all later requests.
     */
    public EmailVerifyRequest(NativeActivityBase activity) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setFromResult(boolean isFromResult) {
        this.fromResult = isFromResult;
    }

    /**
     * All setters, above all setRequestTime, must be called first. Fields left unset are
     * concatenated as the text "null" into the encrypted data and signature.
     */
    public void sendVerifyRequest() {
        ApiLoader getUserVerifyMobile = new ApiLoader("verifyemail", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject jsonResponse) {
                return super.getItemClass(jsonResponse);
            }
        }, activity, listener);
        StringPair pair_client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair pair_merchantid = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair pair_request_time = StringPair.of("request_time", requestTime);
        StringPair pair_access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        // The data field is URL-encoded for transport, while the signature below is computed over
        // the same ciphertext before encoding. The server is expected to check the sign against
        // the decoded value.
        StringPair pair_data = StringPair.of("data", secureSignData(true));
        StringPair pair_sign = StringPair.of("sign", secureSignSignature(secureSignData(false)));
        StringPair pair_mode = StringPair.of("mode", "client");
        getUserVerifyMobile.setParams(RequestManager.toMap(pair_client_key, pair_mode,  pair_merchantid, pair_request_time,  pair_access_token, pair_data, pair_sign)).setCacheEnabled(false).setPageIndex(1).loadObject(callback);
    }

    /**
     * Joins the request fields with "|" and encrypts them with the secret key,
     * URL-encoding the result when {@code encode} is set.
     */
    private String secureSignData(boolean encode) {
        String clientKey = SdkSession.getInstance().clientKey;
        String emailAdress = email;
        String passcodeEncoded = sessionCode;
        String otpCodeDecoded = secretCode;
        String deviceData = otpCode;
        String ip = AppUtils.getLocalIpAddress();
        String temp = clientKey + "|" + emailAdress + "|" + passcodeEncoded + "|" + otpCodeDecoded + "|" + deviceData + "|" + ip + "|" + SdkSession.getInstance().secretKey;
        if (encode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, temp));
        }
        return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, temp);
    }

    /**
     * Signs clientKey|ciphertext|requestTime|ip|secretKey as an MD5 hex digest, tying the
     * encrypted data to the request time and device IP.
     */
    private String secureSignSignature(String sign) {
        String clientKey = SdkSession.getInstance().clientKey;
        String requestTime = this.requestTime;
        String ipAddress = AppUtils.getLocalIpAddress();
        return AppUtils.md5Hex(clientKey + "|" + sign + "|" + requestTime + "|" + ipAddress + "|" + SdkSession.getInstance().secretKey);
    }
}
