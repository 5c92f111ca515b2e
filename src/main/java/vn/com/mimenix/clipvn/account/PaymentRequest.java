/*
 * Obtains a per-request value from the "authorize/salt" endpoint and then uses it to launch one of
 * many follow-up login, registration, OTP, recharge or payment requests. Callers build the object
 * with one of the constructors, fill in the fields that their case reads through the setters, and
 * then call fetchSalt. fetchSalt signs and encrypts the game code, or the device id for type 3,
 * and sends it with the client key and request time. When the server answers,
 * paymentResponseListener stores the returned value in the shared SdkSession as its access token
 * and switches on paymentType to build the matching request, passing that value into it. For login
 * (type 0), accountInfoListener then receives the result, saves the account, notifies the
 * session's login listener and decides which screen follows.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.SaltObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.payment.AtmCoinPayment;
import vn.com.mimenix.clipvn.payment.AtmCoinPayment2;
import vn.com.mimenix.clipvn.payment.AtmPackagePayment;
import vn.com.mimenix.clipvn.payment.AtmPaymentRequest;
import vn.com.mimenix.clipvn.payment.CardCoinPayment;
import vn.com.mimenix.clipvn.payment.CardPackagePayment;
import vn.com.mimenix.clipvn.payment.CardPayment;
import vn.com.mimenix.clipvn.payment.CardPayment2;
import vn.com.mimenix.clipvn.payment.CardRechargeVxu;
import vn.com.mimenix.clipvn.payment.CoinDeduct;
import vn.com.mimenix.clipvn.payment.GooglePlayRecharge;
import vn.com.mimenix.clipvn.payment.InternationalCoinPayment;
import vn.com.mimenix.clipvn.payment.MomoPurchase;
import vn.com.mimenix.clipvn.payment.MomoPurchasePackage;
import vn.com.mimenix.clipvn.payment.MomoPurchaseRequest;
import vn.com.mimenix.clipvn.payment.MomoPurchaseVxu;
import vn.com.mimenix.clipvn.payment.MomoRecharge;
import vn.com.mimenix.clipvn.payment.MomoRecharge2;
import vn.com.mimenix.clipvn.payment.OtpRequest;
import vn.com.mimenix.clipvn.payment.RechargeMobile;
import vn.com.mimenix.clipvn.payment.RechargeMomoConfirm;
import vn.com.mimenix.clipvn.payment.RechargePackageRequest;
import vn.com.mimenix.clipvn.payment.TopupPayment;
import vn.com.mimenix.clipvn.payment.VisaPackagePayment;
import vn.com.mimenix.clipvn.payment.VisaVxuPayment;
import vn.com.mimenix.clipvn.payment.VxuAddCoinPayment;
import vn.com.mimenix.clipvn.payment.VxuAddPackagePayment;
import vn.com.mimenix.clipvn.payment.VxuCoinPayment;
import vn.com.mimenix.clipvn.payment.WalletAddPackageRequest;
import vn.com.mimenix.clipvn.screen.NicknameUpdateFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;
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
 * Every field is read only inside fetchSalt or inside the two listeners below. Setters must
 * therefore run before fetchSalt, or their values are not sent.
 */
public class PaymentRequest {
    private NativeActivityBase activity;
    /**
     * Kept as text. Cases 19, 25 and 32 convert it with Integer.parseInt, so there it must be a
     * plain decimal number: "50000" becomes 50000, while "50,000", an empty string or null throws
     * NumberFormatException out of the callback.
     */
    private String amount;

    /**
     * Read only by case 6, and set only by the constructor that takes a partner key.
     */
    private String partnerKey;

    /**
     * roleId, serverId and ticketInfo are always assigned together, through setRoleServerTicket or
     * a constructor, and are read by cases 6, 10, 11 and 12.
     */
    private String roleId;
    private String ticketInfo;
    private String serverId;

    /**
     * Has no setter of its own. Three constructors copy gameCode into it, so for example gameCode
     * "G1" also sends channel "G1" in cases 6, 10, 11, 12 and 17.
     */
    private String channelId;
    private String accountName;

    /**
     * Besides cases 1, 7 and 36, this is the value that fetchSalt encrypts and signs for every
     * payment type except 3.
     */
    private String gameCode;
    private String gameId;
    private String description;
    /**
     * Handed to CardCoinPayment as its nonce. This happens in case 5 and in case 4 when the app
     * passes the isClipApp check.
     */
    private String serviceCode;

