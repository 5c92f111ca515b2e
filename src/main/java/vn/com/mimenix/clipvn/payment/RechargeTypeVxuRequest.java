/*
 * Requests a recharge-type list from the billing API. It builds the same encrypted data, sign and
 * parameters as RechargeTypeRequest and differs only in the API name given to ApiLoader. The
 * constructor selects the base URL and setCallback stores the listener. sendRequest waits for
 * AppUrlHelper.provideTime before building and sending, so the sign can include the returned time.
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
 * Gọi API "listrechargetypevxu".
 */
public class RechargeTypeVxuRequest {

	private String requestTime;
	private ObjectLoadListener callback;
	private RequestTag errorListener;
	private NativeActivityBase activity;

	/**
	 * Overwrites the process-wide ApplicationBase.baseUrl rather than a per-request value: ZENID
	 * picks getBillingZenIdUrl, and every other service type picks getBillingVegaIdUrl.
	 */
	public RechargeTypeVxuRequest(NativeActivityBase activity) {
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		}

		this.activity = activity;
	}

	public void setCallback(ObjectLoadListener listener) {
		this.callback = listener;
	}

	public void sendRequest() {

		// requestTime is assigned here before buildSign reads it, so building the parameters
		// outside this callback would sign a null time.
		AppUrlHelper.provideTime(activity, new OnTimeListener() {
			@Override
			public void onResult(String str) {
				requestTime = str;

				ApiLoader vxuApi = new ApiLoader("listrechargetypevxu",
						new ResponseTypeResolver() {
							@Override
							public Class getItemClass(JSONObject response) {
								return super.getItemClass(response);
							}
						}, activity, errorListener);

				StringPair clientK = StringPair.of("client_key", SdkSession
						.getInstance().clientKey);
				StringPair time = StringPair.of("request_time", requestTime);
				StringPair data = StringPair.of("data",
						buildEncryptedData(true));
				StringPair merchantId = StringPair.of("MerchanrId",
						SdkSession.getInstance().merchantId);
				// buildEncryptedData runs a second time here without URL encoding, because the
				// sign covers the raw ciphertext rather than the escaped form sent as data.
				StringPair sign = StringPair.of("sign",
						buildSign(buildEncryptedData(false)));
				StringPair accToken = StringPair.of("access_token",
						AppPrefs.getAccessToken(activity));
				StringPair app = StringPair.of("AppId",
						SdkSession.getInstance().appId);
				StringPair buildNum = StringPair.of("Build_Number",
						SdkSession.getInstance().buildNumber);
				StringPair buildVersion = StringPair.of("Build_Version",
						SdkSession.getInstance().buildVersion);
				StringPair mode = StringPair.of("mode", "client");

				vxuApi.setCacheEnabled(false).setPageIndex(1).
						setParams(RequestManager.toMap(clientK, mode, merchantId, app, time, data, sign, accToken,  buildNum, buildVersion));
				vxuApi.loadObject(callback);
			}
		});

	}

	private String buildEncryptedData(boolean doUrlEncode) {
		String data = SdkSession.getInstance().clientKey
				+ "|"
				+ AppUtils.getLocalIpAddress()
				+ "|"
				+ SdkSession.getInstance().secretKey;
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
	 * Joins clientKey, the unescaped ciphertext, the local IP, requestTime and the secret key with
	 * pipes, and returns the MD5 hex digest of that text.
	 */
	private String buildSign(String encodedData) {
		String sign = SdkSession.getInstance().clientKey
				+ "|"
				+ encodedData
				+ "|"
				+ AppUtils.getLocalIpAddress() + "|"
				+ requestTime + "|"
				+ SdkSession.getInstance().secretKey;
		return AppUtils.md5Hex(sign);
	}

}
