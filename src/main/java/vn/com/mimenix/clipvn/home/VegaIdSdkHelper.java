/*
 * Static entry points that the host app calls, each of which reads or writes fields on the shared
 * SdkSession singleton and then sends a request or opens an SDK screen. Screen calls start
 * VegaIDActivityHome with a "screen show" extra that names the screen, and park the caller's
 * listener in CallbackHolder under one fixed key. pay starts a billing activity instead.
 * setActivity must run first, because most methods use the stored activity as their context. Login
 * calls clear presentPayment and showing, while setFloatingButtonEnabled sets presentPayment and
 * registers the floating-button receiver.
 */
package vn.com.mimenix.clipvn.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.payment.BalanceFetcher;
import vn.com.mimenix.clipvn.account.AutoLoginTask;
import vn.com.mimenix.clipvn.account.CheckReviewRequest;
import vn.com.mimenix.clipvn.floating.FloatingButton;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.CallbackHolder;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

import wei.mark.standout.StandOutWindow;

public class VegaIdSdkHelper {

    /**
     * Replaces any earlier activity on the session; later show, pay, logout and toast calls all
     * use whichever activity was stored last.
     */
    public static void setActivity(Activity activity) {
        SdkSession.getInstance().activity = activity;
    }

    /**
     * The listener is only kept on the session here; no method in this class calls it.
     */
    public static void setCloseSdkListener(OnCloseSDKListener listener) {
        SdkSession.getInstance().vegaidCloseListener = listener;
    }

    /**
     * Only stored on the session, like the close listener; this class never invokes it.
     */
    public static void setTokenExpiredListener(OnTokenExpiredListener listener) {
        SdkSession.getInstance().vegaidExpiredTokenListener = listener;
    }

