/*
 * Requests the account balance from the billing service and reports it through a
 * VegaIDGetBalanceListener. The constructor points the shared ApplicationBase.baseUrl at the ZenID
 * or VegaID billing host. submit waits for AppUrlHelper.provideTime, then posts signed params to
 * billing/getbalance. responseHandler turns the reply into a listener call: the total on success,
 * the server code and message on most failures, or -404 on transport errors. A -103 reply starts a
 * TokenRefresher that reports back into the same handler, and setBalanceListener must be called
 * before any reply arrives because every other branch calls the listener.
 */
package vn.com.mimenix.clipvn.payment;

import android.app.Activity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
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

public class BalanceFetcher {
	/**
	 * Writes the static ApplicationBase.baseUrl rather than an instance field, so the ZenID or
	 * VegaID choice is shared with every other class that reads or writes it, including the other
	 * payment classes here.
	 */
	public BalanceFetcher() {
		if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		}
	}

	/**
	 * Field initializers run before the constructor body, so this captures the session activity at
	 * creation; a later change to the session activity is not seen here.
	 */
	private Activity activity = SdkSession.getInstance().activity;
	/**
	 * Filled in the provideTime callback and read by buildSign, so the signature and the
	 * request_time param carry the same value.
	 */
	private String requestTime;
	private RequestTag requestFactory;

	public void setBalanceListener(VegaIDGetBalanceListener balanceListener) {
		this.balanceListener = balanceListener;
	}

	private VegaIDGetBalanceListener balanceListener;

	/**
	 * Nothing is sent until provideTime calls back; the request is built inside that callback
	 * because the signature depends on the time it delivers.
	 */
	public void submit() {

		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String times) {
				requestTime = times;
				ApiLoader apiLoader = new ApiLoader("billing/getbalance",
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
				// data carries the URL-encoded Triple DES ciphertext, while sign hashes the
				// unencoded ciphertext, so buildData runs twice with different flags.
				StringPair data = StringPair.of("data", buildData(true));
				StringPair sign = StringPair.of("sign",
						buildSign(buildData(false)));
				StringPair accessToken = StringPair.of("access_token",
						AppPrefs.getAccessToken(activity));
				StringPair mode = StringPair.of("mode", "client");
				StringPair merchant = StringPair.of("MerchanrId",
						SdkSession.getInstance().merchantId);

				// The loader is told not to use its cache, and page index 1 is fixed because
				// loadObject expects a single object.
				apiLoader.setCacheEnabled(false)
						.setPageIndex(1)
						.setParams(
								RequestManager.toMap(clientKey, mode, merchant,
										request_time, data, sign, accessToken));
				apiLoader.loadObject(responseHandler);
			}
		});
	}

	/**
	 * TokenRefresher also uses this handler on -103, so a refreshed request reports through this
	 * same handler and listener.
	 */
	private ObjectLoadListener responseHandler = new ObjectLoadListener() {

		@Override
		public void onError(String error) {
			// Transport errors reach the listener as code -404 with balance 0.
			balanceListener.onResult(-404, error, 0);
		}

		@Override
		public void onObjectResult(boolean success, ListItem item,
				ApiResponse response) {
			if (success) {
				try {
					// The balance is the total field of response.data, while the message is read
					// from the JSON form of the whole response; a parse failure only prints the
					// stack trace, so the listener is not called at all.
					int balance = new JSONObject(response.data).getInt("total");
					balanceListener.onResult(0, new JSONObject(
							response.toString()).getString("message"), balance);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// -102 is treated as an access-token error: the stored token and the cached
				// account are cleared before anyone is notified, so listeners that react see a
				// signed-out session.
				if (response.errorCode == -102) {
					AppPrefs.clearAccessToken(activity);
					SdkSession.getInstance().account = null;
					// The expired-token listener is optional; when set it gets -102 with
					// TypeRefreshToken.VGSDK_EXP_PROFILE before the balance listener receives the
					// server's own code and message.
					if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
						SdkSession
								.getInstance()
								.vegaidExpiredTokenListener
								.onToken(-102,
										activity.getString(R.string.accesstoken_error),
										TypeRefreshToken.VGSDK_EXP_PROFILE);
					}
					try {
						balanceListener.onResult(
								new JSONObject(response.toString())
										.getInt("code"),
								new JSONObject(response.toString())
										.getString("message"), 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (response.errorCode == -103) {
					// A token refresh starts only when the session activity is a
					// NativeActivityBase; otherwise this reply is not reported to the balance
					// listener.
					if (activity instanceof NativeActivityBase) {
						
						AppUrlHelper.provideTime(activity, new OnTimeListener() {
							
							@Override
							public void onResult(String timeh) {
						
								TokenRefresher tokenRefresher = new TokenRefresher(
										(NativeActivityBase) activity, null,"get balance");
								// With responseHandler as its callback, the outcome of the
								// refreshed call comes back through onObjectResult and may reach
								// the listener from there.
								tokenRefresher.setCallback(responseHandler);
								tokenRefresher.refreshToken();
								
							}
						});
						
						
					}
				}

				else {
					try {
						balanceListener.onResult(
								new JSONObject(response.toString())
										.getInt("code"),
								new JSONObject(response.toString())
										.getString("message"), 0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	private String buildData(boolean isEncode) {
		String data = SdkSession.getInstance().clientKey + "|"
				+ AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(
				SdkSession.getInstance().secretKey, data)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, data);
	}

	/**
	 * MD5 hex of clientKey|data|localIp|requestTime|secretKey; requestTime must already be set,
	 * which holds because this runs only inside the provideTime callback.
	 */
	private String buildSign(String data) {
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data
				+ "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|"
				+ SdkSession.getInstance().secretKey);
	}
}