    private String transactionCode;
    private String merchantKey;
    /**
     * Passed to most of the payment objects and to the salt ApiLoader. Case 28 passes null
     * instead.
     */
    private RequestTag requestTag;
    private String bankCode;
    private String extraInfo;
    private String merchantRef;
    private String productId;

    private String cardSerial;
    private String cardCode;
    private String cardValue;
    /**
     * Read only by case 20, as the auth code for QuickLogin.
     */
    private String socialAuthCode;

    private String orderId;
    private String productName;
    /**
     * Feeds the salt request's request_time and its signature, and the "date time" value of the
     * login analytics event. The callbacks that call provideTime get their own fresh time, which
     * hides this field inside them.
     */
    private String requestTime;

    private String phoneNumber;
    private String memberCode;
    private String userId;

    private String phone;
    private String email;
    private String clientSecret;
    private String sessionKey;
    private String deviceId;

    /**
     * password, adsChannel, authCode and timestamp go into cases 0, 1, 3 and 20, each time through
     * a differently named setter of the target object. Trace a value by its case, not by its name.
     */
    private String password;
    /**
     * Passed straight to RegisterOtpRequest in case 2.
     */
    private boolean resend;
    /**
     * Sent as the OTP code in case 26.
     */
    private String secretCode;
    private String adsChannel;
    private String authCode;
    private String timestamp;

    /**
     * Selects the branch taken once the salt arrives. Since an int defaults to 0, an instance
     * built with the one-argument constructor runs the login case unless setPaymentType is called.
     */
    private int paymentType;
    /**
     * Caller's callback, forwarded to the request objects of cases 16, 17, 18, 24, 27, 30 and 31.
     * The other cases never use it.
     */
    private ObjectLoadListener responseListener;

