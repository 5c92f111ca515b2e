/*
 * Refreshes an expired access token and then replays the request that failed because of it. A
 * caller builds a TokenRefresher, fills the fields that request needs through a constructor or the
 * setters, names the request with actionType, and calls refreshToken. refreshToken posts the
 * stored refresh token along with a data value from AppUtils.encryptTripleDes and a signature from
 * AppUtils.md5Hex. refreshCallback stores the new tokens in SdkSession and AppPrefs and uses
 * actionType to choose which request class to rebuild from the held fields; loginCallback handles
 * the result of a replayed OTP verification and opens the next screen. Every constructor also
 * rewrites the static ApplicationBase.baseUrl, so the choice carries over to any code that reads
 * it later.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.payment.AtmPackagePayment;
import vn.com.mimenix.clipvn.payment.BalanceRequest;
import vn.com.mimenix.clipvn.payment.CoinDeduct;
import vn.com.mimenix.clipvn.payment.InAppProductsRequest;
import vn.com.mimenix.clipvn.payment.PurchaseHistoryRequest;
import vn.com.mimenix.clipvn.payment.RechargeMobile;
import vn.com.mimenix.clipvn.payment.RechargePackageRequest;
import vn.com.mimenix.clipvn.payment.RechargeTypeLoader;
import vn.com.mimenix.clipvn.payment.RechargeTypeRequest;
import vn.com.mimenix.clipvn.payment.RechargeTypeVxuRequest;
import vn.com.mimenix.clipvn.payment.TopupPayment;
import vn.com.mimenix.clipvn.payment.VisaPackagePayment;
import vn.com.mimenix.clipvn.payment.VxuAddCoinPayment;
import vn.com.mimenix.clipvn.payment.WalletAddPackageRequest;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.NicknameUpdateFragment;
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
 * Each instance holds the inputs of one failed request. The callbacks read these fields only after
 * the refresh reply arrives, so changing a field after refreshToken changes what gets replayed.
 */
public class TokenRefresher {
    /**
     * Selects the replay branch in refreshCallback and is stored in the nickname bundle by
     * loginCallback; a value with no matching case only saves the new tokens.
     */
    private String actionType;
    /**
     * These inputs are kept to rebuild the original request inside refreshCallback; a field needs
     * a value only if the branch for the current actionType reads it.
     */
    private String orderId, coinAmount, currency, paymentMethod;
    private String packageId, packageName, price, serviceCode, transactionRef, phone, quantity;
    private String provider, email, fullName, address, userName, password, nickname, previousValue, newValue, reference, description;
    private String verifyPhone, verifyValue, verifyKey, cardNumber, cardSerial, rechargeCode, startDate, endDate,verifyCode;
    /**
     * Sent as request_time and joined into the signature. The constructors that take apiClient
     * stamp it with AppUtils.getCurrentTime(); the activity-only constructor leaves it null until
     * setRequestTime is called.
     */
    private String requestTime;
    /**
     * Receives the outcome of the replayed request in most branches and network errors from the
     * refresh itself; it may be null, which onError checks.
     */
    private ObjectLoadListener callback;
    /**
     * Passed to ApiLoader and to the payment request classes; the activity-only constructor leaves
     * it null.
     */
    private RequestTag apiClient;
    private NativeActivityBase activity;
    /**
     * requireOtp feeds setFromResult in the CONFIRM_EMAIL replay; sendOtp feeds the resend choice
     * in CHANGE_MOBILE and the send-to-phone choice in change email.
     */
    private boolean requireOtp, sendOtp;

