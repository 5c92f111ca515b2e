/*
 * Sends a coin top-up billing request for one product and routes the server's reply back to the
 * hosting activity and the session's payment listener. The constructor sets the shared base URL to
 * a billing host chosen by account service type, so it has to run before sendRequest. sendRequest
 * first obtains a request time, then builds an encrypted data field and an MD5 signature from that
 * time and the session keys, and posts them. On success, or on error code -1, the balance is
 * fetched again, stored on the session account and reported to the listener, and then the activity
 * finishes. Other error codes show a toast or start a token refresh.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.PaymentMethod;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.account.TokenRefresher;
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

public class VxuAddCoinPayment {
	private String productId;
	private String productName;
	private RequestTag requestParams;
	private NativeActivityBase activity;
	private String extraInfo;
	/**
	 * Set only inside the time callback in sendRequest and read by buildSign, so it is null until
	 * that callback runs.
	 */
	private String requestTime;

	public VxuAddCoinPayment(NativeActivityBase activity, RequestTag params, String productId,
			String productName, String extInfo) {
		// ApplicationBase.baseUrl is a static field, so this choice outlives the instance and is
		// seen by anything else that reads it.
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
	}

	public void sendRequest() {
		// The session holds only one refresh type, so whichever flow sets it last wins.
		SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		// Nothing is built or sent until onResult runs, because the signature has to include the
		// time delivered here.
		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				requestTime = time;

				ApiLoader apiLoader = new ApiLoader("vxu_addcoin", new ResponseTypeResolver() {
					@Override
					public Class getItemClass(JSONObject json) {
						return super.getItemClass(json);
					}
				}, activity, requestParams);
				// Caching is off so every payment hits the server. The data parameter is the
				// URL-encoded ciphertext, but sign is computed over the unencoded ciphertext,
				// which is why buildData is called once with true and once with false.
				apiLoader.setCacheEnabled(false)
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
										StringPair.of("ext_game", SdkSession.getInstance().extGame),
										StringPair.of("mode", "client"),
										StringPair.of("ServerId", SdkSession.getInstance().serverId),
										StringPair.of("roleId", SdkSession.getInstance().roleId),
										StringPair.of("roleName", SdkSession.getInstance().roleName),
										StringPair.of("AppId", SdkSession.getInstance().appId)));
				apiLoader.loadObject(addCoinCallback);
			}
		});
	}

	/**
	 * This is an instance field initialised during construction, so it already exists when
	 * sendRequest's callback passes it to loadObject.
	 */
	private ObjectLoadListener addCoinCallback = new ObjectLoadListener() {

		@Override
		public void onObjectResult(boolean isSuccess, ListItem obj, ApiResponse response) {
			// The progress indicator is dismissed first on every server reply, whatever the
			// result.
			activity.dismissProgress();
			if (isSuccess) {
				activity.logSelectContent("62", "VXU-ADD-COIN-SUCCESS", "BILLING");
				EventTracker.logEvent("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", response.data);
				// The balance is fetched again before the listener is told, so the listener
				// receives the updated total; the activity finishes only after that fetch returns.
				CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {

					@Override
					public void onTotal(int balance) {
						SdkSession.getInstance().account.mTotal_Pay = balance;
						try {
							if (SdkSession.getInstance().vegaidPaymentListener != null) {
								// Code 0 reports success. The message is read by reparsing the
								// response's string form; if that has no "message" key, the
								// JSONException skips activity.finish() and the screen stays open.
								SdkSession.getInstance().vegaidPaymentListener.onPayment(0, new JSONObject(response.toString()).getString("message"),PaymentMethod.VXU, SdkSession.getInstance().account.mTotal_Pay);
							}
							activity.finish();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

			} else {
				activity.logSelectContent("61", "VXU-ADD-COIN-ERROR", "BILLING");
				EventTracker.logEvent("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", response.data);
				// Code -1 follows the success path with -1 as the code. The chain below is a
				// separate if, so -1 also reaches the final else and shows the server message as a
				// toast.
				if (response.errorCode == -1) {
					CoinTotalLoader.fetchTotal(activity, new CoinTotalLoader.TotalCallback() {

						@Override
						public void onTotal(int balance) {
							SdkSession.getInstance().account.mTotal_Pay = balance;
							try {
								if (SdkSession.getInstance().vegaidPaymentListener != null) {
									SdkSession.getInstance().vegaidPaymentListener.onPayment(-1, new JSONObject(response.toString()).getString("message"),PaymentMethod.VXU, SdkSession.getInstance().account.mTotal_Pay);
								}
								activity.finish();

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}
				// Code -102 shows a fixed access-token message and stores -102 on the activity.
				// Code -103 instead passes the product details and this flow's label to
				// TokenRefresher.
				if (response.errorCode == -102) {
					activity.showErrorToast(response.errorCode, activity.getString(R.string.accesstoken_error));
					activity.currentState = -102;

				} else if (response.errorCode == -103) {
					// refresh token
					new TokenRefresher(activity, null, productId, productName, extraInfo, "vxu add coin")
							.refreshToken();
				} else {
					// Any other code shows the server's own message, read from the response JSON.
					try {
						activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(String message) {
			// This is reached for a failed call with no server result. It is shown as code -404,
			// the balance is not fetched again, and the activity stays open.
			activity.dismissProgress();
			activity.showErrorToast(-404, message);
			EventTracker.logEvent("THANH TO\u00c1N SDK", "VXU ADD COIN - Sau khi g\u1ecdi API", message);
			activity.logSelectContent("61", "VXU-ADD-COIN-ERROR", "BILLING");
		}
	};

	private String buildData(boolean isEncode) {
		// ClientKey + '|' + productId + '|' + productName + '|' + IpMobile + '|' +
		// Privatekey, encrypted with the private key

		String raw = SdkSession.getInstance().clientKey + "|" + productId + "|" + productName + '|'
				+ AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
		if (isEncode) {
			return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw));
		} else {
			return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, raw);
		}
	}

	/**
	 * Returns the MD5 hex of client key, data, extraInfo, local IP, requestTime and secret key
	 * joined with '|'. Because requestTime is part of it, the call is only meaningful after the
	 * time callback has set that field.
	 */
	private String buildSign(String data) {
		// ClientKey + '|' + data + '|' + extraInfo + '|' + IpMobile + '|' +
		// RequestTime + '|' + Privatekey
		String rawSign = SdkSession.getInstance().clientKey + "|" + data + "|" + extraInfo + "|"
				+ AppUtils.getLocalIpAddress() + "|" + requestTime + "|" + SdkSession.getInstance().secretKey;

		return AppUtils.md5Hex(rawSign);
	}
}
