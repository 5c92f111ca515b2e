/*
 * Starts a MoMo purchase for one product on the billing server. After the constructor picks the
 * ZenID or VegaID billing host, the caller sets the product id, partner key and callback, then
 * calls requestPurchaseInit. That method waits for a time from AppUrlHelper.provideTime and only
 * then builds the parameters. The data field encrypts the product and player email with the
 * session secret, and the sign mixes in the partner key and the time. The session's role, server,
 * partner and device details are sent as plain parameters.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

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
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class MomoPurchaseRequest {

	private NativeActivityBase activity;
	private String requestTime;
	private RequestTag responseMapper;

	private ObjectLoadListener callback;
	private String productId;
	private String partnerKey;

	/**
	 * Overwrites the static ApplicationBase.baseUrl, which the other billing requests share, so
	 * construction order matters when several requests exist.
	 */
	public MomoPurchaseRequest(NativeActivityBase activity) {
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

	public void setPartnerKey(String partnerKey) {
		this.partnerKey = partnerKey;
	}

	public void setCallback(ObjectLoadListener callback) {
		this.callback = callback;
	}

	public void requestPurchaseInit() {

		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				// Must be assigned before buildSign runs, because buildSign reads this field.
				requestTime = time;

				// Unlike the other billing requests here, this ApiLoader is given no response type
				// resolver.
				ApiLoader apiLoader = new ApiLoader("MomoPurchaseInit", null, activity, responseMapper);

				@SuppressWarnings("unchecked")
				StringPair[] pairs = new StringPair[] {
						StringPair.of("data", buildData(true)),
						StringPair.of("ServerId", SdkSession.getInstance().serverId),
						StringPair.of("sign", buildSign(buildData(false))),
						StringPair.of("client_key", SdkSession.getInstance().clientKey),
						StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
					    StringPair.of("Refcode", SdkSession.getInstance().refCode),
					    StringPair.of("request_time", requestTime),
					    StringPair.of("roleId", SdkSession.getInstance().roleId),
					    StringPair.of("roleName", SdkSession.getInstance().roleName),
					    StringPair.of("player", SdkSession.getInstance().newEmail),
					    StringPair.of("PartnerId", SdkSession.getInstance().partnerId),
					    StringPair.of("DeviceId", AppUtils.getDeviceId(activity)),
					    StringPair.of("AppId", SdkSession.getInstance().appId),
					  	StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
				};

				apiLoader.setCacheEnabled(false).setPageIndex(1)
						.setParams(RequestManager.toMap(pairs)).loadObject(callback);
			}
		});
	}

	// Encrypted request payload; URL-encoded when sent as a parameter.
	private String buildData(boolean encode) {
		String d = SdkSession.getInstance().clientKey + "|" + productId + "|"
				+ SdkSession.getInstance().newEmail + "|" + AppUtils.getLocalIpAddress()
				+ "|" + SdkSession.getInstance().secretKey;
		return encode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, d)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, d);
	}

	private String buildSign(String encodedData) {
		String s = SdkSession.getInstance().clientKey + "|" + encodedData + "|" + partnerKey
				+ "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|"
				+ SdkSession.getInstance().secretKey;
		return AppUtils.md5Hex(s);
	}
}