    /**
     * Only the changenickname replay reads this value, passing it as the new name.
     */
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setCoinAmount(String coinAmount) {
        this.coinAmount = coinAmount;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * The password is reused by the changenickname replay.
     */
    public void setLogin(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    /**
     * Minimal form for callers that fill fields through setters. It sets neither apiClient nor
     * requestTime, so setRequestTime must be called before refreshToken for the request and
     * signature to carry a time.
     */
    public TokenRefresher(NativeActivityBase activity) {
        // Writes the shared static base URL: the ZENID service type selects
        // AppUrlHelper.getZenIdUrl and any other type selects getVegaIdUrl.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
    }

    public void setCallback(ObjectLoadListener callback) {
        this.callback = callback;
    }

    /**
     * Form for replays keyed by an order id, such as get history. requestTime is stamped here, so
     * any delay before refreshToken sends an older time.
     */
    public TokenRefresher(NativeActivityBase activity, RequestTag apiClient, String orderId, String actionType) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.apiClient = apiClient;
        this.orderId = orderId;
        this.actionType = actionType;
        this.requestTime = AppUtils.getCurrentTime();
    }

    /**
     * Form for the vxu add coin replay, which hands coinAmount, currency and paymentMethod to
     * VxuAddCoinPayment.
     */
    public TokenRefresher(NativeActivityBase activity, RequestTag apiClient, String coinAmount, String currency, String paymentMethod, String actionType) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.apiClient = apiClient;
        this.coinAmount = coinAmount;
        this.currency = currency;
        this.paymentMethod = paymentMethod;
        this.actionType = actionType;
        this.requestTime = AppUtils.getCurrentTime();
    }

    public TokenRefresher(NativeActivityBase activity, RequestTag apiClient, String actionType) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.apiClient = apiClient;
        this.actionType = actionType;
        this.requestTime = AppUtils.getCurrentTime();
    }

    /**
     * Form for the deduct and popup replays, which both receive coinAmount, quantity, provider and
     * paymentMethod in that order.
     */
    public TokenRefresher(NativeActivityBase activity, RequestTag apiClient, String coinAmount, String quantity, String provider, String paymentMethod, String actionType) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.apiClient = apiClient;
        this.coinAmount = coinAmount;
        this.quantity = quantity;
        this.provider = provider;
        this.paymentMethod = paymentMethod;
        this.actionType = actionType;
        this.requestTime = AppUtils.getCurrentTime();
    }

    /**
     * Form for the package purchase replays; it is the only constructor that also takes the
     * callback. serviceCode comes before price here, matching the order the payment classes
     * receive them in.
     */
    public TokenRefresher(NativeActivityBase activity, RequestTag apiClient, String packageId, String packageName, String serviceCode, String price, String transactionRef, String currency, String paymentMethod, String actionType, ObjectLoadListener callback) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.apiClient = apiClient;
        this.packageId = packageId;
        this.packageName = packageName;
        this.price = price;
        this.serviceCode = serviceCode;
        this.transactionRef = transactionRef;
        this.callback = callback;
        this.currency = currency;
        this.actionType = actionType;
        this.paymentMethod = paymentMethod;
        this.requestTime = AppUtils.getCurrentTime();
    }

