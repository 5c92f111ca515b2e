/*
 * Sends a signed, encrypted "changemobile" request and turns the reply into navigation, toasts,
 * analytics events or a token refresh. Callers set the request time, the target value (which may
 * be an email address as well as a phone number), optional extra info and the flags, then call
 * sendChangePhoneRequest. The payload and signature are built the same way as in the other account
 * requests, and the reply lands in the built-in listener. That listener reads the controller's
 * fields only when the reply arrives, so values changed after sending still shape how the result
 * is handled.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.screen.ConfirmUpdateEmailOrPhoneFragment;
import vn.com.mimenix.clipvn.screen.ConfirmUpdateFragment;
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

public class ChangePhoneController {
	private RequestTag requestParams;
	private String phoneNumber;
	private String requestTime;
	private boolean resend;
	private NativeActivityBase activity;
	/**
	 * Chooses between the two success flows. When set, a first send opens
	 * ConfirmUpdateEmailOrPhoneFragment. Otherwise ConfirmUpdateFragment is opened with extra
	 * flags and the server message.
	 */
	private boolean updateMode = false;

	/**
	 * Left null until setExtraInfo runs. A null here is joined into the payload as the text
	 * "null", whereas setExtraInfo(null) stores an empty string.
	 */
	private String extraInfo;

	/**
	 * Repoints the shared static base URL, which affects every request sent afterwards in the
	 * process.
	 */
	public ChangePhoneController(NativeActivityBase _activity) {
		// Point requests at the endpoint of the current account service
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
		}
		activity = _activity;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void enableUpdateMode() {
		this.updateMode = true;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setExtraInfo(String extraInfo) {
		if (extraInfo == null) {
			this.extraInfo = "";
		} else {
			this.extraInfo = extraInfo;
		}
	}

	/**
	 * When true, a successful reply only shows the resend toast instead of opening a confirmation
	 * screen, in both modes.
	 */
	public void setResend(boolean resend) {
		this.resend = resend;
	}

	public void sendChangePhoneRequest() {
		ApiLoader loader = new ApiLoader("changemobile",
				new ResponseTypeResolver() {
					@SuppressWarnings("rawtypes")
					@Override
					public Class getItemClass(JSONObject json) {

						return super.getItemClass(json);
					}

				}, activity, requestParams);


		StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
		StringPair time = StringPair.of("request_time", requestTime);
		StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
		StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

		StringPair modeClient = StringPair.of("mode", "client");

		StringPair dataRequest = StringPair.of("data", buildData(true));
		// The sign is computed over the unencoded ciphertext, while data carries the URL-encoded
		// copy. Each buildData call reads the local IP address again.
		StringPair dataSign = StringPair.of("sign", buildSign(buildData(false)));

		loader.setParams(RequestManager.toMap(clientKey, merchantId, time, access_token, modeClient, dataRequest, dataSign))
				.setCacheEnabled(false).setPageIndex(1)
				.loadObject(callback);
	}

	// Pipe-joined fields encrypted with the secret key, optionally URL-encoded
	private String buildData(boolean isEncode) {
		// Layout is client key|phone or email|extra info|local IP|secret key, passed to
		// encryptTripleDes with the secret key.
		String data = SdkSession.getInstance().clientKey
					+ "|"+ phoneNumber
					+ "|"+ extraInfo
					+ "|"+ AppUtils.getLocalIpAddress()
					+ "|"+ SdkSession.getInstance().secretKey;

		if (isEncode) {
			data = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
		} else {
			data = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
		}
		return data;
	}

	// Hash over the encrypted data and request metadata
	private String buildSign(String data) {
		// MD5 hex digest of client key|ciphertext|request time|local IP|secret key.
		String sign = SdkSession.getInstance().clientKey
				+ "|"+ data
				+ "|"+ requestTime
				+ "|"+ AppUtils.getLocalIpAddress()
				+ "|"+ SdkSession.getInstance().secretKey;
		sign = AppUtils.md5Hex(sign);
		return sign;
	}

	private ObjectLoadListener callback = new ObjectLoadListener() {

		@Override
		public void onError(String err) {
			// Transport errors always show code -404 with the raw message and log the failure to
			// both analytics channels.
			activity.dismissProgress();
			activity.showErrorToast(-404, err);
			EventTracker.logEvent("CHANGE_PHONENUMBER", "ERROR", err);
			activity.logSelectContent("9", "CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onObjectResult(boolean success, ListItem object, ApiResponse response) {
			activity.dismissProgress();
			if (success) {
				activity.logSelectContent("10", "CHANGE-PHONE-SUCCESS", "ACCOUNT-INFORMATION");
				AppUrlHelper.hideKeyboard(activity);
				EventTracker.logEvent("CHANGE_PHONENUMBER", "SUCCESS", "");
				if (updateMode) {
					if (!resend) {

						Bundle bundle = new Bundle();
						bundle.putString("phone_or_email", phoneNumber);
						activity.openHomeFragment(new ConfirmUpdateEmailOrPhoneFragment(), bundle);
					} else {
						activity.showToast(activity.getString(R.string.resend_phone_success));
					}
				} else {
					Bundle bundle = new Bundle();
					// The same field can carry an email address. When isValidEmail accepts it,
					// only the first flag is set, to true. Otherwise that flag is false and the
					// update-or-change flag is also added as false.
					if (AppUtils.isValidEmail(phoneNumber)) {
						bundle.putBoolean("send email or phone number", true);
					} else {
						bundle.putBoolean("send email or phone number", false);
						bundle.putBoolean("update or change email or phone", false);
					}

					bundle.putString("confirm update email or phone", phoneNumber);
					bundle.putString("message", response.message);
					if (!resend) {
						activity.openHomeFragment(new ConfirmUpdateFragment(), bundle);
					} else {
						activity.showToast(activity.getString(R.string.resend_phone_success));
					}
				}
			} else {
				activity.logSelectContent("9", "CHANGE-PHONE-ERROR", "ACCOUNT-INFORMATION");
				EventTracker.logEvent("CHANGE_PHONENUMBER", "ERROR", response.message);

				// Code -102 shows the access-token message and records the code in
				// activity.currentState.
				if (response.errorCode == -102)
				{
					activity.showErrorToast(-102,
							activity.getString(R.string.accesstoken_error));
					activity.currentState = -102;
				}
				else if(response.errorCode == -103){
					// Token expired: fetch the server time, then refresh the token
					AppUrlHelper.provideTime(activity, new OnTimeListener() {
						// Runs once the server time is fetched. The refresher receives that time,
						// the phone number as the previous value, the action "CHANGE_MOBILE" and
						// no OTP sending. This controller does not resend the change itself.
						@Override
						public void onResult(String time) {
							TokenRefresher refresher = new TokenRefresher(activity);
							refresher.setPreviousValue(phoneNumber);
							refresher.setRequestTime(time);
							refresher.setActionType("CHANGE_MOBILE");
							refresher.setSendOtp(false);
							refresher.refreshToken();
						}
					});
				}
				else
				{
					try {
						// The error text is read from the response's string form parsed as JSON.
						// If that form is not JSON or lacks a "message" key, the exception is
						// printed and no toast appears.
						JSONObject jobj = new JSONObject(response.toString());
						activity.showErrorToast(response.errorCode, jobj.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
}