    /**
     * When no activity is set, this does nothing and the listener is never called. On success the
     * result code is 0, and the parsed "data" value is also kept as reviewCheck.
     */
    public static void checkReview(final OnCheckReviewListener listener) {
        if (SdkSession.getInstance().activity != null) {
            CheckReviewRequest checkReviewRequest = new CheckReviewRequest();
            checkReviewRequest.setContext(SdkSession.getInstance().activity);
            checkReviewRequest.setCallback(new ObjectLoadListener() {
                @Override
                public void onObjectResult(boolean isSuccess, ListItem item, ApiResponse response) {
                    Log.e("status", response.toString());
                    if (isSuccess) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // "data" is read as a string and then parsed, so it works whether the
                            // server sends a JSON number or a numeric string. A missing key throws
                            // JSONException and a non-numeric value throws NumberFormatException,
                            // and in both cases the listener is not called.
                            int dataParse = Integer.parseInt(jsonObject.getString("data"));
                            String messageParse = jsonObject.getString("message");
                            SdkSession.getInstance().reviewCheck = dataParse;
                            listener.onResultReview(0, messageParse, dataParse);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            Log.e("checkreview", "data null");
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(response.toString());
                            // On failure the server's own code is passed on instead of 0, but only
                            // when code, data and message all parse. For example, a failure body
                            // whose data is JSON null reads as the text "null", fails parseInt,
                            // logs "data null" and skips the callback.
                            int codeParse = Integer.parseInt(jsonObject.getString("code"));
                            int dataParse = Integer.parseInt(jsonObject.getString("data"));
                            String messageParse = jsonObject.getString("message");
                            listener.onResultReview(codeParse, messageParse, dataParse);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NumberFormatException e) {
                            Log.e("checkreview", "data null");
                        }
                    }
                }

                @Override
                public void onError(String message) {
                    // Errors reported through onError give -1 for both the code and the data,
                    // along with the message.
                    listener.onResultReview(-1, message, -1);
                }
            });
            // The request is sent only after the callback is attached, so no result can arrive
            // without a listener in place.
            checkReviewRequest.sendCheckReviewRequest();
        }
    }

    public static boolean isLoggedIn() {
        Activity activity = SdkSession.getInstance().activity;
        if (activity != null) {
            // An empty stored token counts as logged out. This checks only the preference, not the
            // session account that pay and showAccountInfo require, so the two can disagree until
            // logout clears both.
            String accessToken = AppPrefs.getAccessToken(activity);
            return !accessToken.isEmpty();
        }
        return false;
    }

    public static void getBalance(VegaIDGetBalanceListener listener) {
        // The operation type is put on the session before the fetch is submitted; pay and
        // verifyAccount tag the session the same way with their own types.
        SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_GET_BALANCE;
        // gọi request lấy số dư ở đây
        BalanceFetcher fetcher = new BalanceFetcher();
        fetcher.setBalanceListener(listener);
        fetcher.submit();
    }


    /**
     * Unlike the login variants, this sets showing to true and leaves presentPayment
     * unchanged. An intent cannot carry the listener, so it goes through CallbackHolder under a
     * fixed key that must match the one the home screen reads back.
     */
    public static void showRegisterScreen(Context context, final OnVegaIdLoginListener listener) {
        SdkSession.getInstance().showing = true;
        Intent intent = new Intent(context, VegaIDActivityHome.class);
        intent.putExtra("screen show", "show register screen");
        CallbackHolder callbackHolder = CallbackHolder.getInstance();
        callbackHolder.put("put callback interface", listener);
        context.startActivity(intent);
    }

    /**
     * Takes an explicit context rather than the stored activity. Like showLogin, it still resets
     * showing and presentPayment.
     */
    public static void showLoginScreen(Context context, OnVegaIdLoginListener listener) {
        SdkSession.getInstance().showing = false;
        SdkSession.getInstance().presentPayment = false;
        Intent intent = new Intent(context, VegaIDActivityHome.class);
        intent.putExtra("screen show", "show login");
        CallbackHolder callbackHolder = CallbackHolder.getInstance();
        callbackHolder.put("put callback interface", listener);
        context.startActivity(intent);
    }

    public static void autoLogin(OnVegaIDAutoLoginListener listener) {
        // gọi callback khi có kết quả trả về
        SdkSession.getInstance().presentPayment = false;
        // The stored activity must be set, because it is read here and for the not-logged-in
        // message. With an empty token the listener is called at once with -1 and null for both
        // trailing values, and nothing is kept on the session.
        String token = AppPrefs.getAccessToken(SdkSession.getInstance().activity);
        if (token.isEmpty()) {
            // khi chưa có token -> chưa login
            listener.onResult(-1, SdkSession.getInstance().activity.getString(R.string.is_not_login), null, null);
        } else {
            // đã có token ( đã log in ) thì bắt đầu chuyển về có data
            SdkSession.getInstance().vegaidAutoLoginListener = listener;
            // The listener is parked in vegaidAutoLoginListener rather than given to
            // AutoLoginTask, which is built with null. The server time is fetched first, and the
            // profile request starts only inside that callback with the returned time.
            AppUrlHelper.provideTime(SdkSession.getInstance().activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    AutoLoginTask autoLoginTask = new AutoLoginTask(SdkSession.getInstance().activity, null);
                    autoLoginTask.setRequestTime(time);
                    autoLoginTask.fetchProfile();
                }
            });
        }
    }

    public static void showLogin(OnVegaIdLoginListener listener) {
        // gọi callback khi có kết quả đăng nhập
        SdkSession.getInstance().presentPayment = false;
        SdkSession.getInstance().showing = false;
        Context context = SdkSession.getInstance().activity;
        // Same screen as showLoginScreen, but it uses the stored activity and checks it first.
        // With no activity it only logs, and the listener is never stored or called.
        if (context != null) {
            Intent intent = new Intent(context, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show login");
            CallbackHolder callbackHolder = CallbackHolder.getInstance();
            callbackHolder.put("put callback interface", listener);
            context.startActivity(intent);
        } else {
            Log.e("VegaSDK", "context is null");
        }
    }

    public static void loginGame(boolean showRegisterScreen, OnVegaIDLoginGameListener listener) {
        // gọi callback khi có kết quả trả về
        SdkSession.getInstance().presentPayment = false;
        SdkSession.getInstance().showing = false;
        // true: chuyển về có data. false: luôn luôn chuyển về login screen
        if (showRegisterScreen) {
            String token = AppPrefs.getAccessToken(SdkSession.getInstance().activity);
            if (token.isEmpty()) {
                listener.onLogin(-1, "Chưa login", null, null);
            } else {
                SdkSession.getInstance().vegaidLoginGameListener = listener;
                AppUrlHelper.provideTime(SdkSession.getInstance().activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        AutoLoginTask autoLoginTask = new AutoLoginTask(SdkSession.getInstance().activity, null);
                        autoLoginTask.setRequestTime(time);
                        autoLoginTask.fetchProfile();
                    }
                });
            }
        } else {
            Intent intent = new Intent(SdkSession.getInstance().activity, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show login game");
            CallbackHolder callbackHolder = CallbackHolder.getInstance();
            callbackHolder.put("put callback interface", listener);
            SdkSession.getInstance().activity.startActivity(intent);
        }

    }

    /**
     * Opens only while the account is set, which logout clears. Otherwise a not-logged-in toast is
     * shown and the listener is not called.
     */
    public static void showAccountInfo(OnVegaIDShowAccountInfoListener listener) {
        // sau login thì hiện tại acc info.
        if (SdkSession.getInstance().account != null) {
            Intent intent = new Intent(SdkSession.getInstance().activity, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show account information");
            CallbackHolder callbackHolder = CallbackHolder.getInstance();
            callbackHolder.put("put callback interface", listener);
            SdkSession.getInstance().activity.startActivity(intent);
        } else {
            // The toast also uses the stored activity as its context, so the activity is needed on
            // this path too.
            Toast.makeText(SdkSession.getInstance().activity, SdkSession.getInstance().activity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    public static void showAccountInfoFlagged(OnVegaIDShowAccountInfoListener listener) {
        if (SdkSession.getInstance().account != null) {
            // This matches showAccountInfo except that isLocked is set to true before the screen
            // starts; nothing in this class sets it back to false.
            SdkSession.getInstance().isLocked = true;
            Intent intent = new Intent(SdkSession.getInstance().activity, VegaIDActivityHome.class);
            intent.putExtra("screen show", "show account information");
            CallbackHolder callbackHolder = CallbackHolder.getInstance();
            callbackHolder.put("put callback interface", listener);
            SdkSession.getInstance().activity.startActivity(intent);
        } else {
            Toast.makeText(SdkSession.getInstance().activity, SdkSession.getInstance().activity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires the account; otherwise only a toast is shown. The product fields and the listener
     * are copied onto the session before either screen starts.
     */
    public static void pay(final SDKProductObject object, OnVegaIdPaymentListener listener) {
        if (SdkSession.getInstance().account != null) {

            SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_PAYMENT;
            // The product id, name, type and request price go into the session's email, fullName,
            // birthday and packageIndex fields. Anything that reads those fields after this call
            // sees product values.
            SdkSession.getInstance().email = object.getProductId();
            SdkSession.getInstance().fullName = object.getProductName();
            SdkSession.getInstance().birthday = object.getProductType();
            SdkSession.getInstance().rechargeTypeText = "thanh toán gói cước";
            SdkSession.getInstance().packageIndex = object.getProductRequestPrice();
            SdkSession.getInstance().vegaidPaymentListener = listener;
            // A retryCount of exactly 2 starts the Google recharge activity with no extras, which
            // leaves the session fields above as the only product data handed over. Any other
            // value, such as 0, 1 or 3, opens VegaIDActivityBilling with the product object and
            // its name as extras.
            if(SdkSession.getInstance().retryCount!=2) {
                Intent intent = new Intent(SdkSession.getInstance().activity, VegaIDActivityBilling.class);
                intent.putExtra("flag", "thanh toán gói cước");
                intent.putExtra("amount", object);
                intent.putExtra("package amount", object.getProductName());
                SdkSession.getInstance().activity.startActivity(intent);
            }else {
                Intent intent = new Intent(SdkSession.getInstance().activity,
                       VegaIDRechargeGoogleActivity.class);
                SdkSession.getInstance().activity.startActivity(intent);
            }

        } else {
            Toast.makeText(SdkSession.getInstance().activity, SdkSession.getInstance().activity.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs only when both the account and activity are set. Any exception from the logger is
     * printed and swallowed, so the caller never sees it. "data" is sent under the "date time"
     * key.
     */
    public static void logPurchaseEvent(String eventName, String data, String money) {
        VegaIDAccountObject accountInfo = SdkSession.getInstance().account;
        if (accountInfo != null && SdkSession.getInstance().activity != null) {
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(SdkSession.getInstance().activity);
                Bundle params = new Bundle();
                params.putString("User ID", accountInfo.mId);
                params.putString("User Name", accountInfo.mName);
                params.putString("money", money);
                params.putString("date time", data);
                logger.logEvent(eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void verifyAccount(OnVegaIdVerifyListener listener) {
        final Activity context = SdkSession.getInstance().activity;
        if (SdkSession.getInstance().account != null) {
            // The operation type is tagged only on the logged-in path. The other path leaves
            // typeRefreshToken unchanged, shows a toast and calls no listener.
            SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT;
            Intent intent = new Intent(context, VegaIDActivityHome.class);
            intent.putExtra("screen show", "verify");
            CallbackHolder callbackHolder = CallbackHolder.getInstance();
            callbackHolder.put("put callback interface", listener);

            context.startActivity(intent);
        } else {
            Toast.makeText(context, context.getString(R.string.not_login), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isLoggedIn depends on the stored token, while the account, payment and verify screens depend
     * on the account, so both are cleared here.
     */
    public static void logout() {
        // isSuccess is cleared along with the account. The stored activity is the context for
        // clearing the token, so it must be set.
        SdkSession.getInstance().isSuccess = false;
        // xoá accesstoken
        SdkSession.getInstance().account = null;
        AppPrefs.clearAccessToken(SdkSession.getInstance().activity);
    }

    public static void setFloatingButtonEnabled(boolean isEnabled) {
        // add nút tab floating phía ngoài có thể move.

        if (isEnabled) {
            // bật tab.
            SdkSession.getInstance().presentPayment = true;
            // isReady records that the enable branch ran. The disable branch does its teardown
            // only while isReady is true, then clears isReady and presentPayment in every case.
            SdkSession.getInstance().isReady = true;
            StandOutWindow.a(SdkSession.getInstance().activity, FloatingButton.class, 0);
            if (SdkSession.getInstance().activity != null) {
                // The filter lists exactly the two actions that both floating-button receivers
                // handle. The session receiver is registered on the stored activity and later
                // unregistered on it, so calling setActivity between enable and disable changes
                // which activity the unregister call targets.
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.action.SHOW_WINFORMATION_USER");
                filter.addAction("com.action.SHOW_LOGIN_SCREEN");
                SdkSession.getInstance().activity.registerReceiver(SdkSession.getInstance().receiver, filter);
            }
        } else {
            // tắt tab.
            if (SdkSession.getInstance().isReady) {
                StandOutWindow.a(SdkSession.getInstance().activity, FloatingButton.class);
                if (SdkSession.getInstance().activity != null) {
                    if (SdkSession.getInstance().receiver != null) {
                        SdkSession.getInstance().activity.unregisterReceiver(SdkSession.getInstance().receiver);
                    }
                }
            }
            SdkSession.getInstance().isReady = false;
            SdkSession.getInstance().presentPayment = false;
        }
    }

    /**
     * Callers reach these nested enums through the helper, as VegaIdSdkHelper.LoginType and so on;
     * each is a fixed set of constants with no fields or methods.
     */
    public enum LoginType {
        REGISTER_USERNAME,
        REGISTER_EMAIL,
        REGISTER_PHONE,
        NORMAL_LOGIN,
        LOGIN_FACEBOOK,
        LOGIN_GOOGLE,
        LOGIN_QUICK
    }

    public enum ContactType {
        EMAIL,
        PHONE,
        EMAIL_OR_PHONE
    }

    public enum PaymentMethod {
        CARD,
        ATM,
        VISA,
        GOOGLE,
        VXU,
        CLOSE_APP,
        CLIPCARD,
        TELCO
    }

    public enum ClipKeyMode {
        VGSDK_EN_CLIPK,
        VGSDK_AN_CLIPK
    }

    public enum AccountAction {
        LOGOUT,
        CHANGE_AVATAR,
        CHANGE_EMAIL,
        CHANGE_PHONE,
        CONNECT_SOCIAL,
        UPDATE_INFO,
        UPDATE_IDENTITY,
        CANCEL_CONNECT,
        RECHASE_ZEN,
        RECHARGE_VXU,
        CLOSE_APP,
        CHANGE_PASSWORD,
        UPGRADE_ACCOUNT
    }

    public enum AccountServiceType {
        VEGAID,
        VEGAGAME,
        ZENID,
        GABAID,
        GAME_OFFLINE
    }

    public enum RegisterType {
        QUICK_REGISTER,
        NORMAL_REGISTER
    }

    public enum RegisterMode {
        GONE_REGISTER_VIA_MAIL_PHONE,
        PHONE_REGISTER,
        EMAIL_REGISTER,
        PHONEORMAIL_REGISTER
    }
}
