/*
 * Sends a user's identity card number, issue date and issue place to the "addcard" endpoint and
 * applies the outcome. The caller constructs it, which also switches the global API base URL, then
 * fills the fields through the setters and calls submitAddCard. The card data is triple-DES
 * encrypted under the session secret key and signed with an MD5 digest. On success the listener
 * copies the card into the session account and opens a screen chosen by flowType; on failure it
 * shows an error and, for session errors, clears the stored access token.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;
import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.UpdatePhoneForGameFragment;
import vn.com.mimenix.clipvn.screen.UpdatePhoneFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class IdentityCardSubmitter {
	private NativeActivityBase activity;
	private RequestTag request;
	private String identityCardNumber;
	private String identityCardDate;
	private String identityCardLocation;
	private String requestTime;
	/**
	 * Case-sensitive key read by the listener: "Change username", "change phone", "change email"
	 * and "REGISTER GAME" change behaviour; it must be set before a response arrives because the
	 * listener dereferences it.
	 */
	private String flowType;
	/**
	 * Overwrites the static ApplicationBase.baseUrl, so every request built after this, not only
	 * addcard, goes to the ZenID host when the account service type is ZENID and to the VegaID
	 * host otherwise.
	 */
	public IdentityCardSubmitter(NativeActivityBase activity) {
		if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
			ApplicationBase.baseUrl= AppUrlHelper.getZenIdUrl();
		} else {
			ApplicationBase.baseUrl= AppUrlHelper.getVegaIdUrl();
		}
		this.activity = activity;		
	}
	/**
	 * The same value goes into both the request_time parameter and the signature, so it must be
	 * set before submitAddCard.
	 */
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	public void setIdentityCardNumber(String identityCardNumber) {
		this.identityCardNumber = identityCardNumber;
	}
	public void setIdentityCardDate(String identityCardDate) {
		this.identityCardDate = identityCardDate;
	}
	public void setIdentityCardLocation(String identityCardLocation) {
		this.identityCardLocation = identityCardLocation;
	}
	public void setFlowType(String flowType) {
		this.flowType = flowType;
	}
	public void submitAddCard() {
		ApiLoader api = new ApiLoader("addcard", new ResponseTypeResolver() {
			@Override
			public Class getItemClass(JSONObject obj) {
				return super.getItemClass(obj);
			}
		}, activity, request);
		StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
		StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
		StringPair requestingTime = StringPair.of("request_time", requestTime);
		// The data parameter carries the URL-encoded ciphertext, while the signature is computed
		// over the raw ciphertext from a second buildData call on the same card fields.
		StringPair data = StringPair.of("data", buildData(true));
		StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
		StringPair accessToken = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
		StringPair mode = StringPair.of("mode", "client");
		api.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, merchantId, requestingTime, mode, data, sign, accessToken));
		api.loadObject(callback);
	}
	// Card details encrypted with the secret key, URL-encoded when sent as a parameter
	private String buildData(boolean encode) {
		String partData = SdkSession.getInstance().clientKey + "|" + identityCardNumber + "|" + identityCardDate + "|" + identityCardLocation + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
		// The one-argument URLEncoder.encode uses the platform default charset; with encode false
		// the raw ciphertext is returned for signing.
		String data = encode ? URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, partData)) : AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, partData);
		return data;
	}
	// Hash over the unencoded data, request time and secret key
	private String buildSign(String data) {
		// Digests the pipe-joined client key, ciphertext, request time, local IP and secret key as
		// MD5 hex, so changing any part or its order changes the signature.
		String sign = SdkSession.getInstance().clientKey + "|" + data + "|" + requestTime + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
		sign = AppUtils.md5Hex(sign);
		return sign;
	}
	private ObjectLoadListener callback = new ObjectLoadListener() {
		@Override
		public void onError(String error) {
			Log.e("error", error);
			activity.showErrorToast(-404, error);
			activity.dismissProgress();
			EventTracker.logEvent("CMT", "ERROR", error);
			activity.logSelectContent("2", "ADD-CARD-ERROR", "ACCOUNT-INFORMATION");
		}
		@Override
		public void onObjectResult(boolean fromCache, ListItem mainItem, ApiResponse apiResponse) {
			activity.dismissProgress();
			// The fromCache flag selects the path here: true runs the success handling, false the
			// failure handling.
			if (fromCache) {
				AppUrlHelper.hideKeyboard(activity);
				activity.logSelectContent("1", "ADD-CARD-SUCCESS", "ACCOUNT-INFORMATION");
				EventTracker.logEvent("CMT", "SUCCESS", apiResponse.message);
				// Requires SdkSession.account to be non-null; these copies keep the in-memory
				// account in step with the submitted card.
				SdkSession.getInstance().account.mIdentity_Card = identityCardNumber;
				SdkSession.getInstance().account.mIdentity_card_date = identityCardDate;
				SdkSession.getInstance().account.mIdentity_card_loc = identityCardLocation;
				switch (flowType) {
				case "Change username":
					JSONObject jsonObject = null;
					try {
						// The message is read from the response's JSON text; if parsing or the
						// lookup fails, apiResponse.message is sent instead, so the
						// show-account-info listener is called either way and must be set.
						jsonObject = new JSONObject(apiResponse.toString());
						OnVegaIDShowAccountInfoListener confirm = SdkSession.getInstance().vegaidShowAccountInfoListener;
						String message = jsonObject.getString("message");
						confirm.onChanged(message, SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.UPDATE_IDENTITY);
					} catch (JSONException e) {
						e.printStackTrace();
						SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(apiResponse.message, SdkSession.getInstance().account, VegaIdSdkHelper.AccountAction.UPDATE_IDENTITY);
					}
					if (SdkSession.getInstance().isFromGame) {
						activity.openHomeFragment(new AccountHeaderScreen(), null);
					} else {
						activity.openHomeFragment(new VegaIDFragmentAccountController(), null);
					}
					break;
				case "change phone":
					Bundle bundle = new Bundle();
					// The flag tells the update screen which contact to change: false for phone
					// here, true for email in the next case.
					bundle.putBoolean("send email or phone number", false);
					// VEGAGAME accounts get the game variant of the update screen; every other
					// service type gets UpdatePhoneFragment.
					if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
						activity.openHomeFragment(new UpdatePhoneForGameFragment(), bundle);
					} else {
						activity.openHomeFragment(new UpdatePhoneFragment(), bundle);
					}
					break;
				case "change email":
					Bundle bundle2 = new Bundle();
					bundle2.putBoolean("send email or phone number", true);
					if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
						activity.openHomeFragment(new UpdatePhoneForGameFragment(), bundle2);
					} else {
						activity.openHomeFragment(new UpdatePhoneFragment(), bundle2);
					}
					break;
				default:
					break;
				}
			} else {
				// A failed "REGISTER GAME" submission shows and logs nothing.
				if (!flowType.equals("REGISTER GAME")) {
					activity.logSelectContent("2", "ADD-CARD-ERROR", "ACCOUNT-INFORMATION");
					EventTracker.logEvent("CMT", "ERROR", apiResponse.message);
					JSONObject jsonObject = null;
					// Codes -102 and -103 both clear the stored access token and set currentState
					// to -102; they differ only in the message shown.
					if (apiResponse.errorCode == -102) {
						activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
						AppPrefs.clearAccessToken(activity);
						activity.currentState = -102;
					} else if (apiResponse.errorCode == -103) {
						activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
						AppPrefs.clearAccessToken(activity);
						activity.currentState = -102;
					} else {
						// Other codes show the server's message from the JSON text, falling back
						// to apiResponse.message if it cannot be parsed.
						try {
							jsonObject = new JSONObject(apiResponse.toString());
							String message = jsonObject.getString("message");
							activity.showErrorToast(apiResponse.errorCode, message);
						} catch (JSONException e) {
							e.printStackTrace();
							activity.showErrorToast(apiResponse.errorCode, apiResponse.message);
						}
					}
				}
			}
		};
	};
}
