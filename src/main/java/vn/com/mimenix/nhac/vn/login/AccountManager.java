/*
 * Manages the signed-in account. It trades a VegaID login result for an app account, refreshes the
 * account info, opens the VegaID login screen and logs out. Each server call is sent
 * asynchronously with Retrofit's enqueue. Its handler updates LoginStorage and the shared
 * NhacApplication account, then sends the local "account change" broadcast so other screens can
 * refresh. loginWithVegaId shows a loading dialog and hands the VegaID result to authenticate,
 * whose response handlers hide that dialog. Callers learn the outcome through the optional
 * AccountCallback or ResultCallback.
 */
package vn.com.mimenix.nhac.vn.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.ApiObject;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.AccountJson;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class AccountManager {

    public static final String TAG = AccountManager.class.getName();

    /**
     * Same as authenticateWithCallback, but with no callback.
     */
    public void authenticate(final VegaIDAccountObject vegaIDAccountObject, final ActivitiBase context, final RequestTag tag) {
        authenticateWithCallback(vegaIDAccountObject, context, tag, null);
    }

    public void authenticateWithCallback(final VegaIDAccountObject result, final ActivitiBase activity, final RequestTag tag, final AccountCallback callback) {
        // A fixed OS label is sent as device_os; the device and push ids come from AppUtils and
        // GcmPreferences.
        final String deviceOs = "ANDROID";
        final String deviceId = AppUtils.getDeviceId(activity);
        final String pushId = GcmPreferences.getRegistrationId(activity);
        // The verify statuses are sent as their String.valueOf text.
        String isValidateEmail = String.valueOf(result.mVerify_Email_Status);
        String isValidateMobile = String.valueOf(result.mVerify_Mobile_Status);
        // Form fields for vega/authenticate, mostly copied from the VegaID result under the
        // server's key names.
        final Map<String, String> params = new HashMap<>();
        params.put("token", result.mAccess_Token);
        params.put("refresh_token", result.mRefresh_Token);
        params.put("account_id", String.valueOf(result.mId));
        params.put("account_name", result.mName);
        params.put("device_id", deviceId);
        params.put("push_id", pushId);
        params.put("device_os", deviceOs);
        params.put("email", result.mEmail);
        params.put("phone", result.mMobile);
        params.put("validate_email", isValidateEmail);
        params.put("validate_phone", isValidateMobile);
        params.put("full_name", result.mFullName);
        params.put("avatar", result.mAvatar);
        final ApiService client = RetrofitClient.createService(ApiService.class);
        Call<AccountJson> authenCall = client.getAccountJson("vega/authenticate", params);
        authenCall.enqueue(new Callback<AccountJson>() {
            @Override
            public void onResponse(Call<AccountJson> call, Response<AccountJson> response) {
                // hideLoading runs only while the activity is alive, because the response may
                // arrive after the activity has begun finishing.
                if (!activity.isFinishing()) {
                    activity.hideLoading();
                }
                if (response.isSuccessful()) {
                    AccountJson accountJson = response.body();
                    if (accountJson != null) {
                        // Success means a parsed body whose error code equals
                        // ApiConstants.SUCCESS_CODE. Any other code shows the server's error
                        // message.
                        boolean success = accountJson.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (success) {
                            Account account = accountJson.getData();
                            // If the server returns an empty name or avatar, the values from
                            // VegaID are used instead.
                            if (TextUtils.isEmpty(account.fullName)) {
                                account.fullName = result.mName;
                            }
                            if (TextUtils.isEmpty(account.avatar)) {
                                account.avatar = result.mAvatar;
                            }
                            // Records the login. LastLogoutId "0" here pairs with the "1" written
                            // after a successful logout.
                            LoginStorage.setTypeLogin("WIFI", activity);
                            LoginStorage.setLastLoginName(account.loginName, activity);
                            LoginStorage.setLoginName(account.getName(), activity);
                            LoginStorage.setLastLoginId(String.valueOf(account.id), activity);
                            LoginStorage.setLastLogoutId("0", activity);
                            NhacApplication.setAccount(account);
                            // accountChanged is raised only if a session was already active before
                            // this login.
                            if (NhacApplication.loggedIn) {
                                NhacApplication.accountChanged = true;
                            }
                            // The local broadcast reaches in-process receivers of "account
                            // change". The second call is an ordinary app-wide broadcast for
                            // "action_notifi_change".
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("account change"));
                            Intent intent = new Intent("action_notifi_change");
                            activity.sendBroadcast(intent);
                            StringBuilder sb = new StringBuilder();
                            // Analytics label; for example, an account named An with id 42 gives
                            // "18 - An - 42".
                            sb.append("18").append(" - ").append(account.fullName).append(" - ").append(account.id);
                            AnalyticsTracker.getInstance(activity).logEvent(
                                    activity.getString(R.string.account_category),
                                    activity.getString(R.string.account_action_login_after_call_api),
                                    sb.toString()
                            );
                        } else {
                            activity.showToast(accountJson.getErrorMsg());
                            StringBuilder sb = new StringBuilder();
                            sb.append("18").append(" - ").append(accountJson.getErrorMsg()).append(" - ").append(accountJson.getErrorCode());
                            AnalyticsTracker.getInstance(activity).logEvent(
                                    activity.getString(R.string.account_category),
                                    activity.getString(R.string.account_action_login_after_call_api),
                                    sb.toString()
                            );
                        }
                        // Called after both a success and an error code. After an error code, it
                        // receives whatever account NhacApplication already held.
                        if (callback != null) {
                            callback.onAccount(NhacApplication.getAccount());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountJson> call, Throwable t) {
                // The UI is touched only while the activity is not finishing. Loading is hidden
                // on this failure path as well as after a response.
                if (!activity.isFinishing()) {
                    activity.hideLoading();
                    activity.showToast(activity.getString(R.string.connect_server_error));
                }
                if (callback != null) {
                    // A transport failure reports null.
                    callback.onAccount(null);
                }
            }
        });
    }

    /**
     * Reloads the current account from account/info and replaces the shared account on success. An
     * error code only shows a toast and changes nothing stored.
     */
    public void fetchAccountInfo(final ActivitiBase activity, RequestTag tag) {
        ApiService client = RetrofitClient.createService(ApiService.class);
        Call<AccountJson> callAccountInfo = client.getAccountInfo("account/info");
        callAccountInfo.enqueue(new Callback<AccountJson>() {
            @Override
            public void onResponse(Call<AccountJson> call, Response<AccountJson> response) {
                if (response.isSuccessful()) {
                    AccountJson serverResponse = response.body();
                    if (serverResponse != null) {
                        boolean resultOk = serverResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (resultOk) {
                            // Replaces the shared account with the server's copy and notifies
                            // listeners the same way as after a login.
                            NhacApplication.setAccount(serverResponse.getData());
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(
                                    new Intent("account change"));
                        } else {
                            activity.showToast(serverResponse.getErrorMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountJson> call, Throwable t) {
            }
        });
    }

    public void loginWithVegaId(final ActivitiBase activity) {
        // A cancelable loading dialog that stays up until a cancel or authenticate's response
        // handler hides it.
        activity.showLoading(activity.getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.hideLoading();

            }
        });
        VegaIdSdkHelper.showRegisterScreen(activity, new OnVegaIdLoginListener() {
            @Override
            public void onLogin(String token, VegaIDAccountObject vegaIDAccountObject, VegaIdSdkHelper.LoginType loginType) {
                // The base URL is set from resources before the authenticate request is built.
                NhacApplication.baseUrl = activity.getResources().getString(R.string.base_url);
                AccountManager authenManager = new AccountManager();
                // The activity also serves as the RequestTag argument.
                authenManager.authenticate(vegaIDAccountObject, activity, activity);
            }
        });
    }

    /**
     * Same as logoutWithCallback, but with no callback.
     */
    public void logout(final ActivitiBase activity, final boolean showMessage) {
        logoutWithCallback(activity, showMessage, null);
    }

    public void logoutWithCallback(final ActivitiBase activity, final boolean showMessage, final ResultCallback<ApiObject> callback) {
        ApiService client = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> callLogout = client.getServerStatus("account/logout");
        callLogout.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (!activity.isFinishing()) {
                    activity.hideLoading();
                }
                if (response.isSuccessful()) {
                    BaseResponse serverResponse = response.body();
                    if (serverResponse != null) {
                        boolean resultOk = serverResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        // Local account data is cleared only after the server confirms the logout.
                        if (resultOk) {
                            clearAccount(activity);
                            // With showMessage false, the success path shows no toast; error
                            // toasts still show.
                            if (showMessage) {
                                if (TextUtils.isEmpty(serverResponse.getErrorMsg())) {
                                    activity.showToast(activity.getString(R.string.logout_success));
                                } else {
                                    activity.showToast(serverResponse.getErrorMsg());
                                }
                            }
                            // Marks the logout and also ends the VegaID SDK session.
                            LoginStorage.setLastLogoutId("1", activity);
                            VegaIdSdkHelper.logout();
                        } else {
                            if (TextUtils.isEmpty(serverResponse.getErrorMsg())) {
                                String message = activity.getString(R.string.logout_not_success);
                                if (!activity.isFinishing()) {
                                    activity.showToast(message);
                                }
                            } else {
                                if (!activity.isFinishing()) {
                                    activity.showToast(serverResponse.getErrorMsg());
                                }
                            }
                        }
                        // The callback result is null after both a success and an error code.
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // An empty throwable message shows the logout-failed text; any other failure is
                // reported as a server connection error.
                if (TextUtils.isEmpty(t.getMessage())) {
                    String message = activity.getString(R.string.logout_not_success);
                    if (!activity.isFinishing()) {
                        activity.hideLoading();
                        activity.showToast(message);
                    }
                } else {
                    if (!activity.isFinishing()) {
                        activity.hideLoading();
                        activity.showToast(activity.getString(R.string.connect_server_error));
                    }
                }
            }
        });
    }

    /**
     * Blanks the stored login fields, drops the shared account and access token, then broadcasts
     * "account change" so listeners see the logout. LastLogoutId is set by the caller, not here.
     */
    private void clearAccount(final ActivitiBase activity) {
        LoginStorage.setTypeLogin("", activity);
        LoginStorage.setLastLoginName("", activity);
        LoginStorage.setLoginName("", activity);
        LoginStorage.setLastLoginId("", activity);
        NhacApplication.setAccount(null);
        NhacApplication.accessToken = "";
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("account change"));
    }

    /**
     * Receives the shared account after authentication, or null after a network failure.
     */
    public interface AccountCallback {
        void onAccount(Account account);
    }

}
