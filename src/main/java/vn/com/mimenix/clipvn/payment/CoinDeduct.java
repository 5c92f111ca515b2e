/*
 * Sends a billing/deduct request for an order on behalf of a NativeActivityBase screen and shows
 * the outcome on that screen. The constructor targets the VegaID billing host and stores the
 * order, description, phone and email. submit records VGSDK_EXP_VXU_COIN on the session, waits for
 * provideTime, then posts signed params. The order id and phone go inside the encrypted data, the
 * email only into the sign, and the description travels as a plain param. Failures become error
 * toasts, and a -103 reply hands the same order details to a TokenRefresher.
 */
package vn.com.mimenix.clipvn.payment;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class CoinDeduct {
	private String orderId;
	private String description;
	private String phone;
	private String email;
	private String requestTime;
	private RequestTag requestFactory;
	private NativeActivityBase activity;

	public CoinDeduct(NativeActivityBase activity, RequestTag requestFactory,
			String orderId, String description, String phone, String email) {
		// There is no ZenID branch here: the static base URL is set to the VegaID billing host
		// whatever the account type.
		ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		this.activity = activity;
		this.requestFactory = requestFactory;
		this.orderId = orderId;
		this.description = description;
		this.phone = phone;
		this.email = email;
	}

	public void submit() {
		// Recorded on the shared session before the time lookup starts, so it is already in place
		// when any reply arrives.
		SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String times) {
				requestTime = times;
				ApiLoader apiLoader = new ApiLoader("billing/deduct",
						new ResponseTypeResolver() {

							@Override
							public Class getItemClass(JSONObject jsonObject) {
								return super.getItemClass(jsonObject);
							}
						}, activity, requestFactory);

				StringPair clientKey = StringPair.of("client_key",
						SdkSession.getInstance().clientKey);
				StringPair request_time = StringPair.of("request_time",
						requestTime);
				// The encrypted data is sent URL-encoded, while sign hashes the unencoded
				// ciphertext from a second buildData call.
				StringPair data = StringPair.of("data", buildData(true));
				StringPair sign = StringPair.of("sign",
						buildSign(buildData(false)));
				StringPair accessToken = StringPair.of("access_token",
						AppPrefs.getAccessToken(activity));
				StringPair mode = StringPair.of("mode", "client");
				StringPair des = StringPair.of("description", description);
				StringPair merchantId = StringPair.of("MerchanrId",
						SdkSession.getInstance().merchantId);

				apiLoader.setCacheEnabled(false)
						.setPageIndex(1)
						.setParams(
								RequestManager.toMap(clientKey, mode,
										request_time, data, merchantId, sign,
										accessToken, des));
				apiLoader.loadObject(responseHandler);
			}
		});
	}

	/**
	 * Both callbacks dismiss the screen's progress first; a successful deduction shows nothing
	 * further here.
	 */
	private ObjectLoadListener responseHandler = new ObjectLoadListener() {

		@Override
		public void onError(String error) {
			Log.e("error", error);
			activity.dismissProgress();
			activity.showErrorToast(-404, error);
		}

		@Override
		public void onObjectResult(boolean success, ListItem item,
				ApiResponse response) {
			activity.dismissProgress();
			if (success) {

			} else {
				if (response.errorCode == -102) {
					activity.showErrorToast(-102,
							activity.getString(R.string.accesstoken_error));
					// After the token-error toast the activity's currentState is set to -102.
					activity.currentState = -102;

				} else if (response.errorCode == -103) {
					// The refresher receives the order details and the tag deduct, but no callback
					// is set on it here, unlike the balance flow.
					TokenRefresher tokenRefresher = new TokenRefresher(
							activity, null, orderId, description, phone, email, "deduct");

					tokenRefresher.refreshToken();
				}

				else {
					// Other codes show the server's message with its code; a message that cannot
					// be parsed only prints the stack trace, so no toast appears.
					try {
						activity.showErrorToast(response.errorCode,
								new JSONObject(response.toString())
										.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Plaintext is clientKey|orderId|phone|localIp|secretKey, encrypted with Triple DES keyed by
	 * secretKey; for order 42 and phone 0900 it reads K|42|0900|IP|S before encryption.
	 */
	private String buildData(boolean isEncode) {
		String data = SdkSession.getInstance().clientKey + "|" + orderId + "|"
				+ phone + "|" + AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(
				SdkSession.getInstance().secretKey, data)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, data);
	}

	/**
	 * The email enters only here: MD5 hex of clientKey|data|email|localIp|requestTime|secretKey.
	 */
	private String buildSign(String data) {
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data
				+ "|" + email + "|" + AppUtils.getLocalIpAddress() + "|"
				+ requestTime + "|" + SdkSession.getInstance().secretKey);
	}
}