//===================LoginCallback==========================//

    private ObjectLoadListener loginCallback = new ObjectLoadListener() {
        @Override
        public void onError(String err) {
            // A network failure of the replayed OTP verification only closes the progress dialog;
            // no message is shown and no callback is called.
            activity.dismissProgress();
        }

        @Override
        public void onObjectResult(boolean success, ListItem result, ApiResponse response) {
            // The server message is shown for success and failure alike, before the branch.
            activity.dismissProgress();
            activity.showToast(response.message);
            if (success) {
                Gson gson = new Gson();
                // response.data holds the account JSON. It becomes the session account and is
                // saved as access token, refresh token and raw account information before any
                // screen opens.
                VegaIDAccountObject accountObject = gson.fromJson(response.data, VegaIDAccountObject.class);
                SdkSession.getInstance().account = accountObject;

                //bat dau save acc tu day
                AppPrefs.saveAccessToken(activity, accountObject);
                AppPrefs.saveRefreshToken(activity, accountObject.mRefresh_Token);
                AppPrefs.saveAccountInformation(activity, response.data);
                activity.dismissProgress();
                // An empty nickname sends the user to NicknameUpdateFragment with actionType under
                // the key "type login"; otherwise isFromGame picks AccountHeaderScreen over
                // VegaIDFragmentAccountController.
                if (SdkSession.getInstance().account.mNickName.isEmpty()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type login", actionType);
                    activity.openFragment(new NicknameUpdateFragment(), bundle);
                } else {
                    if (SdkSession.getInstance().isFromGame) {
                        activity.openFragment(new AccountHeaderScreen(), null);
                    } else {
                        activity.openFragment(new VegaIDFragmentAccountController(), null);
                    }
                }
            } else {
                // For codes -213 and -214, a registered listener is told with
                // VGSDK_EXP_AUTO_LOGIN. Then the session account and the stored access token are
                // cleared whether or not a listener exists.
                if (response.errorCode == -213 || response.errorCode == -214) {
                    if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode,activity.getString(R.string.phienlamviechethan), TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                    }
                    SdkSession.getInstance().account = null;
                    AppPrefs.clearAccessToken(activity);
                } else {
                    try {
                        // Other failures read message from the JSON form of response.toString(); a
                        // parse failure is only printed, which leaves the earlier toast as the
                        // only message.
                        JSONObject json = new JSONObject(response.toString());
                        String message = json.getString("message");

                        activity.showToast(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    //=====================Refresh token =======================//

    private ObjectLoadListener refreshCallback = new ObjectLoadListener() {
        @Override
        public void onError(String err) {
            // A transport error from the refresh call is logged, the progress dialog is closed and
            // the error goes to callback when one is set; nothing is replayed.
            Log.e("loi", err);
            activity.dismissProgress();
            if (callback != null) {
                callback.onError(err);
            }
        }

        @Override
        public void onObjectResult(boolean success, ListItem result, ApiResponse response) {
            activity.dismissProgress();
            Log.e("refresh", String.valueOf(response.errorCode));

            if (success) {
                // The new tokens are stored in SdkSession and AppPrefs before any branch below
                // runs, so they are in place before the rebuilt request is sent.
                Gson gson = new Gson();
                VegaIDAccountObject accountObject = gson.fromJson(response.data, VegaIDAccountObject.class);
                SdkSession.getInstance().account = accountObject;
                //bat dau save acc tu day
                AppPrefs.saveAccessToken(activity, accountObject);
                AppPrefs.saveRefreshToken(activity, accountObject.mRefresh_Token);
                AppPrefs.saveAccountInformation(activity, response.data);
                // repeat the request that failed because the token had expired
                switch (actionType) {
                    // actionType must be non-null here, because a switch on a null String throws
                    // NullPointerException. Branches wrapped in AppUrlHelper.provideTime build
                    // their request inside onResult, using the time it supplies: that parameter
                    // shadows this object's requestTime. The other branches send at once.
                    case "getprofile":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                // ProfileTask gets a null second argument and mode 1 with
                                // NORMAL_LOGIN; its result is not routed to callback.
                                ProfileTask task = new ProfileTask(activity,null);
                                task.setMode(1);
                                task.setRequestTime(requestTime);
                                task.setLoginType(VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
                                task.fetchProfile();
                            }
                        });
                        break;
                    case "changenickname":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                NicknameChangeTask task = new NicknameChangeTask(activity);
                                // The password comes from setLogin, and the new nickname from
                                // setNickname is passed through setUsername.
                                task.setPassword(password);
                                task.setRequestTime(requestTime);
                                task.setUsername(nickname);
                                task.changeNickname();
                            }
                        });
                        break;
                    case "authorize/verifyotp":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                // The result goes to loginCallback rather than callback, so
                                // success leads to saving the account and opening the next screen;
                                // retry is off and the verify type is "2".
                                VerifyOtpRequest verifyOtpRequest = new VerifyOtpRequest(activity);
                                verifyOtpRequest.setAccount(verifyPhone);
                                verifyOtpRequest.setOtpCode(verifyKey);
                                verifyOtpRequest.setVerifyCode("confirm account");
                                verifyOtpRequest.setRemoveFlag(verifyValue);
                                verifyOtpRequest.setRetryEnabled(false);
                                verifyOtpRequest.setRequestTime(requestTime);
                                verifyOtpRequest.setVerifyCode(verifyCode);
                                verifyOtpRequest.setVerifyType("2");
                                verifyOtpRequest.setCallback(loginCallback);
                                verifyOtpRequest.send();
                            }
                        });
                        break;
                    case "RECHARGE_ZEN":
                        // RECHARGE_ZEN and GET_LIST_RECHARGE_VXU reload their lists at once,
                        // without a fresh time, and report to callback.
                        RechargeTypeLoader typeLoader = new RechargeTypeLoader(activity);
                        typeLoader.setCallback(callback);
                        typeLoader.requestRechargeTypes();
                        break;
                    case "GET_LIST_RECHARGE_VXU":
                        RechargeTypeVxuRequest typeVxuRequest = new RechargeTypeVxuRequest(activity);
                        typeVxuRequest.setCallback(callback);
                        typeVxuRequest.sendRequest();
                        break;
                    case "get balance":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                BalanceRequest request = new BalanceRequest(activity, apiClient);
                                request.setResponseHandler(callback);
                                request.setRequestTime(requestTime);
                                request.submit();

                            }
                        });
                        break;
                    case "vxu add coin":
                        // vxu add coin, deduct and popup rebuild their payment from the values
                        // held since construction and get no callback from here.
                        VxuAddCoinPayment payment = new VxuAddCoinPayment(activity, apiClient, coinAmount, currency, paymentMethod);
                        payment.sendRequest();
                        break;

                    case "deduct":
                        CoinDeduct deduct = new CoinDeduct(activity, apiClient, coinAmount, quantity, provider, paymentMethod);
                        deduct.submit();
                        break;
                    case "popup":
                        TopupPayment topupPayment = new TopupPayment(activity, apiClient, coinAmount, quantity, provider, paymentMethod);
                        topupPayment.startTopup();
                        break;
                    case "CONFIRM_PHONE":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                PhoneVerifyRequest verifyRequest = new PhoneVerifyRequest(activity);
                                // The generic fields are reused here. For CONFIRM_PHONE,
                                // previousValue is the phone, newValue the secret code, reference
                                // the session code and description the OTP code; setFromResult is
                                // fixed to false.
                                verifyRequest.setPhone(previousValue);
                                verifyRequest.setRequestTime(requestTime);
                                verifyRequest.setFromResult(false);
                                verifyRequest.setSecretCode(newValue);
                                verifyRequest.setSessionCode(reference);
                                verifyRequest.setOtpCode(description);
                                verifyRequest.sendVerifyRequest();

                            }
                        });
                        break;
                    case "CONFIRM_EMAIL":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                EmailVerifyRequest emailRequest = new EmailVerifyRequest(activity);
                                // CONFIRM_EMAIL maps the same fields the other way round: newValue
                                // is the session code and reference the secret code. requireOtp
                                // drives setFromResult.
                                emailRequest.setEmail(previousValue);
                                emailRequest.setSessionCode(newValue);
                                emailRequest.setRequestTime(requestTime);
                                emailRequest.setFromResult(requireOtp);
                                emailRequest.setSecretCode(reference);
                                emailRequest.setOtpCode(description);
                                emailRequest.sendVerifyRequest();

                            }
                        });
                        break;
                    case "get history":
                        // get history reads orderId, startDate and endDate and hands callback to
                        // the request.
                        PurchaseHistoryRequest responseHandler = new PurchaseHistoryRequest(activity, apiClient, callback, orderId, startDate, endDate);
                        responseHandler.requestHistory();
                        break;
                    case "recharge package":
                        RechargePackageRequest package_Request = new RechargePackageRequest(activity);
                        // recharge package takes the card number, serial and recharge code plus
                        // price, currency and paymentMethod, and reports to callback.
                        package_Request.setParams(cardNumber, cardSerial, rechargeCode, price, currency, paymentMethod);
                        package_Request.setCallback(callback);
                        package_Request.sendRequest();
                        break;
                    case "recharge mobile init":
                        // recharge mobile init needs only packageId and reports to callback.
                        RechargeMobile mobile = new RechargeMobile(activity, apiClient, packageId, callback);
                        mobile.submit();
                        break;
                    case "product":
                        InAppProductsRequest appProductsRequest = new InAppProductsRequest(activity);
                        appProductsRequest.setCallback(callback);
                        appProductsRequest.requestInAppProducts();
                        break;
                    // These two labels share default, so the tokens are saved and nothing is
                    // replayed. Java matches labels wherever default sits, so the cases below it
                    // still run for their own strings.
                    case "Wallet add coin":
                    case "action atm vxu":
                    default:
                        break;

                    //==========Visa/ATM=========//
                    case "inapp://?action=visa_addpackage":

                        // The three addpackage actions pass the same nine values from the
                        // eleven-argument constructor; only the class and its start method differ.
                        VisaPackagePayment packagePayment = new VisaPackagePayment(activity, apiClient, packageId, packageName, serviceCode, price, transactionRef, currency, paymentMethod);
                        packagePayment.startVisaPackage();
                        break;
                    case "inapp://?action=wallet_addpackage":
                        WalletAddPackageRequest request = new WalletAddPackageRequest(activity, apiClient, packageId, packageName, serviceCode, price, transactionRef, currency, paymentMethod);
                        request.submit();
                        break;
                    case "inapp://?action=atm_addpackage":
                        AtmPackagePayment atmPackagePayment = new AtmPackagePayment(activity, apiClient, packageId, packageName, serviceCode, price, transactionRef, currency, paymentMethod);
                        atmPackagePayment.startPayment();
                        break;
                    case "recharge type":
                        // recharge type and recharge type package both send a RechargeTypeRequest
                        // that reports to callback, so the two strings lead to the same request.
                        RechargeTypeRequest requestCard = new RechargeTypeRequest(activity);
                        requestCard.setCallback(callback);
                        requestCard.sendRequest();
                        break;
                    case "recharge type package":
                        RechargeTypeRequest requestPackage = new RechargeTypeRequest(activity);
                        requestPackage.setCallback(callback);
                        requestPackage.sendRequest();
                        break;
                    case "CHANGE_MOBILE":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                // The identity card is read from the session account set at the
                                // top of this method, so that account must be non-null after Gson
                                // parses it. previousValue is the phone, and sendOtp sets the
                                // resend flag.
                                ChangePhoneController changePhoneController = new ChangePhoneController(activity);
                                changePhoneController.setPhoneNumber(previousValue);
                                changePhoneController.setRequestTime(requestTime);
                                changePhoneController.setExtraInfo(SdkSession.getInstance().account.mIdentity_Card);
                                changePhoneController.enableUpdateMode();
                                changePhoneController.setResend(sendOtp);
                                changePhoneController.sendChangePhoneRequest();
                            }
                        });
                        break;
                    case "change email":
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                ChangeEmail changeEmail = new ChangeEmail(activity);
                                // change email takes the identity card from the refreshed account
                                // as its code, previousValue as the email and sendOtp as the
                                // send-to-phone flag.
                                changeEmail.setCode(SdkSession.getInstance().account.mIdentity_Card);
                                changeEmail.enableResend();
                                changeEmail.setRequestTime(requestTime);
                                changeEmail.setEmail(previousValue);
                                changeEmail.setSendToPhone(sendOtp);
                                changeEmail.changeEmail();

                            }
                        });
                        break;
                }

            } else {
                // For codes -213 and -214, the listener is told only when one is registered and
                // the message string is non-empty.
                if (response.errorCode == -213 || response.errorCode == -214) {
                    if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                        String message = activity.getString(R.string.phienlamviechethan);
                        if (!message.isEmpty()) {
                            // The session's typeRefreshToken chooses the type reported to the
                            // listener. A null type, or any type not listed, reports
                            // VGSDK_EXP_VXU_COIN; for example, VGSDK_EXP_PAYMENT is passed through
                            // unchanged.
                            TypeRefreshToken type = SdkSession.getInstance().typeRefreshToken;
                            if (type != null){
                                switch (type){
                                    case VGSDK_EXP_AUTO_LOGIN:
                                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
                                        break;
                                    case VGSDK_EXP_GET_ACCOUNT:
                                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_GET_ACCOUNT);
                                        break;
                                    case VGSDK_EXP_GET_BALANCE:
                                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_GET_BALANCE);
                                        break;
                                    case VGSDK_EXP_PAYMENT:
                                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_PAYMENT);
                                        break;
                                    case VGSDK_EXP_PROFILE:
                                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_PROFILE);
                                        break;
                                    case VGSDK_EXP_VERIFY_ACCOUNT:
                                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_VERIFY_ACCOUNT);
                                        break;
                                    default:
                                        SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_VXU_COIN);
                                        break;
                                }
                            }else {
                                SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, message , TypeRefreshToken.VGSDK_EXP_VXU_COIN);
                            }
                            // The activity is finished only on this path, after the listener call;
                            // with no listener or an empty message it stays open without notice.
                            activity.finish();

                        }
                    }
                } else {
                    // Any other failure shows the relogin string and sets the activity's
                    // currentState to -102.
                    activity.showToast(activity.getString(R.string.relogin));
                    activity.currentState = -102;
                }
            }
        }
    };