    /**
     * Receives the salt response. On success it branches on paymentType; on failure it clears the
     * progress indicator and shows the server message.
     */
    private ObjectLoadListener paymentResponseListener = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean isSuccess, ListItem data, ApiResponse response) {
            if (isSuccess) {
                // Written before the switch, so response.data is in the session even when no case
                // matches. Every case also receives the same value directly.
                SdkSession.getInstance().accessToken = response.data;
                // For a paymentType outside 0–36 no case runs: only the token above is stored, and
                // this listener does not dismiss the progress indicator.
                switch (paymentType) {
                    case 0:
                        // The login request needs a current request time, so it is built only
                        // inside provideTime's callback rather than straight away.
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                // response.data reaches VegaIdLogin through setMemberCode. Its
                                // reply comes back through accountInfoListener, which handles
                                // saving and navigation.
                                VegaIdLogin vegaIdLogin = new VegaIdLogin(activity);
                                vegaIdLogin.setMemberCode(response.data);
                                vegaIdLogin.setUserId(userId);
                                vegaIdLogin.setRequestTime(requestTime);
                                vegaIdLogin.setPassword(memberCode);
                                vegaIdLogin.setLoginCallback(accountInfoListener);
                                vegaIdLogin.setClientSecret(password);
                                vegaIdLogin.loadAdsChannel(adsChannel);
                                vegaIdLogin.setAuthCode(authCode);
                                vegaIdLogin.setTimestamp(timestamp);
                                vegaIdLogin.sendLogin();
                            }
                        });
                        break;
                    case 1: // Register
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                AccountRegister accountRegister = new AccountRegister(activity);
                                accountRegister.setSessionKey(gameCode);
                                // The game id is sent only when it is non-null and non-empty.
                                if (gameId != null && !gameId.isEmpty()) accountRegister.setGameId(gameId);
                                // sessionKey, deviceId and clientSecret are passed on as a group,
                                // and only when sessionKey is non-empty. With an empty or null
                                // sessionKey, none of the three is set.
                                if (sessionKey != null && !sessionKey.isEmpty()) {
                                    accountRegister.setGameName(sessionKey);
                                    accountRegister.setGameVersion(deviceId);
                                    accountRegister.setGameCode(clientSecret);
                                }
                                accountRegister.setDeviceId(memberCode);
                                accountRegister.setRequestTime(requestTime);
                                accountRegister.setEmail(phoneNumber);
                                // In this case the salt value travels through the register
                                // object's setPassword.
                                accountRegister.setPassword(response.data);
                                accountRegister.setTimestamp(password);
                                accountRegister.setClientIp(adsChannel);
                                accountRegister.setClientToken(authCode);
                                accountRegister.setClientId(timestamp);
                                accountRegister.register();
                            }
                        });

                        break;
                    case 2: // resend Otp
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                // Resends or first sends a registration OTP, depending on the
                                // resend flag, to phoneNumber. The salt goes through
                                // setAccountKey.
                                RegisterOtpRequest registerOtp = new RegisterOtpRequest(activity);
                                registerOtp.setPhoneOrEmail(phoneNumber);
                                registerOtp.setAccountKey(response.data);
                                registerOtp.setRequestTime(requestTime);
                                registerOtp.setResend(resend);
                                registerOtp.sendOtp();
                            }
                        });

                        break;
                    case 3: // quick register
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                // Quick registration receives the salt through setSessionKey. This
                                // is also the only type for which fetchSalt signed the device id
                                // instead of gameCode.
                                QuickRegister quickRegister = new QuickRegister(activity);
                                quickRegister.setDeviceId(password);
                                quickRegister.setEmail(adsChannel);
                                quickRegister.setReferrer(authCode);
                                quickRegister.setRequestTime(requestTime);
                                quickRegister.setPassword(timestamp);
                                quickRegister.setSessionKey(response.data);
                                quickRegister.quickRegister();
                            }
                        });

                        break;
                    case 4:
                        // The branch depends on the host app. The isClipApp path is identical to
                        // case 5; any other app pays for a package, which also needs amount.
                        if (DeviceUtils.isClipApp(activity)) {
                            CardCoinPayment cardCoinPayment = new CardCoinPayment(activity, requestTag, cardSerial, cardCode, cardValue, response.data);
                            cardCoinPayment.setNonce(serviceCode);
                            cardCoinPayment.pay();
                        } else {
                            new CardPackagePayment(activity, requestTag, amount, cardSerial, cardCode, cardValue, response.data).pay();
                        }
                        break;
                    case 5:
                        CardCoinPayment cardCoinPayment = new CardCoinPayment(activity, requestTag, cardSerial, cardCode, cardValue, response.data);
                        cardCoinPayment.setNonce(serviceCode);
                        cardCoinPayment.pay();
                        break;
                    case 6:
                        // Package purchase with partnerKey and channel. Here the salt is the last
                        // constructor argument, as it is for most direct payment cases below.
                        new VxuAddPackagePayment(activity, requestTag, roleId, serverId, ticketInfo, amount, partnerKey, channelId, response.data).sendRequest();
                        break;
                    case 7: // vxu
                        // Cases 7 and 36 take the same arguments, description and gameCode, but
                        // use different payment classes and start methods.
                        new VxuAddCoinPayment(activity, requestTag, description, gameCode, response.data).sendRequest();
                        break;
                    case 8: // deduct
                        new CoinDeduct(activity, requestTag, description, orderId, productName, response.data).submit();
                        break;
                    case 9:
                        new TopupPayment(activity, requestTag, description, orderId, productName, response.data).startTopup();
                        break;
                    case 10:
                        // Cases 10, 11 and 12 share one argument list, with role, server, ticket,
                        // amount, bank code and channel, and differ only in the class they start.
                        new VisaPackagePayment(activity, requestTag, roleId, serverId, ticketInfo, amount, bankCode, channelId, response.data).startVisaPackage();
                        break;
                    case 11:
                        new WalletAddPackageRequest(activity, requestTag, roleId, serverId, ticketInfo, amount, bankCode, channelId, response.data).submit();
                        break;
                    case 12:
                        new AtmPackagePayment(activity, requestTag, roleId, serverId, ticketInfo, amount, bankCode, channelId, response.data).startPayment();
                        break;
                    case 13: // wallet international addcoin
                        // Cases 13 and 14 differ in the mode string and in the value sent:
                        // description for 13, amount for 14. Both read the email from
                        // SdkSession.newEmail.
                        new InternationalCoinPayment(activity, requestTag, "wallet_addcoin", description, SdkSession.getInstance().newEmail, response.data).startPayment();
                        break;
                    case 14: // visa international addcoin
                        new InternationalCoinPayment(activity, requestTag, "visa_addcoin", amount, SdkSession.getInstance().newEmail, response.data).startPayment();
                        break;
                    case 15:
                        AtmCoinPayment atmCoinPayment = new AtmCoinPayment(activity);
                        // The salt value is used as the order id here, and the amount comes from
                        // description. Case 34 builds the same object from amount instead.
                        atmCoinPayment.setOrderId(response.data);
                        atmCoinPayment.setAmount(description);
                        atmCoinPayment.startPayment();
                        break;
                    case 16:
                        // This case and the next hand the caller's responseListener on, so the
                        // caller is told the outcome of the recharge itself.
                        RechargeMobile rechargeMobileRequest = new RechargeMobile(activity, requestTag, merchantKey, responseListener);
                        rechargeMobileRequest.setAccountId(response.data);
                        rechargeMobileRequest.submit();
                        break;
                    case 17:
                        RechargePackageRequest rechargePackageRequest = new RechargePackageRequest(activity);
                        rechargePackageRequest.setParams(accountName, merchantKey,transactionCode, amount, channelId, response.data);
                        rechargePackageRequest.setCallback(responseListener);
                        rechargePackageRequest.sendRequest();
                        break;
                    case 18: //momo package
                        MomoPurchasePackage momoPurchasePackage = new MomoPurchasePackage(activity);
                        momoPurchasePackage.setAccountId(amount);
                        momoPurchasePackage.setCallback(responseListener);
                        momoPurchasePackage.setQuantity(transactionCode);
                        momoPurchasePackage.setSecret(response.data);
                        momoPurchasePackage.submit();
                        break;
                    case 19:
                        MomoRecharge2 momoRecharge2 = new MomoRecharge2(activity);
                        momoRecharge2.setMomoPhone(phone);
                        momoRecharge2.setMomoOrderId(email);
                        // Parses amount before submit, so a non-numeric amount stops this case
                        // before any request is sent.
                        momoRecharge2.setAmount(Integer.parseInt(amount));
                        momoRecharge2.setMomoOrderInfo(productName);
                        momoRecharge2.setMomoKey(response.data);
                        momoRecharge2.submit();
                        break;
                    case 20: // Quick Login
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                // Quick login gets the salt through setUserId and the fresh time
                                // through setTimestamp.
                                QuickLogin quickLogin = new QuickLogin(activity);
                                quickLogin.setAuthCode(socialAuthCode);
                                quickLogin.setUserId(response.data);
                                quickLogin.setTimestamp(requestTime);
                                quickLogin.setPassword(password);
                                quickLogin.setMemberCode(adsChannel);
                                quickLogin.setAdsChannel(authCode);
                                quickLogin.setClientSecret(timestamp);
                                quickLogin.sendQuickLogin();
                            }
                        });

                        break;
                    case 21: // vxu card
                        // Card fields follow the same pattern as cases 4, 5, 28 and 33. Only the
                        // salt's setter name differs.
                        CardRechargeVxu cardRechargeVxu = new CardRechargeVxu(activity);
                        cardRechargeVxu.setCardSerial(cardSerial);
                        cardRechargeVxu.setCardCode(cardCode);
                        cardRechargeVxu.setCardValue(cardValue);
                        cardRechargeVxu.setCardSecret(response.data);
                        cardRechargeVxu.submit();
                        break;
                    case 22:
                        AtmCoinPayment2 atmCoinPayment2 = new AtmCoinPayment2(activity);
                        // Unlike case 15, the salt is sent as order info and the amount comes from
                        // the amount field.
                        atmCoinPayment2.setOrderInfo(response.data);
                        atmCoinPayment2.setAmount(amount);
                        atmCoinPayment2.startPayment();
                        break;
                    case 23: // Visa Vxu
                        VisaVxuPayment visaVxuPayment = new VisaVxuPayment(activity);
                        visaVxuPayment.setDescription(response.data);
                        visaVxuPayment.setAmount(amount);
                        visaVxuPayment.startVisaVxu();
                        break;
                    case 24: // Momo Purchase Vxu
                        MomoPurchaseVxu momoPurchaseVxu = new MomoPurchaseVxu(activity);
                        momoPurchaseVxu.setVxuKey(description);
                        momoPurchaseVxu.setCallback(responseListener);
                        momoPurchaseVxu.setSecret(response.data);
                        momoPurchaseVxu.submit();
                        break;
                    case 25: // momo recharge confirm
                        // The phone, email and productName fields go through setOrderId, setPhone
                        // and setEmail in that order. Amount is parsed as in case 19.
                        RechargeMomoConfirm rechargeMomoConfirm = new RechargeMomoConfirm(activity);
                        rechargeMomoConfirm.setOrderId(phone);
                        rechargeMomoConfirm.setPhone(email);
                        rechargeMomoConfirm.setEmail(productName);
                        rechargeMomoConfirm.setSalt(response.data);
                        rechargeMomoConfirm.setAmount(Integer.parseInt(amount));
                        rechargeMomoConfirm.submit();
                        break;
                    case 26: // Verify OTP for new register
                        // Verifies the registration OTP held in secretCode for the account in
                        // phoneNumber. The salt is the signing key, and a fresh request time is
                        // fetched first.
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                VerifyOtpRegisterRequest verifyOtpRegisterRequest = new VerifyOtpRegisterRequest(activity);
                                verifyOtpRegisterRequest.setSignKey(response.data);
                                verifyOtpRegisterRequest.setOtpCode(secretCode);
                                verifyOtpRegisterRequest.setRequestTime(requestTime);
                                verifyOtpRegisterRequest.setAccount(phoneNumber);
                                verifyOtpRegisterRequest.send();
                            }
                        });
                        break;
                    case 27:
                        MomoPurchaseRequest momoPurchaseRequest = new MomoPurchaseRequest(activity);
                        // amount is passed as the product id here, and the caller's listener
                        // receives the purchase-init result.
                        momoPurchaseRequest.setProductId(amount);
                        momoPurchaseRequest.setPartnerKey(response.data);
                        momoPurchaseRequest.setCallback(responseListener);
                        momoPurchaseRequest.requestPurchaseInit();
                        break;
                    case 28: // card payment request
                        // The package index from the session is turned into text by concatenation,
                        // so index 3 is sent as "3". No request tag is given.
                        CardPayment2 cardPayment2 = new CardPayment2(activity, null, ""+ SdkSession.getInstance().packageIndex, cardSerial, cardCode, cardValue, response.data);
                        cardPayment2.setAppName(extraInfo);
                        cardPayment2.requestCardPayment();
                        break;
                    case 29: // otp payment request
                        // Uses extraInfo as the app name, like case 28, and the salt as the order
                        // id.
                        OtpRequest otpRequest = new OtpRequest(activity);
                        otpRequest.setAppName(extraInfo);
                        otpRequest.setOrderId(response.data);
                        otpRequest.submitAtmPayment();
                        break;
                    case 30: // for google play
                        GooglePlayRecharge googlePlayRecharge = new GooglePlayRecharge(activity);
                        googlePlayRecharge.setOrderToken(response.data);
                        // phone is sent as the order id, merchantKey as the order key, and
                        // productId and merchantRef as the purchase data and its signature. Set
                        // all four before fetchSalt for this type.
                        googlePlayRecharge.setOrderId(phone);
                        googlePlayRecharge.setOrderKey(merchantKey);
                        googlePlayRecharge.setPurchaseData(productId);
                        googlePlayRecharge.setPurchaseSignature(merchantRef);
                        googlePlayRecharge.setResponseListener(responseListener);
                        googlePlayRecharge.submit();
                        break;
                    case 31: // for Momo purchase
                        MomoPurchase momoPurchase = new MomoPurchase(activity);
                        momoPurchase.setOrderId(amount);
                        momoPurchase.setMomoName(response.data);
                        momoPurchase.setCallback(responseListener);
                        momoPurchase.submit();
                        break;
                    case 32:
                        MomoRecharge momoRecharge = new MomoRecharge(activity);
                        momoRecharge.setOrderId(phone);
                        momoRecharge.setMomoPhone(email);
                        // Same amount parsing as cases 19 and 25, so a bad amount throws here too.
                        momoRecharge.setAmount(Integer.parseInt(amount));
                        momoRecharge.setMomoName(productName);
                        momoRecharge.setMomoSecret(response.data);
                        momoRecharge.submit();
                        break;
                    case 33:
                        CardPayment cardPayment = new CardPayment(activity, requestTag, cardSerial, cardCode, cardValue, response.data);
                        cardPayment.submit();
                        break;
                    // The braces give this case its own scope, so its AtmCoinPayment variable does
                    // not collide with the one declared in case 15.
                    case 34: {
                        AtmCoinPayment atmCoinPaymentVxu = new AtmCoinPayment(activity);
                        atmCoinPaymentVxu.setOrderId(response.data);
                        atmCoinPaymentVxu.setAmount(amount);
                        atmCoinPaymentVxu.startPayment();
                        break;
                    }
                    case 35: // for international card addcoin
                        // Uses the same "visa_addcoin" mode and arguments as case 14, but through
                        // AtmPaymentRequest and submit.
                        new AtmPaymentRequest(activity, requestTag, "visa_addcoin", amount, SdkSession.getInstance().newEmail, response.data).submit();
                        break;
                    case 36: // vxu Coin
                        new VxuCoinPayment(activity, requestTag, description, gameCode, response.data).requestPayment();
                        break;
                }

            } else {
                // Only the failure paths clear the progress indicator here. On success, the
                // started request is left to finish the flow.
                activity.dismissProgress();
                try {
                    // The response text is parsed as JSON to read "message". If it is not JSON or
                    // has no message, the exception is printed and no toast appears.
                    activity.showToast(new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {
            activity.dismissProgress();
            // Connection-level failures are always reported with the fixed code -404, whatever the
            // underlying error was.
            activity.showErrorToast(-404, error);
        }
    };

    /**
     * Used as CardCoinPayment's nonce in cases 4 and 5.
     */
    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    /**
     * Must be set before fetchSalt, because the request_time parameter and the signature both use
     * it. The login analytics event reads it too.
     */
    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    /**
     * A non-empty value makes case 1 also send deviceId and clientSecret. An empty one skips all
     * three.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Only sent by registration (case 1), and only when non-empty.
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    /**
     * Read only by case 30, as the purchase data.
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setMerchantRef(String merchantRef) {
        this.merchantRef = merchantRef;
    }

    /**
     * App name for cases 28 and 29.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Forwarded to the OTP request of case 2.
     */
    public void setResend(boolean resend) {
        this.resend = resend;
    }

    /**
     * The OTP code that case 26 verifies.
     */
    public void setSecretCode(String secretCode) {
        this.secretCode = secretCode;
    }

    /**
     * Read by cases 7, 8, 9, 13, 15, 24 and 36. In cases 13 and 15 it takes the place of an
     * amount.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The card fields are read by cases 4, 5, 21, 28 and 33.
     */
    public void setCardSerial(String cardSerial) {
        this.cardSerial = cardSerial;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public void setCardValue(String cardValue) {
        this.cardValue = cardValue;
    }

    /**
     * Sent only by quick login (case 20).
     */
    public void setSocialAuthCode(String socialAuthCode) {
        this.socialAuthCode = socialAuthCode;
    }

    /**
     * Read by cases 17 and 18. The second constructor sets it too.
     */
    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    /**
     * Sets the three values as one unit, so cases 6, 10, 11 and 12 never see a role from one call
     * and a server from another.
     */
    public void setRoleServerTicket(String roleId, String serverId, String ticketInfo) {
        this.roleId = roleId;
        this.serverId = serverId;
        this.ticketInfo = ticketInfo;
    }

    /**
     * Read by cases 16, 17 and 30.
     */
    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    /**
     * Account for cases 1, 2 and 26.
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Read only by login (case 0).
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Read by login (case 0) and registration (case 1), through different setters.
     */
    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    /**
     * Must be set before fetchSalt. It selects both the signed value (3 uses the device id) and
     * the follow-up branch.
     */
    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Kept as text and parsed as an int only in cases 19, 25 and 32.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    /**
     * Unlike the constructors, this setter does not copy the value into channelId.
     */
    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    /**
     * Only cases 16, 17, 18, 24, 27, 30 and 31 forward this listener.
     */
    public void setResponseListener(ObjectLoadListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Read by cases 19, 25, 30 and 32.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Read by cases 19, 25 and 32.
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Read by cases 8, 9, 19, 25 and 32.
     */
    public void setProductName(String productName) {
        this.productName = productName;
    }

    // referrer (quick register) / referral code (register)
    public void setAuthCode(String authCode) {
        // Read only in cases 0, 1, 3 and 20, where it goes through setAdsChannel, setClientToken,
        // setReferrer and setMemberCode respectively.
        this.authCode = authCode;
    }

    /**
     * Handles the login reply from case 0. It records success or failure, stores the account,
     * informs the session's login listener and chooses the next screen.
     */
    private ObjectLoadListener accountInfoListener = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean isSuccess, ListItem data, ApiResponse response) {
            // Logs the error code at error level on every reply, successful or not.
            Log.e("login", String.valueOf(response.errorCode));
            activity.dismissProgress();
            if (isSuccess) {
                // The numeric id "36" marks success, and the failure branches below use "35".
                activity.logSelectContent("36", "LOGIN-SUCCESS", "ACCOUNT-INFORMATION");
                SdkSession.getInstance().isSuccess = true;
                // Runs before the account is parsed from the reply.
                AppUrlHelper.checkForeignAccount(activity);
                EventTracker.logEvent("LOGIN", "SUCCESS", "");
                // The account is read from the reply's data field and becomes the session's
                // current account before anything else uses it.
                VegaIDAccountObject vegaIDAccountObject =
                        new Gson().fromJson(response.data, VegaIDAccountObject.class);
                SdkSession.getInstance().account = vegaIDAccountObject;
                // Save account information
                AppPrefs.saveAccessToken(activity, vegaIDAccountObject);
                AppPrefs.saveRefreshToken(activity, vegaIDAccountObject.mRefresh_Token);
                AppPrefs.saveLoginType(activity, 1);
                AppPrefs.saveAccountInformation(activity, response.data);

                // Analytics errors are caught here so that they cannot stop the listener
                // notification and navigation that follow.
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                    Bundle parameters = new Bundle();
                    parameters.putString("User ID", vegaIDAccountObject.mId);
                    parameters.putString("User Name", vegaIDAccountObject.mName);
                    // This is the field set through setRequestTime. The fresh time obtained in
                    // case 0 is not in scope here.
                    parameters.putString("date time", requestTime);
                    logger.logEvent("Login", parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // VEGAGAME and ZENID both notify the game listener with the reply's code and
                    // message; any other service type notifies the plain listener with the message
                    // only.
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                        if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                            SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), vegaIDAccountObject, VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
                        }
                    } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        if (SdkSession.getInstance().vegaidLoginGameListener != null) {
                            SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), vegaIDAccountObject, VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
                        }
                    } else {
                        if (SdkSession.getInstance().vegaidLoginListener != null) {
                            SdkSession.getInstance().vegaidLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), vegaIDAccountObject, VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
                        }
                    }
                } catch (JSONException e) {
                    // If the reply text cannot be parsed for code or message, no listener is
                    // notified, but navigation below still runs.
                    e.printStackTrace();
                }
                // When the flag is set, a ZENID account with an empty nickname goes to the
                // nickname screen and one with a nickname goes to the account screen. Other types
                // close the activity.
                if (SdkSession.getInstance().presentPayment) {
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        if(SdkSession.getInstance().account.mNickName.isEmpty()){
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            activity.addFragment(new NicknameUpdateFragment(), bundle);
                        }else {
                            activity.addFragment(new VegaIDFragmentAccountController(), null);
                        }
                    } else {
                        activity.finish();
                    }
                    // Cleared after one use, so only the next login after setting it takes this
                    // path.
                    SdkSession.getInstance().presentPayment = false;
                } else {
                    // Without the flag, only a ZENID account with an empty nickname stays open on
                    // the nickname screen; every other case finishes the activity.
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        if(SdkSession.getInstance().account.mNickName.isEmpty()){
                            Bundle bundle = new Bundle();
                            bundle.putString("type login", "Action login by Intent");
                            activity.addFragment(new NicknameUpdateFragment(), bundle);
                        }else {
                            activity.finish();
                        }
                    } else {
                        activity.finish();
                    }
                }
            } else {
                // Failed login clears the session's success flag and records the server message as
                // the event detail.
                activity.logSelectContent("35", "LOGIN-ERROR", "ACCOUNT-INFORMATION");
                SdkSession.getInstance().isSuccess = false;
                EventTracker.logEvent("LOGIN", "ERROR", response.message);
                try {
                    // As in the salt failure path, a reply without JSON "message" prints the
                    // exception and shows nothing.
                    activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String error) {
            // Connection failure follows the same bookkeeping as a rejected login, plus dismissing
            // progress.
            SdkSession.getInstance().isSuccess = false;
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            EventTracker.logEvent("LOGIN", "CONNECTION_ERROR", error);
            activity.logSelectContent("35", "LOGIN-ERROR", "ACCOUNT-INFORMATION");
        }
    };

    /**
     * Every constructor writes the shared static base URL, so building any instance redirects
     * later requests that use ApplicationBase.baseUrl. The choice depends on the service type at
     * construction time.
     */
    public PaymentRequest(NativeActivityBase activity) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;

    }

    /**
     * Sets the fields used by the recharge and package cases, such as 16, 17 and 18, including the
     * caller's listener.
     */
    public PaymentRequest(NativeActivityBase activity, int paymentType, RequestTag requestTag, String accountName,
                          String merchantKey, String transactionCode, String amount, String gameCode,
                          ObjectLoadListener objectLoadListener) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.requestTag = requestTag;
        this.merchantKey = merchantKey;
        this.transactionCode = transactionCode;
        this.amount = amount;
        this.gameCode = gameCode;
        // gameCode is reused as the channel id.
        this.channelId = gameCode;
        this.paymentType = paymentType;
        this.accountName = accountName;
        this.responseListener = objectLoadListener;
    }

    /**
     * Fields for the bank-code package cases 10, 11 and 12.
     */
    public PaymentRequest(NativeActivityBase activity, RequestTag requestTag, String gameCode, String roleId,
                          String serverId, String ticketInfo, String amount, String bankCode, int paymentType) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.requestTag = requestTag;
        this.gameCode = gameCode;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ticketInfo = ticketInfo;
        this.amount = amount;
        this.bankCode = bankCode;
        this.channelId = gameCode;
        this.paymentType = paymentType;
    }

    /**
     * Minimal set for cases such as 7 and 36 that need only description and gameCode.
     */
    public PaymentRequest(NativeActivityBase activity, RequestTag requestTag, int paymentType, String description, String gameCode) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.requestTag = requestTag;
        this.gameCode = gameCode;
        this.description = description;
        this.paymentType = paymentType;
    }

    /**
     * Fields for case 6, the only one that reads partnerKey.
     */
    public PaymentRequest(NativeActivityBase activity, RequestTag requestTag, int paymentType,
                          String roleId, String serverId, String ticketInfo,
                          String amount, String partnerKey, String gameCode) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
        this.activity = activity;
        this.requestTag = requestTag;
        this.gameCode = gameCode;
        this.roleId = roleId;
        this.ticketInfo = ticketInfo;
        this.serverId = serverId;
        this.amount = amount;
        this.partnerKey = partnerKey;
        this.channelId = gameCode;
        this.paymentType = paymentType;
    }


    /**
     * Builds and sends the salt request. Its reply goes to paymentResponseListener, which starts
     * the follow-up request.
     */
    public void fetchSalt() {
        ApiLoader apiLoader = new ApiLoader("authorize/salt", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject item) {
                // Every item of the reply is mapped to SaltObject, whatever its content. The
                // listener itself reads only response.data.
                return SaltObject.class;
            }

        }, activity, requestTag);
        StringPair client_key_parm = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair params;
        StringPair sign;
        // Quick registration signs and encrypts the device id; all other types use gameCode. The
        // id is looked up separately for the payload and for the signature.
        if (paymentType == 3) {
            params = StringPair.of("data", buildEncryptedPayload(AppUtils.getDeviceId(activity)));
            sign = StringPair.of("sign", buildSignature(AppUtils.getDeviceId(activity), requestTime));
        } else {
            params = StringPair.of("data", buildEncryptedPayload(gameCode));
            sign = StringPair.of("sign", buildSignature(gameCode, requestTime));
        }

        // The same requestTime goes into the sign hash above and into this parameter, so the two
        // must come from the same field value.
        StringPair requestTimeParam = StringPair.of("request_time", requestTime);
        StringPair mode = StringPair.of("mode", "client");
        // Sends six parameters, requests page 1 and turns caching off for this load.
        apiLoader.setParams(RequestManager.toMap(client_key_parm, params, StringPair.of("MerchanrId", SdkSession.getInstance().merchantId), requestTimeParam, mode, sign)).setPageIndex(1).setCacheEnabled(false);
        // The result always goes to paymentResponseListener, and it uses this instance's
        // paymentType and fields at the time the reply arrives.
        apiLoader.loadObject(paymentResponseListener);
    }

    /**
     * Static, and reads only the session's keys and the device's local IP, so other classes can
     * build the same payload.
     */
    public static String buildEncryptedPayload(String data) {
        // The data is joined with "|" as <clientKey>|<data>|<localIP>|<secretKey>. For data "abc",
        // the middle fields are "abc" and the IP.
        String rawJoin = SdkSession.getInstance().clientKey + "|" + data + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        // Encrypts with Triple DES keyed by the session secret, then URL-encodes the result so
        // that reserved characters survive as a form value.
        return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, rawJoin));
    }

    /**
     * Produces the hex MD5 digest that goes in the "sign" parameter. The local IP is read again
     * here, separately from the encrypted payload.
     */
    public static String buildSignature(String data, String date) {
        // clientKey | data | date | localIP | secretKey
        String rawJoin = SdkSession.getInstance().clientKey + "|" + data + "|" + date + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        // Only a hash is sent, so the secret key at the end of the joined text is never
        // transmitted in clear.
        return AppUtils.md5Hex(rawJoin);
    }


}
