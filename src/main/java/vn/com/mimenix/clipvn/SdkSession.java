/*
 * Keeps process-wide SDK state in one lazily created instance, which screens and request helpers
 * read and write directly through public fields. That state covers credentials, the current
 * account, caller-supplied callbacks, UI flags and defaults. getInstance creates the object on its
 * first call and returns that same object after, so values persist until something overwrites
 * them. clearListeners drops the account and most callbacks at once. The two key fields are
 * static, so they are shared outside the instance.
 */
package vn.com.mimenix.clipvn;

import android.app.Activity;
import android.content.BroadcastReceiver;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnChangeOrientationScreenListener;
import vn.com.mimenix.clipvn.object.OnClickPayClipCodeListener;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnCloseScreenListener;
import vn.com.mimenix.clipvn.object.OnRestoreBillingGoogleListener;
import vn.com.mimenix.clipvn.object.OnScrollTabListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.object.VegaIDRechargeVxuListener;
import vn.com.mimenix.clipvn.object.VegaIDRegisterByPhoneNhacVNListener;
import vn.com.mimenix.clipvn.util.NativeObjectListener;

public class SdkSession {
    private static SdkSession instance = null;
    public boolean isDebug = false;
    public boolean showPopupAutoPayment;
    public boolean iapAutoCheck;

    /**
     * Static, so reads through getInstance() and through the class see the same value; both keys
     * feed the encryption and signing in IdentityCardSubmitter.
     */
    public static String clientKey;
    public static String secretKey;
    public String merchantId;

    public String accessToken;
    public String serviceName;
    public String buildVersion;
    public boolean isReady;
    public String email;
    public String phoneNumber;
    public String agencyId;
    public String partnerId;
    public String iosVersion;
    public String appId;
    public String refCode;
    public String platform;
    public Activity activity;
    public BroadcastReceiver receiver;
    public ServiceOTT serviceOTT;
    public int exchangeRate;
    public boolean presentPayment;

    public boolean showing = false;
    public NativeObjectListener objectListener;

    public OnVegaIdLoginListener vegaidLoginListener;
    public OnVegaIdVerifyListener vegaidVerifyListener;
    public OnVegaIdPaymentListener vegaidPaymentListener;
    public OnVegaIDAutoLoginListener vegaidAutoLoginListener;
    public OnVegaIDShowAccountInfoListener vegaidShowAccountInfoListener;
    public OnVegaIDGetAccountInfoListener vegaidGetAccountInfoListener;
    public OnTokenExpiredListener vegaidExpiredTokenListener;
    public OnVegaIDLoginGameListener vegaidLoginGameListener;
    public OnCloseSDKListener vegaidCloseListener;
    public OnRestoreBillingGoogleListener restoreBillingGoogleListener;
    public boolean restorePurchase = false;

    public SDKProductObject product;
    public SDKRecharseCoinObject recharseObject;
    /**
     * Null until login code sets it; IdentityCardSubmitter writes identity card fields into it on
     * success, so it must be non-null then, and clearListeners resets it to null.
     */
    public VegaIDAccountObject account = null;
    public VegaIDRegisterByPhoneNhacVNListener phoneNhacVNListener;
    public OnScrollTabListener scrollTabListener, scrollTabListener2;
    public OnChangeOrientationScreenListener onChangeOrientationScreenListener;
    public OnCloseScreenListener onCloseScreenListener;
    public VegaIDRechargeVxuListener rechargeVxuListener;
    public String coinBalance = "0";
    public boolean retrieve;
    public String newEmail = "";
    public VegaIdSdkHelper.RegisterMode registerMode;
    public VegaIdSdkHelper.RegisterType registerType = VegaIdSdkHelper.RegisterType.NORMAL_REGISTER;
    /**
     * Defaults to VEGAID; IdentityCardSubmitter picks the ZenID base URL only when this is ZENID,
     * and the game variant of the phone/email screen only when it is VEGAGAME.
     */
    public VegaIdSdkHelper.AccountServiceType accountServiceType = VegaIdSdkHelper.AccountServiceType.VEGAID;
    public String appType = "game";
    public String roleName;
    public String roleId;
    public TypeRefreshToken typeRefreshToken;
    public boolean isSdkActive = false;
    public String fullName;
    public String birthday;
    public String serverId = "0";
    public boolean isEnabled = true;
    public String isRegisteringPlaceholder = "";
    public VegaIdSdkHelper.ContactType loginMethod = VegaIdSdkHelper.ContactType.PHONE;
    public boolean isAutoLogin = true;
    public String rechargeTypesCache = "";
    /**
     * When true, a successful username-flow card submission returns to AccountHeaderScreen instead
     * of VegaIDFragmentAccountController.
     */
    public boolean isFromGame = false;
    public OnClickPayClipCodeListener onClickPayClipCodeListener;
    public int reviewCheck = 0;
    public VegaIdSdkHelper.ClipKeyMode navigatorFragment;
    public boolean isLocked = false;
    public boolean isSuccess = false;
    public int rechargeRate;
    public boolean isVerified = false;

    /**
     * Creates the instance on the first call and returns that same object afterwards; nothing here
     * resets it, so field values carry over to every later caller.
     */
    public static SdkSession getInstance() {
        if (instance == null) {
            instance = new SdkSession();
        }
        return instance;
    }

    public String packageTitle = "Gói VIP";

    public int packageIndex = 0;

    public boolean isQuickLogin = false;

    public String gioithieutitle = "";
    public String gioithieumenu = "";

    public boolean isPending = false;
    public String rechargeTypeText ="type recharge vxu";
    public int retryCount = 0;

    /**
     * Sets the account and twelve callbacks to null; scrollTabListener2 and the expired-token,
     * close, restore-billing, close-screen and pay-clip-code listeners keep their values, as do
     * all non-listener fields.
     */
    public void clearListeners() {
        account = null;
        phoneNhacVNListener = null;
        scrollTabListener = null;
        onChangeOrientationScreenListener = null;
        rechargeVxuListener = null;
        objectListener = null;

        vegaidLoginListener = null;
        vegaidVerifyListener = null;
        vegaidPaymentListener = null;
        vegaidAutoLoginListener = null;
        vegaidShowAccountInfoListener = null;
        vegaidGetAccountInfoListener = null;
        vegaidLoginGameListener = null;
    }
    public String extGame = "";
    public String adsChannelId;
    public String adsCampaignId;
    public String buildNumber;
    public String appNameService;
    public boolean isSandbox = false;
    public int minTotalPay = 0;
}