//========================Refresh token==============================//

    public void refreshToken() {
        // Posts to authorize/refreshtoken. The resolver subclass only defers to its parent, so
        // item typing is unchanged.
        ApiLoader apiLoader = new ApiLoader("authorize/refreshtoken", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject json) {
                return super.getItemClass(json);
            }
        }, activity, apiClient);

        //           ======Specific Param==========//
        StringPair type = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        // The refresh token comes from AppPrefs, so an earlier login or refresh must have saved
        // it.
        StringPair requestTime = StringPair.of("request_time", this.requestTime);
        // data carries the URL-encoded cipher text, while the signature is built from the same
        // text left unencoded. Each comes from a separate buildSignedData call, and each call
        // reads the local IP again.
        StringPair data = StringPair.of("data", buildSignedData(true));
        StringPair refreshKey = StringPair.of("refresh_token", AppPrefs.getRefreshToken(activity));
        StringPair mode = StringPair.of("mode", "client");
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

        StringPair signdata = StringPair.of("sign", buildSignature(buildSignedData(false)));

        //=================Request===============//
        apiLoader.setParams(RequestManager.toMap(type, data, merchantId, requestTime, signdata, refreshKey, mode))
                .setCacheEnabled(false)
                .setPageIndex(1);
        // Completion goes to refreshCallback; this request is sent with caching disabled and page
        // index 1.
        apiLoader.loadObject(refreshCallback);
    }

    /**
     * The meaning depends on the branch: it is the phone for CONFIRM_PHONE and CHANGE_MOBILE, and
     * the email for CONFIRM_EMAIL and change email.
     */
    public void setPreviousValue(String previousValue) {
        this.previousValue = previousValue;
    }

    public void setSendOtp(boolean sendOtp) {
        this.sendOtp = sendOtp;
    }

    /**
     * The secret code for CONFIRM_PHONE and the session code for CONFIRM_EMAIL.
     */
    public void setNewValue(String newValue) {
        this.newValue = newValue;
    }

    /**
     * The session code for CONFIRM_PHONE and the secret code for CONFIRM_EMAIL.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Used as the OTP code in both confirm branches.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setRequireOtp(boolean requireOtp) {
        this.requireOtp = requireOtp;
    }

    private String buildSignedData(boolean urlencode) {
        String info = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if (urlencode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, info));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, info);
        }
    }

    private String buildSignature(String tripleData) {
        String sign = SdkSession.getInstance().clientKey + "|" + tripleData + "|" + requestTime
                + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;

        String md5 = AppUtils.md5Hex(sign);
        return md5;
    }
}
