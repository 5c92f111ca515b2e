/*
 * Sends a signed, encrypted "changeuserinfo" request carrying name, birthday, gender and address
 * to the account service chosen in the session. The constructor sets the shared base URL, and
 * setUserInfo and setRequestTime fill the fields. sendChangeUserInfoRequest builds the parameters
 * and passes the reply to the listener given through setCallback. Unset fields are joined as the
 * text "null", and a listener never set reaches ApiLoader as null.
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

public class ChangeUserInfoRequest {
	private RequestTag requestParams;
	private String fullName;
	private String birthday;
	private String gender;
	private String address;
	private String requestTime;

	private NativeActivityBase activity;

	/**
	 * Changing the static base URL here affects every request the process sends afterwards.
	 */
	public ChangeUserInfoRequest(NativeActivityBase activity) {
		// Point requests at the endpoint of the current account service
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
		}
		this.activity = activity;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	/**
	 * Values are stored as given, with no checks. In the joined payload they are separated only by
	 * pipes.
	 */
	public void setUserInfo(String fullName, String birthday, String gender,
			String address) {
		this.fullName = fullName;
		this.birthday = birthday;
		this.gender = gender;
		this.address = address;
	}

	private ObjectLoadListener callback;

	public void setCallback(ObjectLoadListener callback) {
		this.callback = callback;
	}

	public void sendChangeUserInfoRequest() {
		ApiLoader loader = new ApiLoader("changeuserinfo",
				new ResponseTypeResolver() {
					@SuppressWarnings("rawtypes")
					@Override
					public Class getItemClass(JSONObject json) {

						return super.getItemClass(json);
					}

				}, activity, requestParams);


		StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
		StringPair time = StringPair.of("request_time", requestTime);
		StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
		StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

		StringPair modeClient = StringPair.of("mode", "client");

		StringPair dataRequest = StringPair.of("data", buildData(true));
		// The sign uses the ciphertext before URL encoding, and the data parameter uses the
		// encoded copy. buildData therefore runs twice and reads the local IP each time.
		StringPair dataSign = StringPair.of("sign", buildSign(buildData(false)));

		loader.setParams(RequestManager.toMap(clientKey, merchantId, modeClient, time, access_token, dataRequest, dataSign))
				.setCacheEnabled(false).setPageIndex(1);
		loader.loadObject(callback);
	}

	// Pipe-joined fields encrypted with the secret key, optionally URL-encoded
	private String buildData(boolean isEncode) {
		// Order is client key|full name|birthday|gender|address|local IP|secret key, then passed
		// to encryptTripleDes with the secret key. Reordering the fields changes the ciphertext.
		String data = SdkSession.getInstance().clientKey
					+ "|"+ fullName
					+ "|"+ birthday
					+ "|"+ gender
					+ "|"+ address
					+ "|"+ AppUtils.getLocalIpAddress()
					+ "|"+ SdkSession.getInstance().secretKey;

		if (isEncode) {
			data = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
		} else {
			data = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
		}
		return data;
	}

	// Hash over the encrypted data and request metadata
	private String buildSign(String data) {
		// MD5 hex digest over client key, ciphertext, request time, local IP and secret key joined
		// by pipes.
		String sign = SdkSession.getInstance().clientKey
				+ "|"+ data
				+ "|"+ requestTime
				+ "|"+ AppUtils.getLocalIpAddress()
				+ "|"+ SdkSession.getInstance().secretKey;
		sign = AppUtils.md5Hex(sign);
		return sign;
	}
}
