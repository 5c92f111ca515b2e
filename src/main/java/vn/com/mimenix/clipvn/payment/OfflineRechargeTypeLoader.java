/*
 * Requests the list of recharge types for offline games, signing the call with a device-clock
 * timestamp rather than server time. The constructor sets the static billing base URL and the
 * timestamp. setCallback must be called before requestRechargeTypes, whose ApiLoader result goes
 * straight to that callback.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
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
 * Loads the list of recharge types for offline games from the billing server.
 */
public class OfflineRechargeTypeLoader {

	private NativeActivityBase activity;
	private ObjectLoadListener holderCallback;
	private String timeValue;
	private RequestTag httpBuilder;

	public OfflineRechargeTypeLoader(NativeActivityBase activity) {

		ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		this.activity = activity;
		// Taken once at construction from the device clock, so reusing one instance later sends
		// the same timestamp again.
		this.timeValue =AppUtils.getCurrentTime();

	}

	public void setCallback(ObjectLoadListener holderCallback) {
		this.holderCallback = holderCallback;
	}

	public void requestRechargeTypes() {


				ApiLoader apiLoader = new ApiLoader("listrechargetypegameoffline", new ResponseTypeResolver() {
					@Override
					public Class getItemClass(JSONObject json) {
						return super.getItemClass(json);
					}
				}, activity, httpBuilder);
				String value = AppPrefs.getAccessToken(activity);
				StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
				// pagekey carries request_time and pagelimit carries data, despite their names.
				StringPair pagekey = StringPair.of("request_time",timeValue );
				StringPair pagelimit = StringPair.of("data", buildEncryptedData(true));
				StringPair MerchantId = StringPair.of("MerchanrId",
						SdkSession.getInstance().merchantId);
				// Signed over the raw ciphertext, while the data parameter carries its URL-encoded
				// form.
				String sign = buildSignature(buildEncryptedData(false));
				StringPair puchase = StringPair.of("sign", sign);
				StringPair puTime = StringPair.of("access_token", value);
				StringPair appId = StringPair.of("AppId", SdkSession.getInstance().appId);

				apiLoader.setCacheEnabled(false).setPageIndex(1)
						.setParams(RequestManager.toMap(clientKey,MerchantId,appId, pagekey,pagelimit,puchase,puTime));
				// holderCallback is passed as it stands; without a prior setCallback it is null.
				apiLoader.loadObject(holderCallback);

	}
	private String buildEncryptedData(boolean urlEncode) {
		// The payload is clientKey|ip|secretKey, triple-DES encrypted with the secret key. It has
		// no request-specific fields, so calls from the same address differ only through timeValue
		// in the signature.
		String data = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		if (urlEncode) {
			data = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
		} else {
			data = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
		}
		return data;
	}
	private String buildSignature(String data) {
		// MD5 over the pipe-joined clientKey|ciphertext|ip|time|secretKey.
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data + "|" + AppUtils.getLocalIpAddress()
				+ "|" + timeValue + "|" + SdkSession.getInstance().secretKey);
	}
}
