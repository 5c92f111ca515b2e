/*
 * Sends a package purchase billing request for an item and channel and reports the reply to the
 * activity, the analytics trackers and the session's payment listener. The constructor sets the
 * shared base URL to a billing host chosen by account service type and stores the purchase
 * details. sendRequest waits for a request time, then sends an encrypted data field and an MD5
 * signature built from that time. The parameter set differs by service type. Success, or error
 * code -1, fetches the balance again, notifies the listener and finishes the activity; every reply
 * is logged with the account and error code.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.analytic.AnalyticsTracker;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.PaymentMethod;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class VxuAddPackagePayment {
	private String productId;
	private String productName;
	private RequestTag requestParams;
	private NativeActivityBase activity;
	private String extraInfo;
	/**
	 * Used twice in the encrypted data and also passed to the purchase event on success.
	 */
	private String itemCode;
	private String channelId;
	private String deviceInfo;
	/**
	 * Only the signature uses this constructor value; the MerchanrId parameter is taken from the
	 * session instead.
	 */
	private String merchantId;
	private String requestTime;

	public VxuAddPackagePayment(NativeActivityBase activity, RequestTag params, String productId,
			String productName, String extInfo, String itemCode, String channelId, String devInfo, String merchantId) {
		// Writes the static ApplicationBase.baseUrl, so the chosen host is shared beyond this
		// instance.
		if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		}
		this.activity = activity;
		requestParams = params;
		this.productId = productId;
		this.productName = productName;
		this.extraInfo = extInfo;
		this.itemCode = itemCode;
		this.channelId = channelId;
		this.deviceInfo = devInfo;
		this.merchantId = merchantId;
	}

	public void sendRequest() {

		// Recorded on the shared session before any network call; a later flow that sets it
		// replaces this value.
		SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// The request is built only after onResult supplies the time, because buildSign includes
		// it.
		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				requestTime = time;

				ApiLoader apiLoader = new ApiLoader("vxu_addpackage", new ResponseTypeResolver() {
					@Override
					public Class getItemClass(JSONObject json) {
						return super.getItemClass(json);
					}
				}, activity, requestParams);
				// Every service type other than VEGAID also sends ServerId and AppId. The VEGAID
				// set leaves those two out but keeps the same data and sign fields.
				if (SdkSession.getInstance().accountServiceType != AccountServiceType.VEGAID) {
					apiLoader
							.setCacheEnabled(false)
							.setPageIndex(1)
							.setParams(
									RequestManager.toMap(
											StringPair.of("client_key", SdkSession.getInstance().clientKey),
											StringPair.of("request_time", requestTime),
											StringPair.of("data", buildData(true)),
											StringPair.of("sign", buildSign(buildData(false))),
											StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
											StringPair.of("ext_game", SdkSession.getInstance().extGame),
											StringPair.of("PartnerId", SdkSession.getInstance().partnerId),
											StringPair.of("Refcode", SdkSession.getInstance().refCode),
											StringPair.of("DeviceId", AppUtils.getDeviceId(activity)),
											StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
											StringPair.of("mode", "client"),
											StringPair.of("ServerId", SdkSession.getInstance().serverId),
											StringPair.of("roleId", SdkSession.getInstance().roleId),
											StringPair.of("roleName", SdkSession.getInstance().roleName),
											StringPair.of("AppId", SdkSession.getInstance().appId)));
				} else {
					apiLoader
							.setCacheEnabled(false)
							.setPageIndex(1)
							.setParams(
									RequestManager.toMap(
											StringPair.of("client_key", SdkSession.getInstance().clientKey),
											StringPair.of("request_time", requestTime),
											StringPair.of("data", buildData(true)),
											StringPair.of("sign", buildSign(buildData(false))),
											StringPair.of("access_token", AppPrefs.getAccessToken(activity)),
											StringPair.of("PartnerId", SdkSession.getInstance().partnerId),
											StringPair.of("Refcode", SdkSession.getInstance().refCode),
											StringPair.of("DeviceId", AppUtils.getDeviceId(activity)),
											StringPair.of("MerchanrId", SdkSession.getInstance().merchantId),
											StringPair.of("mode", "client"),
											StringPair.of("ext_game", SdkSession.getInstance().extGame),
											StringPair.of("roleId", SdkSession.getInstance().roleId),
											StringPair.of("roleName", SdkSession.getInstance().roleName)));
				}

				// Both branches hand the reply to addPackageCallback, an instance field that
				// already exists once construction is done.
				apiLoader.loadObject(addPackageCallback);
			}
		});
	}

	private ObjectLoadListener addPackageCallback = new ObjectLoadListener() {

		@Override
		public void onObjectResult(boolean isSuccess, ListItem obj, ApiResponse response) {
			// The progress indicator is cleared first on every server reply.
			activity.dismissProgress();
			if (isSuccess) {
				// Logs the account's mobile number, or its id when the mobile is null, followed by
				// the error code and response data.
				EventTracker.logEvent(
						"THANH TO\u00c1N SDK",
						"VXU - SAU KHI G\u1eccI API",
						((SdkSession.getInstance().account.mMobile == null) ? SdkSession.getInstance().account.mId
								: SdkSession.getInstance().account.mMobile)
								+ " - "
								+ response.errorCode
								+ " - "
								+ response.data);
				// The report is the account id, error code and data joined with '_'. For example,
				// id 42, code 0 and data "ok" give "42_0_ok".
				String reprot = SdkSession.getInstance().account.mId + "_" + response.errorCode + "_" + response.data;
				AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment",
						"Vxu - Sau khi g\u1ecdi API", reprot, 1001);
				activity.logSelectContent("64", "VXU-ADD-PACKAGE-SUCCESS", "BILLING");
				// The purchase event carries the request time and item code used in the signed
				// request.
				VegaIdSdkHelper.logPurchaseEvent("inapp://?action=vxu_addpackage", requestTime, itemCode);

				// The listener is only notified after the refreshed balance arrives, so it
				// receives the new total.
				CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {

					@Override
					public void onTotal(int balance) {
						SdkSession.getInstance().account.mTotal_Pay = balance;
						try {
							if (SdkSession.getInstance().vegaidPaymentListener != null) {
								// Success is reported as code 0. A response with no "message" key
								// throws JSONException, which skips activity.finish().
								SdkSession.getInstance().vegaidPaymentListener.onPayment(0, new JSONObject(response.toString())
										.getString("message"), PaymentMethod.VXU, SdkSession.getInstance().account.mTotal_Pay);
							}
							activity.finish();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				// The failure path logs the same event and report format as success, with the
				// failing error code in place of 0.
				activity.logSelectContent("63", "VXU-ADD-PACKAGE-ERROR", "BILLING");
				EventTracker.logEvent(
						"THANH TO\u00c1N SDK",
						"VXU - SAU KHI G\u1eccI API",
						((SdkSession.getInstance().account.mMobile == null) ? SdkSession.getInstance().account.mId
								: SdkSession.getInstance().account.mMobile)
								+ " - "
								+ response.errorCode
								+ " - "
								+ response.data);
				String reprot = SdkSession.getInstance().account.mId + "_" + response.errorCode + "_" + response.data;
				AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment",
						"Vxu - Sau khi g\u1ecdi API", reprot, 1001);
				// Code -1 takes the success path with -1 as the code. It also goes on to the chain
				// below and ends in the final else toast.
				if (response.errorCode == -1) {
					CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {

						@Override
						public void onTotal(int balance) {
							SdkSession.getInstance().account.mTotal_Pay = balance;
							try {
								if (SdkSession.getInstance().vegaidPaymentListener != null) {
									SdkSession.getInstance().vegaidPaymentListener.onPayment(-1, new JSONObject(response
											.toString()).getString("message"), PaymentMethod.VXU,
											SdkSession.getInstance().account.mTotal_Pay);
								}
								activity.finish();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				// Code -102 shows the access-token message. Code -103 shows its own string
				// resource but stores the same -102 state on the activity.
				if (response.errorCode == -102) {
					activity.showErrorToast(response.errorCode, activity.getString(R.string.accesstoken_error));
					activity.currentState = -102;

				} else if (response.errorCode == -103) {
					activity.showErrorToast(response.errorCode, activity.getString(R.string.phienlamviechethan));
					activity.currentState = -102;
				} else {
					try {
						// Any other code shows the message parsed from the response; a parse
						// failure is only printed and no toast appears.
						activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(String message) {
			// This is reached when the call produced no server result. It is surfaced as code
			// -404, and the activity stays open.
			activity.dismissProgress();
			activity.showErrorToast(-404, message);
			// The "-404" prefix is joined to the message with no separator.
			EventTracker.logEvent("THANH TO\u00c1N SDK", "VXU - SAU KHI G\u1eccI API", "-404" + message);
			activity.logSelectContent("63", "VXU-ADD-PACKAGE-ERROR", "BILLING");
			// Follows the same id_code_message format as the reply reports, with 404 as the code.
			String reprot = SdkSession.getInstance().account.mId + "_404" + "_" + message;
			AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment",
					"Vxu - Sau khi g\u1ecdi API", reprot, 1001);
		}
	};

	/**
	 * Joins client key, product id, product name, extraInfo, itemCode, channelId, itemCode again,
	 * local IP and secret key with '|', then Triple-DES encrypts the result with the secret key.
	 * For example, product P2 "Pack", extra E, item I7 and channel C1 give
	 * "K|P2|Pack|E|I7|C1|I7|ip|S". When isEncode is true, the ciphertext is also URL-encoded for
	 * sending.
	 */
	private String buildData(boolean isEncode) {
		// ClientKey + '|' + productId + '|' + productName + '|' + extraInfo + '|' + itemCode + '|' +
		// channelId + '|' + itemCode + '|' + IpMobile + '|' + PrivateKey, encrypted with the private key
		String raw = SdkSession.getInstance().clientKey + "|" + productId + "|" + productName + '|' + extraInfo + "|"
				+ itemCode + '|' + channelId + "|" + itemCode + "|" + AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		if (isEncode) {
			return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw));
		} else {
			return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw);
		}
	}

	/**
	 * Returns the MD5 hex of client key, data, merchantId, local IP, requestTime and secret key
	 * joined with '|'. The data passed in is the unencoded ciphertext, and requestTime has to be
	 * set already.
	 */
	private String buildSign(String data) {
		// ClientKey + '|' + data + '|' + merchantId + '|' + IpMobile + '|' +
		// RequestTime + '|' + PrivateKey
		String rawSign = SdkSession.getInstance().clientKey + "|" + data + "|" + merchantId + "|"
				+ AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;

		return AppUtils.md5Hex(rawSign);
	}
}
