/*
 * Completes a registration by sending the account and OTP code to "verifyotpregister" along with
 * device, app and ad-campaign fields. On success it logs the user in: the reply becomes the
 * session account, tokens and account info are saved, a login listener is told, and the activity
 * closes. Callers set the request time, account, OTP code and sign key before send. The OTP
 * travels inside the encrypted data, while the sign key only enters the MD5 sign.
 * SdkSession.isSuccess records the outcome of each reply, and constructing the request rewrites
 * ApplicationBase.baseUrl.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class VerifyOtpRegisterRequest
{
    private NativeActivityBase activity;
    private RequestTag requestConfig;
    private String requestTime;
    private String account;

    /**
     * Holds the OTP code set through setOtpCode, not a password. buildData places it in the
     * second-to-last slot before the ip.
     */
    private String password;
    private String signKey;

    public VerifyOtpRegisterRequest(NativeActivityBase activity)
    {
        // Point the API host at the configured account service
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        this.activity = activity;
    }

    public void setRequestTime(String requestTime)
    {
        this.requestTime = requestTime;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setOtpCode(String otpCode)
    {
        this.password = otpCode;
    }

    /**
     * The sign key is used only inside buildSign and is never sent as a parameter of its own.
     */
    public void setSignKey(String signKey)
    {
        this.signKey = signKey;
    }

    public void send()
    {
        ApiLoader api = new ApiLoader("verifyotpregister", new ResponseTypeResolver()
        {
            @Override
            public Class getItemClass(JSONObject obj)
            {
                return VegaIDAccountObject.class;
            }
        }, activity, requestConfig);

        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair data = StringPair.of("data", buildData(true));
        StringPair requestTime = StringPair.of("request_time", this.requestTime);
        StringPair mode = StringPair.of("mode", "client");
        StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
        // These session and device fields are sent unchanged. The sign covers none of them; it
        // only includes the data, sign key, ip, request time and the client and secret keys.
        StringPair partnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
        StringPair refCode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
        StringPair deviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
        StringPair appId = StringPair.of("AppId", SdkSession.getInstance().appId);
        StringPair merchanrId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair campaignId = StringPair.of("Ads_CampaignId", SdkSession.getInstance().adsCampaignId);
        StringPair channelId = StringPair.of("Ads_ChannelId", SdkSession.getInstance().adsChannelId);
        StringPair platform = StringPair.of("Platform", SdkSession.getInstance().platform);
        StringPair iosVersion = StringPair.of("IosVersion", SdkSession.getInstance().iosVersion);
		
        api.setParams(RequestManager.toMap(clientKey, data, requestTime, mode, sign, partnerId, refCode, deviceId, appId, merchanrId, campaignId, channelId, platform, iosVersion)).setCacheEnabled(false).setPageIndex(1);
        api.loadObject(callback);


    }

    // Encrypted "client key|account|otp|ip|secret" payload, URL-encoded when sent
    private String buildData(boolean isSend)
    {
        String clientKey = SdkSession.getInstance().clientKey;
        String verify = "";
        verify = this.account;

        String otpCode = this.password;
        String clientIp = AppUtils.getLocalIpAddress();
        String secrectKey = SdkSession.getInstance().secretKey;
        if (isSend)
        {
            verify = clientKey + "|" + verify + "|" + otpCode + "|" + clientIp + "|" + secrectKey;
            verify = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, verify));
        }
        else
        {
            verify = clientKey + "|" + verify + "|" + otpCode + "|" + clientIp + "|" + secrectKey;
            verify = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, verify);
        }

        return verify;
    }

    private String buildSign(String data)
    {
        String clientKey = SdkSession.getInstance().clientKey;
        String signKey = this.signKey;
        String clientIp = AppUtils.getLocalIpAddress();
        String requestTime = this.requestTime;
        String secrectKey = SdkSession.getInstance().secretKey;

        String md5Password = clientKey + "|" + data + "|" + signKey + "|" + clientIp + "|" + requestTime + "|"
                + secrectKey;

        md5Password = AppUtils.md5Hex(md5Password);

        return md5Password;
    }

    private ObjectLoadListener callback = new ObjectLoadListener()
    {
        @Override
        public void onObjectResult(boolean success, ListItem item, ApiResponse response)
        {
            activity.dismissProgress();
            if (success)
            {
                activity.logSelectContent("26", "REGISTER-BY-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
                // isSuccess becomes true as soon as the server reports success, before the reply
                // is parsed or saved.
                SdkSession.getInstance().isSuccess = true;
                VegaIDAccountObject vegaIDAcountObject = new Gson().fromJson(response.data,
                        VegaIDAccountObject.class);

                // The analytics event is wrapped in a catch of Exception, so a failure there,
                // including a null parsed account, does not stop the session from being saved
                // below.
                try
                {
                    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                    Bundle params = new Bundle();
                    params.putString("User ID", vegaIDAcountObject.mId);
                    params.putString("User Name", vegaIDAcountObject.mName);
                    // The event's "date time" value is the requestTime string exactly as the
                    // caller set it.
                    params.putString("date time", requestTime);
                    logger.logEvent("Login", params);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // The session account is set before the tokens and account JSON are persisted, and
                // the listeners below read it back from SdkSession.
                SdkSession.getInstance().account = vegaIDAcountObject;
                AppPrefs.saveAccessToken(activity, vegaIDAcountObject);
                AppPrefs.saveRefreshToken(activity, vegaIDAcountObject.mRefresh_Token);
                AppPrefs.saveLoginType(activity, 0);
                AppPrefs.saveAccountInformation(activity, response.data);

                try
                {
                    // The VEGAGAME service type uses the game listener, which also receives the
                    // numeric "code". Every other type uses the plain login listener. Both report
                    // REGISTER_EMAIL when the account passes isValidEmail and REGISTER_PHONE
                    // otherwise, so a digits-only account is reported as REGISTER_PHONE.
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME)
                    {
                        if (SdkSession.getInstance().vegaidLoginGameListener != null)
                            SdkSession.getInstance().vegaidLoginGameListener
                                    .onLogin(
                                            new JSONObject(response.toString()).getInt("code"),
                                            new JSONObject(response.toString()).getString("message"),
                                            SdkSession.getInstance().account
                                            , AppUtils.isValidEmail(account) ? VegaIdSdkHelper.LoginType.REGISTER_EMAIL
                                            : VegaIdSdkHelper.LoginType.REGISTER_PHONE);
                    }
                    else
                    {
                        if (SdkSession.getInstance().vegaidLoginListener != null)
                            SdkSession.getInstance().vegaidLoginListener
                                    .onLogin(
                                            new JSONObject(response.toString()).getString("message"),
                                            SdkSession.getInstance().account, AppUtils.isValidEmail(account) ? VegaIdSdkHelper.LoginType.REGISTER_EMAIL
                                            : VegaIdSdkHelper.LoginType.REGISTER_PHONE);
                    }
                }
                catch (JSONException e)
                {
                    // A JSON parse failure only skips the listener call; the activity is still
                    // finished below.
                    e.printStackTrace();
                }

                // The activity is finished only on success; on a server-side failure it stays open
                // and shows the error.
                activity.finish();
            }
            else
            {
                // On failure, isSuccess is reset and the server's "message" field is shown with
                // its error code. If that field cannot be read, no toast appears.
                activity.logSelectContent("25", "REGISTER-BY-EMAIL-ERROR", "ACCOUNT-INFORMATION");
                SdkSession.getInstance().isSuccess = false;
                try
                {
                    activity.showErrorToast(response.errorCode,
                            new JSONObject(response.toString()).getString("message"));
                }
                catch (JSONException e)
                {

                    e.printStackTrace();
                }
            }
        }

        // On a failure at the network level, isSuccess is also set to false, the progress
        // indicator is dismissed, and a -404 toast shows the raw error text.
        @Override
        public void onError(String error)
        {
            SdkSession.getInstance().isSuccess = false;
            activity.dismissProgress();
            activity.showErrorToast(-404, error);
            activity.logSelectContent("25", "REGISTER-BY-EMAIL-ERROR", "ACCOUNT-INFORMATION");
        }
    };

}
