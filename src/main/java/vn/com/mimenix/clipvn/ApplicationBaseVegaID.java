/*
 * On application start, sets up the Facebook SDK and a shared CallbackManager, then fills the
 * SdkSession singleton from string, integer and boolean resources and the package's version info,
 * mapping small integer resource values to enum choices. It ends by calling checkBillingGoogle.
 * When a non-empty billing signature is stored in AppPrefs, that method asks AppUrlHelper for a
 * time and then sends the stored purchase values through a SaltRequest. The reply goes to the
 * listener from createPurchaseCallback, which logs events, sets restorePurchase, may raise the
 * coin balance and reports to restoreBillingGoogleListener. attachBaseContext installs MultiDex.
 */
package vn.com.mimenix.clipvn;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.account.SaltRequest;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnCheckReviewListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.SDKRoleObject;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class ApplicationBaseVegaID extends ApplicationBase {

    /**
     * Static so other code can reach the manager; it stays null until onCreate has run.
     */
    public static CallbackManager callbackManager;

    @Override
    public void onCreate() {
        // The base class initializes before any of the SDK and session setup below.
        super.onCreate();
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        callbackManager = CallbackManager.Factory.create();
        SdkSession.getInstance().clientKey = getString(R.string.client_key);
        SdkSession.getInstance().secretKey = getString(R.string.client_secret);
        SdkSession.getInstance().merchantId = getString(R.string.merchant_id);
        SdkSession.getInstance().appId = getString(R.string.app_id);
        SdkSession.getInstance().refCode = getString(R.string.refcode);
        SdkSession.getInstance().partnerId = getString(R.string.partner_id);
        SdkSession.getInstance().adsChannelId = getString(R.string.ads_channel_id);
        SdkSession.getInstance().adsCampaignId = getString(R.string.ads_campaign_id);
        SdkSession.getInstance().appNameService = getString(R.string.app_name_service);
        SdkSession.getInstance().exchangeRate = getResources().getInteger(R.integer.rate_convert_client_to_server);
        SdkSession.getInstance().serviceName = getString(R.string.service_name);
        SdkSession.getInstance().agencyId = getString(R.string.agency_id);
        // reviewCheck is written only when this listener fires; until then the session keeps its
        // previous value.
        VegaIdSdkHelper.checkReview(new OnCheckReviewListener() {
            @Override
            public void onResultReview(final int resId, final String msg, final int check) {
                SdkSession.getInstance().reviewCheck = check;
            }
        });
        SDKRoleObject obj = null;
        if (obj != null) {
            SdkSession.getInstance().roleId = obj.getRoleId();
            SdkSession.getInstance().roleName = obj.getRoleName();
            SdkSession.getInstance().serverId = obj.getServerId();
        } else {
            SdkSession.getInstance().roleId = "";
            SdkSession.getInstance().roleName = "";
            SdkSession.getInstance().serverId = "1";
        }
        SdkSession.getInstance().iapAutoCheck = getResources().getBoolean(R.bool.iap_autocheck);
        // Values 0, 1 and 2 select WAKA, CLIP and NHAC; any other value leaves serviceOTT
        // unchanged.
        int ottIndex = getApplicationContext().getResources().getInteger(R.integer.service_ott);
        if (ottIndex == 0) {
            SdkSession.getInstance().serviceOTT = ServiceOTT.WAKA;
        } else if (ottIndex == 1) {
            SdkSession.getInstance().serviceOTT = ServiceOTT.CLIP;
        } else if (ottIndex == 2) {
            SdkSession.getInstance().serviceOTT = ServiceOTT.NHAC;
        }
        SdkSession.getInstance().platform = "android";
        // versionName is stored as both buildVersion and iosVersion, and versionCode as a string
        // buildNumber. If the lookup fails, only iosVersion is reset to empty, and buildVersion
        // and buildNumber keep their prior values.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            final int versionCode = pInfo.versionCode;
            final String versionName = pInfo.versionName;
            SdkSession.getInstance().buildVersion = versionName;
            SdkSession.getInstance().buildNumber = versionCode + "";
            Log.e("version code + number", versionName + "-" + versionCode);
            SdkSession.getInstance().iosVersion = versionName + "";
        } catch (PackageManager.NameNotFoundException e) {
            SdkSession.getInstance().iosVersion = "";
            e.printStackTrace();
        }
        SdkSession.getInstance().rechargeRate = getResources().getInteger(R.integer.rate_recharge);
        SdkSession.getInstance().isQuickLogin = getResources().getBoolean(R.bool.is_quick_login);
        // Values 0 to 4 map in order to VEGAID, VEGAGAME, ZENID, GABAID and GAME_OFFLINE; other
        // values leave accountServiceType unchanged.
        int loginTypeIndex = getResources().getInteger(R.integer.service_type);
        if (loginTypeIndex == 0) {
            SdkSession.getInstance().accountServiceType = VegaIdSdkHelper.AccountServiceType.VEGAID;
        } else if (loginTypeIndex == 1) {
            SdkSession.getInstance().accountServiceType = VegaIdSdkHelper.AccountServiceType.VEGAGAME;
        } else if (loginTypeIndex == 2) {
            SdkSession.getInstance().accountServiceType = VegaIdSdkHelper.AccountServiceType.ZENID;
        } else if (loginTypeIndex == 3) {
            SdkSession.getInstance().accountServiceType = VegaIdSdkHelper.AccountServiceType.GABAID;
        } else if (loginTypeIndex == 4) {
            SdkSession.getInstance().accountServiceType = VegaIdSdkHelper.AccountServiceType.GAME_OFFLINE;
        }
        // true selects NORMAL_REGISTER and false selects QUICK_REGISTER, so registerType is always
        // set.
        if (getResources().getBoolean(R.bool.first_register_way)) {
            SdkSession.getInstance().registerType = VegaIdSdkHelper.RegisterType.NORMAL_REGISTER;
        } else {
            SdkSession.getInstance().registerType = VegaIdSdkHelper.RegisterType.QUICK_REGISTER;
        }
        // Values 0 to 3 map in order to the four register modes; other values leave registerMode
        // unchanged.
        int registerTypeIndex = getResources().getInteger(R.integer.quick_register_type);
        if (registerTypeIndex == 0) {
            SdkSession.getInstance().registerMode = VegaIdSdkHelper.RegisterMode.GONE_REGISTER_VIA_MAIL_PHONE;
        } else if (registerTypeIndex == 1) {
            SdkSession.getInstance().registerMode = VegaIdSdkHelper.RegisterMode.PHONE_REGISTER;
        } else if (registerTypeIndex == 2) {
            SdkSession.getInstance().registerMode = VegaIdSdkHelper.RegisterMode.EMAIL_REGISTER;
        } else if (registerTypeIndex == 3) {
            SdkSession.getInstance().registerMode = VegaIdSdkHelper.RegisterMode.PHONEORMAIL_REGISTER;
        }
        // Values 0 to 2 map to PHONE, EMAIL and EMAIL_OR_PHONE; other values leave loginMethod
        // unchanged.
        int loginMethodIndex = getResources().getInteger(R.integer.verify_type);
        if (loginMethodIndex == 0) {
            SdkSession.getInstance().loginMethod = VegaIdSdkHelper.ContactType.PHONE;
        } else if (loginMethodIndex == 1) {
            SdkSession.getInstance().loginMethod = VegaIdSdkHelper.ContactType.EMAIL;
        } else if (loginMethodIndex == 2) {
            SdkSession.getInstance().loginMethod = VegaIdSdkHelper.ContactType.EMAIL_OR_PHONE;
        }
        SdkSession.getInstance().showPopupAutoPayment = getBaseContext().getResources().getBoolean(R.bool.show_popup_auto_payment);
        AppUrlHelper.checkForeignAccount(getBaseContext());
        AppPrefs.getActivityIntent(getApplicationContext());
        // Runs last, after accountServiceType and rechargeRate are set, because the purchase
        // callback reads both.
        checkBillingGoogle();
    }

    /**
     * Only billingSignature decides whether anything is sent; when it is empty the method just
     * logs and returns. AppPrefs must return a non-null signature, because isEmpty is called on it
     * directly.
     */
    public void checkBillingGoogle() {
        Log.e("GoogleBilling", "checkBillingGoogle - start");
        final String accountName = AppPrefs.getAccountName(getBaseContext());
        final String productId = AppPrefs.getProductId(getBaseContext());
        final String orderId = AppPrefs.getOrderId(getBaseContext());
        final String billingSignature = AppPrefs.getBillingSignature(getApplicationContext());
        final String billingData = AppPrefs.getBillingData(getApplicationContext());
        if (!billingSignature.isEmpty()) {
            // The five stored values were read as finals before this call, so the request sent
            // once the time arrives uses them even if AppPrefs changes in between.
            AppUrlHelper.provideTime(getBaseContext(), new OnTimeListener() {
            @Override
            public void onResult(String time) {
                SaltRequest saltRequest = new SaltRequest(ApplicationBaseVegaID.this.getApplicationContext());
                saltRequest.setUserName(accountName);
                saltRequest.setEmail(productId);
                saltRequest.setPassword(orderId);
                // The signature and billing data are URL-encoded and carried in the pin and
                // device-token fields, while the account name, product id and order id go in the
                // user-name, email and password fields.
                saltRequest.setPin(URLEncoder.encode(billingSignature));
                saltRequest.setDeviceToken(URLEncoder.encode(billingData));
                // createPurchaseCallback is called only here, after the time result, so it reads
                // its ids from AppPrefs at that moment.
                saltRequest.setCallback(ApplicationBaseVegaID.this.createPurchaseCallback());
                saltRequest.sendSaltRequest();
            }
        });
    }
    }

    /**
     * The order, product and account ids are captured once when the listener is built and are used
     * only in the logged event text.
     */
    private ObjectLoadListener createPurchaseCallback() {
        final String orderId = AppPrefs.getOrderId(getBaseContext());
        final String productId = AppPrefs.getProductId(getBaseContext());
        final String accountId = AppPrefs.getAccountId(getBaseContext());
        return new ObjectLoadListener() {
            @Override
            public void onObjectResult(boolean flag, ListItem item, ApiResponse loadMoreResult) {
                // The same toString() text is later parsed as JSON and must contain a "message"
                // key when a restore listener is set.
                Log.e("google confirm", loadMoreResult.toString());
                if (flag) {
                    Log.e("VEGA", "CONFIRM GG SUCCESS");
                    // Only the flag-true path calls saveBillingData with two empty strings; the
                    // error-code -1 path below does not.
                    AppPrefs.saveBillingData("", "");
                    EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API", accountId + " - " + orderId + " - " + productId + " - Google - 0 -" + loadMoreResult.data);
                    SdkSession.getInstance().restorePurchase = true;
                    Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE 0)");
                    try {
                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                            // coinBalance must parse as a double, because only JSONException is
                            // caught here and a NumberFormatException would escape the listener.
                            double total = Double.parseDouble(SdkSession.getInstance().coinBalance) + (10 / SdkSession.getInstance().rechargeRate);
                            SdkSession.getInstance().coinBalance = "" + total;
                        }
                        Log.e("VEGA", "CODE 0 CALLBACK PAYMENT");
                        if (SdkSession.getInstance().restoreBillingGoogleListener != null) {
                            Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                            JSONObject object = new JSONObject(loadMoreResult.toString());
                            String message = object.getString("message");
                            // The listener receives code 0, the server message and packageIndex.
                            // Every exit on this path returns, so the logging below runs only when
                            // flag is false.
                            SdkSession.getInstance().restoreBillingGoogleListener.onResult(0, message, SdkSession.getInstance().packageIndex);
                            return;
                        }
                        return;
                    } catch (final JSONException ex) {
                        return;
                    }
                }
                // When flag is false the error code is logged first. Only errorCode -1 is then
                // handled like a success: restorePurchase is set, the balance may be raised and
                // the listener gets -1. Any other code is only logged.
                EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API", accountId + " - " + orderId + " - " + productId + " - " + loadMoreResult.errorCode + " -" + loadMoreResult.data);
                if (loadMoreResult.errorCode == -1) {
                    Log.e("VEGA", "CONFIRM GG SUCCESS");
                    SdkSession.getInstance().restorePurchase = true;
                    Log.e("VEGA", "PURCHASE GOOGLE SUCCESS! (CODE -1)");
                    try {
                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                            double total = Double.parseDouble(SdkSession.getInstance().coinBalance) + (10 / SdkSession.getInstance().rechargeRate);
                            SdkSession.getInstance().coinBalance = "" + total;
                        }
                        Log.e("VEGA", "CODE -1 CALLBACK PAYMENT");
                        if (SdkSession.getInstance().restoreBillingGoogleListener != null) {
                            Log.e("VEGA", "CALLBACK PAYMENT IS CALLED!");
                            JSONObject object = new JSONObject(loadMoreResult.toString());
                            String message = object.getString("message");
                            SdkSession.getInstance().restoreBillingGoogleListener.onResult(-1, message, SdkSession.getInstance().packageIndex);
                        }
                        Log.e("VEGA", "CODE -1 CALLBACK RECHARGE");
                    } catch (final JSONException ex2) {
                        // On this path a JSON failure is logged, while the flag-true path returns
                        // without logging it.
                        Log.e("VEGA", "CRASH CODE -1: " + ex2.toString());
                    }
                }
            }

            @Override
            public void onError(final String message) {
                // Failure is only logged under a fixed 404 label; nothing in AppPrefs or
                // SdkSession is changed here.
                Log.e("VEGA", "CONFIRM GG FAIL");
                EventTracker.logEvent("THANH TOÁN SDK", "IN APP PURCHASE - SAU KHI GỌI API", accountId + " - " + orderId + " - " + productId + "- - 404 - " + message);
            }
        };
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed only after super.attachBaseContext has attached the base context.
        android.support.multidex.MultiDex.install(this);
    }
}
