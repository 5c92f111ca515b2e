/*
 * Requests the list of recharge types from the billing host that matches the session's account
 * service. Unlike the offline loader, it waits for the server time through
 * AppUrlHelper.provideTime. It then builds, signs and sends the request inside that callback,
 * adding build number and build version parameters. setCallback must run before
 * requestRechargeTypes, because the callback field is read when the time arrives.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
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
 * Loads the list of recharge types from the billing server.
 */
public class RechargeTypeLoader {

	private NativeActivityBase activity;
	private ObjectLoadListener holderCallback;
	private String timeValue;
	private RequestTag httpBuilder;

	public RechargeTypeLoader(NativeActivityBase activity) {
		// ZENID accounts use the ZenId billing URL and every other service type falls back to
		// VegaId. The choice is written to the shared static base URL.
		if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID)
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		else
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		this.activity = activity;

	}

	public void setCallback(ObjectLoadListener holderCallback) {
		this.holderCallback = holderCallback;
	}

	public void requestRechargeTypes() {
		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				// timeValue must be set before buildSignature runs, because that method reads the
				// field rather than a parameter. Moving this line below the signature would sign
				// with a stale or null time.
				timeValue = time;
				ApiLoader apiLoader = new ApiLoader("listrechargetype", new ResponseTypeResolver() {
					@Override
					public Class getItemClass(JSONObject json) {
						return super.getItemClass(json);
					}
				}, activity, httpBuilder);
				String value = AppPrefs.getAccessToken(activity);
				StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
				StringPair requestTime = StringPair.of("request_time",timeValue );
				StringPair data = StringPair.of("data", buildEncryptedData(true));
				StringPair MerchantId = StringPair.of("MerchanrId",
						SdkSession.getInstance().merchantId);
				// The signature covers the raw ciphertext, while data above holds the URL-encoded
				// copy, so the payload is encrypted twice per request.
				String sign = buildSignature(buildEncryptedData(false));
				StringPair signPair = StringPair.of("sign", sign);
				StringPair accessToken = StringPair.of("access_token", value);
				StringPair appId = StringPair.of("AppId", SdkSession.getInstance().appId);
				StringPair buildNumber = StringPair.of("Build_Number", SdkSession.getInstance().buildNumber);
				StringPair buildVersion = StringPair.of("Build_Version", SdkSession.getInstance().buildVersion);
				apiLoader.setCacheEnabled(false).setPageIndex(1)
						.setParams(RequestManager.toMap(clientKey,MerchantId,appId, requestTime,data,signPair,accessToken,buildNumber,buildVersion));
				apiLoader.loadObject(holderCallback);
			}
		});
	}
	private String buildEncryptedData(boolean urlEncode) {
		// Same clientKey|ip|secretKey payload as the offline loader; the per-request variation
		// comes only from timeValue in the signature.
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
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data + "|" + AppUtils.getLocalIpAddress()
				+ "|" + timeValue + "|" + SdkSession.getInstance().secretKey);
	}
}
