/*
 * Requests the list of in-app products from the billing server. The constructor points the shared
 * static base URL at the ZenID or VegaID billing host. requestInAppProducts waits for a time value
 * from AppUrlHelper.provideTime, then builds an encrypted data field and an MD5 sign from the
 * session keys, the local IP and that time, and passes the parameter map to an ApiLoader that
 * reports to the callback. setCallback must run before the time arrives, because the callback
 * field is read only inside onResult.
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

public class InAppProductsRequest {

	private NativeActivityBase activity;
	private String requestTime;
	private RequestTag responseMapper;

	private ObjectLoadListener callback;
	private String productId;

	/**
	 * Writes ApplicationBase.baseUrl, a static field that every billing request here also writes,
	 * so the request constructed last decides which billing host is current.
	 */
	public InAppProductsRequest(NativeActivityBase activity) {
		// The billing endpoint depends on the account type used to log in.
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		}
		this.activity = activity;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setCallback(ObjectLoadListener callback) {
		this.callback = callback;
	}

	public void requestInAppProducts() {

		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				// Stored in the field before the pairs are built, because buildSign reads
				// requestTime rather than taking it as an argument.
				requestTime = time;

				ApiLoader apiLoader = new ApiLoader("ListInAppProducts", new ResponseTypeResolver() {
					@Override
					public Class getItemClass(JSONObject jsonObject) {
						return super.getItemClass(jsonObject);
					}
				}, activity, responseMapper);

				// data carries the URL-encoded ciphertext, while sign is computed over
				// buildData(false), which is the same ciphertext before encoding.
				@SuppressWarnings("unchecked")
				StringPair[] pairs = new StringPair[] {
						StringPair.of("client_key", SdkSession.getInstance().clientKey),
						StringPair.of("request_time", requestTime),
						StringPair.of("data", buildData(true)),
						StringPair.of("sign", buildSign(buildData(false))),
						StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
						StringPair.of("mode", "client"),
						StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
						StringPair.of("AppId", SdkSession.getInstance().appId),
						StringPair.of("client_type", "G"),
				};

				apiLoader.setCacheEnabled(false).setPageIndex(1)
						.setParams(RequestManager.toMap(pairs));

				apiLoader.loadObject(callback);
			}
		});
	}

	// Encrypted request payload; URL-encoded when sent as a parameter.
	private String buildData(boolean encode) {
		String d = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress()
				+ "|" + SdkSession.getInstance().secretKey;
		return encode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, d)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, d);
	}

	private String buildSign(String encodedData) {
		String s = SdkSession.getInstance().clientKey + "|" + encodedData + "|"
				+ AppUtils.getLocalIpAddress() + "|" + requestTime + "|"
				+ SdkSession.getInstance().secretKey;
		return AppUtils.md5Hex(s);
	}
}
