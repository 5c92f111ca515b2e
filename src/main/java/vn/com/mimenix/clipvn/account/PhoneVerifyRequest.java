/*
 * Sends the "verifymobile" request and applies its result to the shared SdkSession. Callers fill
 * the fields through the setters and then call sendVerifyRequest. That method builds an encrypted
 * "data" parameter and an MD5 "sign", then posts them through ApiLoader. On success the inner
 * callback replaces the whole session account with the one in the reply, then either reports to
 * the verify listener and finishes, or reports to the account-info listener and opens an account
 * screen. Failures branch on the server error code, as in the email flow.
 */
package vn.com.mimenix.clipvn.account;

import com.google.gson.Gson;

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
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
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
 * Sends the "verifymobile" request and handles its result.
 */
public class PhoneVerifyRequest {
    /**
     * Host activity used for progress, toasts, analytics, the stored access token and fragment
     * navigation.
     */
    private NativeActivityBase activity;
    /**
     * Sent as "request_time" and hashed into the signature.
     */
    private String requestTime;
    /**
     * Second field of the encrypted data; on -103 it is passed to TokenRefresher as the previous
     * value.
     */
    private String phone;
    /**
     * Fourth field of the encrypted data here, after secretCode, the reverse of the email
     * request's order; on -103 it becomes TokenRefresher's reference.
     */
    private String sessionCode;
    /**
     * Third field of the encrypted data; on -103 it becomes TokenRefresher's new value.
     */
    private String secretCode;
    /**
     * Fifth field of the encrypted data and TokenRefresher's description on -103.
     */
    private String otpCode;
    /**
     * Request tag set through setListener and handed to ApiLoader.
     */
    private RequestTag listener;
    /**
     * true routes success to vegaidVerifyListener plus finish(); false routes it to
     * vegaidShowAccountInfoListener plus an account screen.
     */
    private boolean fromResult;
    /**
     * Handles the verifymobile reply; every branch first dismisses the progress dialog.
     */
    private ObjectLoadListener callback = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean success, ListItem object, ApiResponse objectList) {
            activity.dismissProgress();
            if (success) {
                activity.logSelectContent("16", "CONFIRM-CHANGE-PHONE-SUCCESS", "ACCOUNT-INFORMATION");
                // Hides the keyboard before the screen changes or the activity closes.
                AppUrlHelper.hideKeyboard(activity);
                // The reply's data is parsed as a full account object and replaces the session
                // account. A null or mismatched data field would leave the session account null or
                // partly filled.
                VegaIDAccountObject mAccountVg = new Gson().fromJson(objectList.data, VegaIDAccountObject.class);
                SdkSession.getInstance().account = mAccountVg;
                try {
                    if (fromResult) {
                        if (SdkSession.getInstance().vegaidVerifyListener != null) {
                            // The message is parsed only when a listener exists. If parsing
                            // throws, the catch below logs it and finish() is skipped.
                            SdkSession.getInstance().vegaidVerifyListener.onResult(new JSONObject(objectList.toString()).getString("message"), SdkSession.getInstance().account, SdkSession.getInstance().loginMethod);
                        }
                        activity.finish();
                    } else {
                        if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
                            SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(new JSONObject(objectList.toString()).getString("message"), SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.CHANGE_PHONE);
                        }
                        // isFromGame selects AccountHeaderScreen or the account controller as the
                        // next fragment.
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
                activity.logSelectContent("15", "CONFIRM-CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
                // -102 means the access token is rejected: it is cleared from prefs, the activity
                // state is marked -102, and the expired-token listener is notified.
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
                            refresher.setActionType("CONFIRM_PHONE");
                            refresher.setPreviousValue(phone);
                            refresher.setNewValue(secretCode);
                            refresher.setReference(sessionCode);
                            refresher.setRequestTime(result);
                            refresher.setRequireOtp(false);
                            refresher.setDescription(otpCode);
                            refresher.refreshToken();
                        }

                    });
                } else {
                    // Other codes show the server's "message". A reply without that JSON field
                    // only logs the exception.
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
            // Network-level failures have no server code, so -404 is used for the toast.
            activity.dismissProgress();
            activity.showErrorToast(-404, mess);
            activity.logSelectContent("15", "CONFIRM-CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
        }
    };

    /**
     * Overwrites the static ApplicationBase.baseUrl, shared by all requests, choosing ZenID or
     * VegaID from the session's account service type.
     */
    public PhoneVerifyRequest(NativeActivityBase activity) {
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

    public void setFromResult(boolean isFromResult) {
        this.fromResult = isFromResult;
    }

    public void setPhone(String phoneNumber) {
        this.phone = phoneNumber;
    }

    public void setSessionCode(String session) {
        this.sessionCode = session;
    }

    public void setSecretCode(String code) {
        this.secretCode = code;
    }

    public void setListener(RequestTag tag) {
        this.listener = tag;
    }

    public void setOtpCode(String code) {
        this.otpCode = code;
    }

    /**
     * The setters, including setRequestTime, must be called beforehand. Unset fields become "null"
     * text inside the encrypted data and signature.
     */
    public void sendVerifyRequest() {
        ApiLoader getUserVerifyMobile = new ApiLoader("verifymobile", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject jsonResponse) {
                return super.getItemClass(jsonResponse);
            }
        }, activity, listener);
        StringPair pair_client_key = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair pair_merchantid = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair pair_request_time = StringPair.of("request_time", requestTime);
        StringPair pair_access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        // URL-encoded ciphertext is sent as data, while the sign below hashes the unencoded
        // ciphertext.
        StringPair pair_data = StringPair.of("data", secureSignData(true));
        StringPair pair_sign = StringPair.of("sign", secureSignSignature(secureSignData(false)));
        StringPair pair_mode = StringPair.of("mode", "client");
        getUserVerifyMobile.setParams(RequestManager.toMap(pair_client_key, pair_merchantid, pair_request_time, pair_mode, pair_access_token, pair_data, pair_sign)).setCacheEnabled(false).setPageIndex(1).loadObject(callback);
    }

    /**
     * Joins the request fields with "|" and encrypts them with the secret key,
     * URL-encoding the result when {@code encode} is set.
     */
    private String secureSignData(boolean encode) {
        // Example: phone "0900" gives clientKey|0900|secretCode|sessionCode|otpCode|ip|secretKey,
        // encrypted with Triple DES under secretKey.
        String clientKey = SdkSession.getInstance().clientKey;
        String phoneNumber = phone;
        String passcodeEncoded = secretCode;
        String otpCodeDecoded = sessionCode;
        String deviceData = otpCode;
        String ip = AppUtils.getLocalIpAddress();
        String temp = clientKey + "|" + phoneNumber + "|" + passcodeEncoded + "|" + otpCodeDecoded + "|" + deviceData + "|" + ip + "|" + SdkSession.getInstance().secretKey;
        if (encode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, temp));
        }
        return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, temp);
    }

    /**
     * MD5 hex of clientKey|ciphertext|requestTime|ip|secretKey, binding the data to this request
     * time and device IP.
     */
    private String secureSignSignature(String sign) {
        String clientKey = SdkSession.getInstance().clientKey;
        String requestTime = this.requestTime;
        String ipAddress = AppUtils.getLocalIpAddress();
        return AppUtils.md5Hex(clientKey + "|" + sign + "|" + requestTime + "|" + ipAddress + "|" + SdkSession.getInstance().secretKey);
    }
}
