/*
 * Spends the account's Vxu balance on a product through the billing server and reports the new
 * balance to the session's payment listener. requestPayment marks the refresh-token type in the
 * session, fetches server time, then sends an encrypted, signed request whose reply goes to
 * responseListener. On success or code -1, that listener lowers SdkSession.account.mTotal_Pay
 * locally and closes the activity. On other codes it shows an error, or hands the same amount,
 * product and extra info to TokenRefresher.
 */
package vn.com.mimenix.clipvn.payment;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.TokenRefresher;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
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

public class VxuCoinPayment {
	private NativeActivityBase activity;
	private String timeValue;
	private RequestTag httpBuilder;
	/**
	 * amount must be a decimal integer string, because the listener parses it with
	 * Integer.parseInt to deduct it from the balance.
	 */
	private String amount, productId, addInfo;

	private ObjectLoadListener responseListener = new ObjectLoadListener() {
		@Override
		public void onObjectResult(boolean successful, ListItem object, final ApiResponse response) {
			activity.dismissProgress();
			if (successful) {
				EventTracker.logEvent("PAY_VXU", "SUCCESS", response.message);
				// The balance is reduced locally rather than reread: with mTotal_Pay at 500 and
				// amount "100", the listener receives 400.
				SdkSession.getInstance().account.mTotal_Pay -= Integer.parseInt(amount);
				try {
					if (SdkSession.getInstance().vegaidPaymentListener != null) {

						SdkSession.getInstance().vegaidPaymentListener.onPayment(0, (new JSONObject(response.toString()))
								.getString("message"), PaymentMethod.VXU, SdkSession.getInstance().account.mTotal_Pay);
					}
					activity.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				EventTracker.logEvent("PAY_VXU", "ERROR", response.message);
				// Code -1 also deducts the amount and closes the activity, but reports status -1.
				// The chain below has no branch for -1, so it falls through to the final else and
				// shows an error toast as well.
				if (response.errorCode == -1) {
					SdkSession.getInstance().account.mTotal_Pay -= Integer.parseInt(amount);
					try {
						if (SdkSession.getInstance().vegaidPaymentListener != null) {

							SdkSession.getInstance().vegaidPaymentListener.onPayment(-1,
									(new JSONObject(response.toString())).getString("message"), PaymentMethod.VXU,
									SdkSession.getInstance().account.mTotal_Pay);
						}
						activity.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (response.errorCode == -102) {
					activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
					activity.currentState = -102;
				} else if (response.errorCode == -103) {
					// Code -103 passes the pending amount, productId and addInfo, plus the label
					// "vxu add coin", to TokenRefresher and starts refreshToken. No toast is shown
					// on this path.
					TokenRefresher token = new TokenRefresher(activity, null, amount, productId, addInfo, "vxu add coin");
					token.refreshToken();
				} else
					try {
						activity.showErrorToast(response.errorCode,
								(new JSONObject(response.toString())).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
		}

		@Override
		public void onError(String errorMessage) {
			activity.dismissProgress();
			// Network errors use the fixed code -404 and leave the balance untouched.
			activity.showErrorToast(-404, errorMessage);
			EventTracker.logEvent("PAY_VXU", "ERROR", errorMessage);
		}

	};

	public VxuCoinPayment(NativeActivityBase activity, RequestTag httpBuilder,
			String amount, String productId, String addInfo) {
		// ZENID selects the ZenId billing URL and other service types select VegaId; the choice is
		// written to the shared static base URL.
		if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID)
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		else
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		this.activity = activity;
		this.httpBuilder = httpBuilder;
		this.amount = amount;
		this.productId = productId;
		this.addInfo = addInfo;

	}

	public void requestPayment() {
		// Set before the time request, so the session already names this flow if a -103 reply
		// starts a token refresh.
		SdkSession.getInstance().typeRefreshToken = TypeRefreshToken.VGSDK_EXP_VXU_COIN;
		AppUrlHelper.provideTime(activity, new OnTimeListener() {

			@Override
			public void onResult(String time) {
				// timeValue must be assigned before buildSignature, which reads the field.
				timeValue = time;
				ApiLoader apiLoader = new ApiLoader("vxu_addcoin", new ResponseTypeResolver() {

					@Override
					public Class getItemClass(JSONObject resultObject) {
						return super.getItemClass(resultObject);
					}
				}, activity, httpBuilder);

				StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
				StringPair requestTime = StringPair.of("request_time",   timeValue );
				StringPair data = StringPair.of("data", buildEncryptedData(true));
				// The signature is taken over the unencoded ciphertext, while data carries the
				// URL-encoded copy.
				StringPair sign = StringPair.of("sign", buildSignature(buildEncryptedData(false)));
				StringPair token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
				StringPair serverId = StringPair.of("ServerId", SdkSession.getInstance().serverId);
				StringPair extGame = StringPair.of("ext_game", SdkSession.getInstance().extGame);
				StringPair roleId = StringPair.of("roleId", SdkSession.getInstance().roleId);
				StringPair roleName = StringPair.of("roleName", SdkSession.getInstance().roleName);
				StringPair partnerId = StringPair.of("PartnerId", SdkSession.getInstance().partnerId);
				StringPair refCode = StringPair.of("Refcode", SdkSession.getInstance().refCode);
				StringPair deviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
				StringPair appId = StringPair.of("AppId", SdkSession.getInstance().appId);
				StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

				apiLoader.setCacheEnabled(false).setPageIndex(1)
						.setParams(RequestManager.toMap(clientKey, requestTime, data, sign, token, partnerId,
								refCode, deviceId, merchantId, extGame, serverId, roleId, roleName, appId));
				apiLoader.loadObject(responseListener);
			}
		});

	}

	private String buildEncryptedData(boolean urlEncode) {
		// The payload is clientKey|amount|productId|ip|secretKey. addInfo is left out here and
		// enters only through the signature.
		String data = SdkSession.getInstance().clientKey + "|" + amount + "|" + productId + "|"
				+ AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
		if (urlEncode) {
			data = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
		} else {
			data = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
		}
		return data;
	}

	private String buildSignature(String data) {
		// MD5 over clientKey|ciphertext|addInfo|ip|time|secretKey. A null addInfo is concatenated
		// as the text "null".
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data + "|" + addInfo + "|"
				+ AppUtils.getLocalIpAddress() + "|" + timeValue + "|" + SdkSession.getInstance().secretKey);
	}

}
