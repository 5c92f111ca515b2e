/*
 * Builds and sends a signed "checkconnectsocial" call for an account and a social token, then
 * hands the reply to a listener supplied by the caller. Callers set the request time, account,
 * social token and callback before send, which reads all of them. The account, token and local IP
 * are packed into a Triple-DES payload, and an MD5 sign over that cipher text and the request time
 * goes with it. Constructing the request also rewrites the shared ApplicationBase.baseUrl.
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

public class CheckSocialConnectRequest
{
    private NativeActivityBase activity;
    private RequestTag requestConfig;
    private String requestTime;
    private String account;
    private String socialToken;
    private ObjectLoadListener callback;

    public CheckSocialConnectRequest(NativeActivityBase activity)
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

    public void setSocialToken(String socialToken)
    {
        this.socialToken = socialToken;
    }

    /**
     * The listener is passed straight to loadObject in send. This class does no result handling of
     * its own, so success and error reporting are entirely up to the caller.
     */
    public void setCallback(ObjectLoadListener callback)
    {
        this.callback = callback;
    }

    public void send()
    {
        // The resolver just defers to the superclass, so the reply is typed by
        // ResponseTypeResolver's default rule.
        ApiLoader api = new ApiLoader("checkconnectsocial", new ResponseTypeResolver()
        {
            @Override
            public Class getItemClass(JSONObject obj)
            {

                return super.getItemClass(obj);
            }
        }, activity, requestConfig);

        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair requestTimeParam = StringPair.of("request_time", requestTime);
        StringPair dataParam = StringPair.of("data", buildData(true));
        StringPair signParam = StringPair.of("sign", buildSign(buildData(false)));

        StringPair acccessToken = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        StringPair mode = StringPair.of("mode", "client");
        // The merchant id is sent under the key "MerchanrId", spelled exactly as here. buildSign
        // does not include it, and neither the access token nor mode is signed.
        StringPair merchanrId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

        api.setCacheEnabled(false).setPageIndex(1)
                .setParams(RequestManager.toMap(clientKey, merchanrId, requestTimeParam, mode, dataParam, signParam, acccessToken));
        api.loadObject(callback);
    }

    // Encrypted "client key|account|social token|ip|secret" payload, URL-encoded when sent
    private String buildData(boolean isSend)
    {
        String clientKey = SdkSession.getInstance().clientKey;
        String account = this.account;
        String socialToken = this.socialToken;
        String clientIp = AppUtils.getLocalIpAddress();
        String secrectKey = SdkSession.getInstance().secretKey;
        if (isSend)
        {
            account = clientKey + "|" + account + "|" + socialToken + "|" + clientIp + "|" + secrectKey;
            account = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, account));
        }
        else
        {
            account = clientKey + "|" + account + "|" + socialToken + "|" + clientIp + "|" + secrectKey;
            account = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, account);
        }

        return account;
    }

    /**
     * The sign is the hex MD5 of "client key|data|request time|ip|secret", where data is the
     * cipher text before URL encoding. An unset request time is concatenated as "null".
     */
    private String buildSign(String data)
    {
        String clientKey = SdkSession.getInstance().clientKey;
        String requestTime = this.requestTime;
        String clientIp = AppUtils.getLocalIpAddress();
        String secrectKey = SdkSession.getInstance().secretKey;

        String md5Password = clientKey + "|" + data + "|" + requestTime + "|" + clientIp + "|" + secrectKey;
        md5Password = AppUtils.md5Hex(md5Password);

        return md5Password;
    }
}
