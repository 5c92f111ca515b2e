/*
 * Starts a package recharge through the billing API with an encrypted, MD5-signed payload. The
 * constructor picks the billing base URL, and setParams and setCallback store the order details
 * and the listener. sendRequest first asks AppUrlHelper.provideTime for a time string. In that
 * callback it encrypts the order data, signs it, and gathers session and device values into a
 * parameter map. It passes the map to an ApiLoader, which reports to the stored callback.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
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

/**
 * Gọi API "rechargepackagemobileinit".
 */
public class RechargePackageRequest {

	/**
	 * These order fields stay null until setParams runs; a null is appended to the data and sign
	 * strings as the text null.
	 */
	private String quantity;
	private String accountName;
	private String secret;
	private String clientId;
	private String productCode;
	private String requestTime;
	private ObjectLoadListener callback;
	private RequestTag errorListener;
	private NativeActivityBase activity;

	/**
	 * Writes the shared static ApplicationBase.baseUrl, so the choice stays in place for anything
	 * reading that field later: ZENID selects getBillingZenIdUrl, and any other service type
	 * selects getBillingVegaIdUrl.
	 */
	public RechargePackageRequest(NativeActivityBase activity) {
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		}

		this.activity = activity;
	}

	public void setParams(String clientKey, String productCode,
						  String quantity, String accountName, String clientId, String secret) {
		this.quantity = quantity;
		this.accountName = accountName;
		this.productCode = productCode;
		this.clientId = clientId;
		this.secret = secret;
	}

	public void setCallback(ObjectLoadListener listener) {
		this.callback = listener;
	}

	public void sendRequest() {

		// The request is built inside the time callback because requestTime feeds both the
		// request_time parameter and the sign, so nothing is sent until provideTime reports back.
		AppUrlHelper.provideTime(activity, new OnTimeListener() {
			@Override
			public void onResult(String str) {
				requestTime = str;

				ApiLoader vxuApi = new ApiLoader("rechargepackagemobileinit",
						new ResponseTypeResolver() {
							@Override
							public Class getItemClass(JSONObject response) {
								return super.getItemClass(response);
							}
						}, activity, errorListener);

				StringPair clientK = StringPair.of("client_key", SdkSession
						.getInstance().clientKey);
				StringPair time = StringPair.of("request_time", requestTime);
				// The data parameter carries the URL-encoded ciphertext, while the sign below
				// comes from a second call without URL encoding.
				StringPair data = StringPair.of("data",
						buildEncryptedData(true));
				StringPair sign = StringPair.of("sign",
						buildSign(buildEncryptedData(false)));
				StringPair accToken = StringPair.of("access_token",
						AppPrefs.getAccessToken(activity));
				StringPair quanty = StringPair.of("quantity", quantity);
				StringPair account = StringPair.of("player", SdkSession
						.getInstance().newEmail);
				StringPair roleId = StringPair.of("roleId", SdkSession
						.getInstance().roleId);
				StringPair roleName = StringPair.of("roleName", SdkSession
						.getInstance().roleName);
				StringPair partnerId = StringPair.of("PartnerId",
						SdkSession.getInstance().partnerId);
				StringPair refCode = StringPair.of("Refcode", SdkSession
						.getInstance().refCode);
				StringPair deviceId = StringPair.of("DeviceId",
						AppUtils.getDeviceId(activity));
				StringPair merchantId = StringPair.of("MerchanrId",
						SdkSession.getInstance().merchantId);
				StringPair clientType = StringPair.of("client_type", "G");
				StringPair buildNum = StringPair.of("Build_Number",
						SdkSession.getInstance().buildNumber);
				StringPair buildVersion = StringPair.of("Build_Version",
						SdkSession.getInstance().buildVersion);
				StringPair mode = StringPair.of("mode", "client");
				StringPair serverId = StringPair.of("ServerId",
						SdkSession.getInstance().serverId);
				StringPair app = StringPair.of("AppId",
						SdkSession.getInstance().appId);

				vxuApi.setCacheEnabled(false)
						.setPageIndex(1).setParams(
						RequestManager.toMap(clientK, time, data, sign, accToken,
								partnerId, refCode, quanty,
								deviceId, merchantId, serverId, roleId, mode, roleName,
								app, account, clientType, buildNum, buildVersion));
				vxuApi.loadObject(callback);
			}
		});
	}

	/**
	 * Joins nine fields with pipes in this order: client key, product code, email, birthday, full
	 * name, accountName twice, local IP and secret key. It then triple-DES-encrypts the text,
	 * keyed with the session secret key. For productCode P1 and accountName a, the text starts
	 * with the client key, then |P1|, and has |a|a| after the full name.
	 */
	private String buildEncryptedData(boolean doUrlEncode) {
		String data = SdkSession.getInstance().clientKey + "|"
				+ productCode + "|"
				+ SdkSession.getInstance().email + "|"
				+ SdkSession.getInstance().birthday + "|"
				+ SdkSession.getInstance().fullName + "|"
				+ accountName + "|"
				+ accountName + "|"
				+ AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		// URLEncoder.encode without a charset uses the platform default encoding.
		if (doUrlEncode) {
			data = URLEncoder.encode(AppUtils.encryptTripleDes(
					SdkSession.getInstance().secretKey, data));
		} else {
			data = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey,
					data);
		}
		return data;
	}

	/**
	 * MD5 hex of clientKey|data|secret|quantity|localIP|requestTime|secretKey; with quantity 2 and
	 * requestTime T the middle reads |2|<ip>|T|. It relies on requestTime already being set by the
	 * time callback.
	 */
	private String buildSign(String encodedData) {
		String sign = SdkSession.getInstance().clientKey + "|"
				+ encodedData + "|"
				+ secret + "|"
				+ quantity + "|"
				+ AppUtils.getLocalIpAddress() + "|"
				+ requestTime + "|"
				+ SdkSession.getInstance().secretKey;
		return AppUtils.md5Hex(sign);
	}

}
