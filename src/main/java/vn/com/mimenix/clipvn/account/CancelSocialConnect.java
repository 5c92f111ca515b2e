/*
 * Sends a request that removes the link between the signed-in account and a social login. The
 * constructor points the shared ApplicationBase.baseUrl at the ZenID or VegaID host. The caller
 * then sets the social fields, request time and callback, and calls cancelSocialConnect. That
 * method joins the fields into a pipe-separated string, passes it through
 * AppUtils.encryptTripleDes with the session secret key, and signs the result with an MD5 hex
 * digest. It posts both, with the session keys and access token, through ApiLoader and hands the
 * reply to the caller's listener.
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

public class CancelSocialConnect {

	private String socialType;
	private String socialId;
	private String socialToken;
	private String requestTime;
	private NativeActivityBase activity;
	private ObjectLoadListener callback;
	private RequestTag responseParser;

	public CancelSocialConnect(NativeActivityBase activity) {
		super();
		// The base URL is a static field shared by every request, so this must run before the
		// loader is built, and constructing another request class afterwards repoints it.
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
			ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
		else
			ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();

		this.activity = activity;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setSocialType(String socialType) {
		this.socialType = socialType;
	}

	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}

	public void setSocialToken(String socialToken) {
		this.socialToken = socialToken;
	}

	public void setCallback(ObjectLoadListener callback) {
		this.callback = callback;
	}

	/**
	 * Every setter should run first, since an unset social field or request time enters the data
	 * and sign strings as the literal text null.
	 */
	public void cancelSocialConnect() {
		// Special API Call to cancel social.
		final ApiLoader login = new ApiLoader("cancelconnectsocial",
				new ResponseTypeResolver() {

					@SuppressWarnings("rawtypes")
					@Override
					public Class getItemClass(JSONObject result) {
						return super.getItemClass(result);
					}
				}, activity, responseParser);

		StringPair clientKeyPair = StringPair.of("client_key",
				SdkSession.getInstance().clientKey);
		StringPair requestTimePair = StringPair.of("request_time", requestTime);
		// The data parameter carries the URL-encoded ciphertext, but the sign is computed over the
		// raw ciphertext from a second buildData(false) call, so both calls must yield the same
		// ciphertext for the same input.
		StringPair dataPair = StringPair.of("data", buildData(true));
		StringPair signPair = StringPair.of("sign", buildSign(buildData(false)));
		StringPair accessTokenPair = StringPair.of("access_token",
				AppPrefs.getAccessToken(activity));
		StringPair merchantIdPair = StringPair.of("MerchanrId",
				SdkSession.getInstance().merchantId);
		StringPair modePair = StringPair.of("mode", "client");

		login.setCacheEnabled(false)
				.setPageIndex(1)
				.setParams(
						RequestManager.toMap(clientKeyPair, merchantIdPair,
								requestTimePair, modePair, dataPair, signPair,
								accessTokenPair));
		login.loadObject(callback);
	}

	/**
	 * Joins clientKey|socialType|socialId|socialToken|localIp|secretKey, e.g.
	 * k|t|42|tok|<ip>|<secret>, ciphers it with the secret key, and URL-encodes the result only
	 * when encode is true.
	 */
	private String buildData(boolean encode) {
		String data = SdkSession.getInstance().clientKey + "|" + socialType
				+ "|" + socialId + "|" + socialToken + "|"
				+ AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;

		return encode ? URLEncoder.encode(AppUtils.encryptTripleDes(
				SdkSession.getInstance().secretKey, data)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, data);
	}

	/**
	 * Signs clientKey|data|requestTime|localIp|secretKey as an MD5 hex digest; the local IP is
	 * read again here, so it has to be the same as when the data was built.
	 */
	private String buildSign(String data) {
		String msg = SdkSession.getInstance().clientKey + "|" + data + "|"
				+ requestTime + "|" + AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		return AppUtils.md5Hex(msg);
	}
}
