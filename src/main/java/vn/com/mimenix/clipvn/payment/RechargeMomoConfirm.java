/*
 * Confirms a Momo top-up through the RechargeMomoVxuConfirm endpoint. When the server accepts it,
 * the amount is added to the cached account total and the screen returns to PaymentFragment. The
 * caller sets order id, phone, email, salt and amount through the setters before submit, because
 * buildData and buildSign read them when the request is built. submit records VGSDK_EXP_VXU_COIN
 * on the session, waits for provideTime, and sends only client key, time, data, sign and access
 * token. The handler treats a success flag and error code -1 the same way, while -102 and -103
 * show toasts and set currentState to -102.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.PaymentMethod;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.screen.PaymentFragment;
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

public class RechargeMomoConfirm {
	private String phone;
	private String email;
	private int amount;
	private String orderId;
	private String requestTime;
	private RequestTag requestFactory;
	private NativeActivityBase activity;

	public RechargeMomoConfirm(NativeActivityBase activity) {
		ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		this.activity = activity;
		// A time is set at construction, but submit replaces it with the one from provideTime
		// before signing.
		requestTime = AppUtils.getCurrentTime();
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setSalt(String salt) {
		this.salt = salt;
	}

	/**
	 * Read only by buildSign; it is not part of the encrypted data.
	 */
	private String salt;

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void submit() {
		SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String requestTimes) {
				requestTime = requestTimes;
				ApiLoader apiLoader = new ApiLoader("RechargeMomoVxuConfirm",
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
				StringPair data = StringPair.of("data", buildData(true));
				StringPair sign = StringPair.of("sign",
						buildSign(buildData(false)));
				StringPair accessToken = StringPair.of("access_token",
						AppPrefs.getAccessToken(activity));

				// Unlike the billing calls, no mode, description or MerchanrId param is sent.
				apiLoader.setCacheEnabled(false)
						.setPageIndex(1)
						.setParams(
								RequestManager.toMap(clientKey, request_time,
										data, sign, accessToken));
				apiLoader.loadObject(responseHandler);
			}
		});
	}

	private ObjectLoadListener responseHandler = new ObjectLoadListener() {

		@Override
		public void onError(String message) {
			activity.dismissProgress();
			activity.showErrorToast(-404, message);
		}

		@Override
		public void onObjectResult(boolean success, ListItem item,
				ApiResponse response) {
			activity.dismissProgress();
			if (success) {
				// The session account must be non-null here; the total is raised locally by
				// amount, not refetched, e.g. 50000 plus 20000 gives the 70000 passed to the
				// listener.
				SdkSession.getInstance().account.mTotal_Pay += amount;
				// The activity finishes only when a payment listener is registered.
				if (SdkSession.getInstance().vegaidPaymentListener != null) {
					activity.finish();
				}
				// The recharge listener receives code -1, the server message, PaymentMethod.CARD
				// and the updated total; a message that cannot be parsed skips this call but not
				// the fragment switch.
				if (SdkSession.getInstance().rechargeVxuListener != null) {
					try {
						SdkSession
								.getInstance()
								.rechargeVxuListener
								.onResult(-1,
										new JSONObject(response.toString())
												.getString("message"),
										PaymentMethod.CARD,
										SdkSession.getInstance().account.mTotal_Pay);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				activity.openFragment(new PaymentFragment(), null);
			} else {
				// Error code -1 is handled exactly like success, so the total is raised and
				// listeners are told in this case too.
				if (response.errorCode == -1) {
					SdkSession.getInstance().account.mTotal_Pay += amount;
					if (SdkSession.getInstance().vegaidPaymentListener != null) {
						activity.finish();
					}
					if (SdkSession.getInstance().rechargeVxuListener != null) {
						try {
							SdkSession
									.getInstance()
									.rechargeVxuListener
									.onResult(
											-1,
											new JSONObject(response.toString())
													.getString("message"),
											PaymentMethod.CARD,
											SdkSession.getInstance().account.mTotal_Pay);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					activity.openFragment(new PaymentFragment(), null);
				} else if (response.errorCode == -102) {
					activity.showErrorToast(-102,
							activity.getString(R.string.accesstoken_error));
					activity.currentState = -102;

				} else if (response.errorCode == -103) {
					// -103 shows the session-expired string but stores -102 as currentState, the
					// same state a token error sets.
					activity.showErrorToast(-103,
							activity.getString(R.string.phienlamviechethan));
					activity.currentState = -102;
				}

				else {
					// Any other code shows the server's message; a parse failure only prints the
					// stack trace.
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
	 * Plaintext is clientKey|orderId|phone|email|localIp|secretKey, Triple DES encrypted with
	 * secretKey and URL-encoded when isEncode is true.
	 */
	private String buildData(boolean isEncode) {
		String data = SdkSession.getInstance().clientKey + "|" + orderId + "|"
				+ phone + "|" + email + "|" + AppUtils.getLocalIpAddress()
				+ "|" + SdkSession.getInstance().secretKey;
		return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(
				SdkSession.getInstance().secretKey, data)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, data);
	}

	/**
	 * MD5 hex of clientKey|data|salt|localIp|requestTime|secretKey; a salt that was never set
	 * enters as the text null.
	 */
	private String buildSign(String data) {
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data
				+ "|" + salt + "|" + AppUtils.getLocalIpAddress() + "|"
				+ requestTime + "|" + SdkSession.getInstance().secretKey);
	}
}
