/*
 * Sends a signed "authorize/verifyotp" call that checks an OTP for an account, then hands the
 * reply to a listener supplied by the caller. Callers set the request time, account, OTP code,
 * verify type, request type, remove flag and callback before send. The account and OTP go inside
 * the encrypted data, while the verify type, request type and remove flag travel as plain
 * parameters and are also covered by the MD5 sign. Constructing the request rewrites the shared
 * ApplicationBase.baseUrl, just as the other account requests do.
 */
package vn.com.mimenix.clipvn.account;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class VerifyOtpRequest
{
    private NativeActivityBase activity;
    private RequestTag requestConfig;
    private String requestTime;
    private String account;
    private String verifyCode;
    private String removeFlag;
    private StringPair accessTokenParam;
    private String verifyType;
    private String requestType;
    private String otpCode;
    private boolean retryEnabled;
    private ObjectLoadListener callback;

    public VerifyOtpRequest(NativeActivityBase activity)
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

    public void setRetryEnabled(boolean retryEnabled)
    {
        this.retryEnabled = retryEnabled;
    }

    public void setVerifyCode(String verifyCode)
    {
        this.verifyCode = verifyCode;
    }

    public void setVerifyType(String verifyType)
    {
        this.verifyType = verifyType;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public void setRequestType(String requestType)
    {
        this.requestType = requestType;
    }

    public void setOtpCode(String otpCode)
    {
        this.otpCode = otpCode;
    }

    /**
     * The flag is sent as "isRemove" and also enters the sign, so both carry the same value. A
     * null flag is sent as null but signed as the text "null".
     */
    public void setRemoveFlag(String flag)
    {
        this.removeFlag = flag;
    }

    /**
     * The listener is passed directly to loadObject; this class does no handling of success or
     * failure itself.
     */
    public void setCallback(ObjectLoadListener callback)
    {
        this.callback = callback;
    }

    public void send()
    {
        ApiLoader api = new ApiLoader("authorize/verifyotp", new ResponseTypeResolver()
        {
            @Override
            public Class getItemClass(JSONObject obj)
            {

                return super.getItemClass(obj);
            }
        }, activity, requestConfig);
        StringPair requestTime = StringPair.of("request_time", this.requestTime);
        StringPair verify_type = StringPair.of("verify_type", verifyType);
        StringPair isRemove = StringPair.of("isRemove", removeFlag);
        StringPair data = StringPair.of("data", buildData(true));
        StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair type = StringPair.of("type", this.requestType);
        StringPair mode = StringPair.of("mode", "client");
        // When no access token is stored, an empty "access_token" is sent instead, so the
        // parameter is present in both branches.
        if(AppPrefs.getAccessToken(activity) != null){
            this.accessTokenParam = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        }else{
            this.accessTokenParam = StringPair.of("access_token", "");
        }
        
		// The merchant id is added inline under the key "MerchanrId". The sign does not cover it,
		// nor the client key, mode or access token, except that the client key is inside the
		// signed string itself.
		api.setParams(RequestManager.toMap(requestTime,StringPair.of("MerchanrId", SdkSession.getInstance().merchantId), mode, verify_type, isRemove, data, sign,clientKey,type,accessTokenParam)).setCacheEnabled(false).setPageIndex(1);
        api.loadObject(callback);


    }

    // Encrypted "client key|account|otp|ip|secret" payload, URL-encoded when sent
    private String buildData(boolean isSend)
    {
    	String clientKey = SdkSession.getInstance().clientKey;
    	
        String verify = "";
        verify = this.account;

        String otpCode = this.otpCode;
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
        String requestTime = this.requestTime;
        String verifyType = this.verifyType;
        String requestType = this.requestType;
        String removeFlag = this.removeFlag;
        String clientIp = AppUtils.getLocalIpAddress();
        String secrectKey = SdkSession.getInstance().secretKey;

        String md5Password = clientKey + "|" + data + "|" + requestTime + "|" + verifyType + "|" + requestType + "|"
                + removeFlag + "|" + clientIp + "|" + secrectKey;
        md5Password = AppUtils.md5Hex(md5Password);

        return md5Password;
    }
}
