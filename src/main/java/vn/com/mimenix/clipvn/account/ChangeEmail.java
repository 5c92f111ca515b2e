/*
 * Requests a change of the account's email, or resends its confirmation code, and routes the user
 * according to the reply. The constructor repoints the shared base URL. The caller then sets the
 * request time, email, code, action and the resend and phone flags before calling changeEmail,
 * which ciphers and signs a pipe-separated payload and posts it. changeCallback picks the next
 * step from the resend flag, the action string and the error code. That step is a toast, a
 * confirmation fragment, clearing the token, or a token refresh through TokenRefresher using a
 * freshly fetched time.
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

public class ChangeEmail {
	private String requestTime, email, code, action;
	/**
	 * Only resend is initialised explicitly, and sendToPhone starts false as a field default;
	 * resend can only be switched on, through enableResend.
	 */
	private boolean sendToPhone, resend = false;
	private NativeActivityBase activity;
	private RequestTag responseParser;

	private ObjectLoadListener changeCallback = new ObjectLoadListener() {

		@Override
		public void onError(String message) {
			activity.dismissProgress();
			activity.showErrorToast(-404, message);
			EventTracker.logEvent("CHANGE_EMAIL", "ERROR", message);
			activity.logSelectContent("7",
					"CHANGE-EMAIL-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onObjectResult(boolean success, ListItem result,
				ApiResponse s) {
			activity.dismissProgress();
			if (success) {
				activity.logSelectContent("8",
						"CHANGE-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
				// A resend to a phone only confirms with a toast, while a resend to an email opens
				// the code-entry fragment with the address under phone_or_email.
				if (resend) {
					if (sendToPhone) {
						activity.showToast(activity
								.getString(R.string.resend_phone_success));
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("phone_or_email", email);
						activity.openHomeFragment(
								new ConfirmUpdateEmailOrPhoneFragment(), bundle);
					}
				} else {
					// Outside resend, action must already be set because it is compared here; only
					// the exact text update email opens ConfirmUpdateFragment, and any other
					// action just shows the phone-resend toast.
					if (action.equals("update email")) {
						AppUrlHelper.hideKeyboard(activity);
						EventTracker.logEvent("CHANGE_EMAIL", "SUCCESS", "");
						Bundle bundle = new Bundle();
						// The flag tells the next screen whether the target is an email (true) or
						// a phone number (false), judged by AppUtils.isValidEmail on the same
						// field that was sent.
						if (AppUtils.isValidEmail(email))
							bundle.putBoolean("send email or phone number", true);
						else
							bundle.putBoolean("send email or phone number",
									false);
						bundle.putString("message", s.data);
						bundle.putString("confirm update email or phone", email);

						activity.openHomeFragment(new ConfirmUpdateFragment(),
								bundle);
					} else {
						activity.showToast(activity
								.getString(R.string.resend_phone_success));
					}

				}

			} else {
				activity.logSelectContent("7", "CHANGE-EMAIL-ERROR", "ACCOUNT-INFORMATION");
				EventTracker.logEvent("CHANGE_EMAIL", "ERROR",
						s.message);
				if (s.errorCode == -102) {
					activity.showErrorToast(-102,
							activity.getString(R.string.accesstoken_error));
					AppPrefs.clearAccessToken(activity);
					activity.currentState = -102;
				} else if (s.errorCode == -103) {
					// Unlike -102, this path keeps the stored token; it fetches the current time
					// and has TokenRefresher refresh it with this email as the previous value,
					// action CHANGE_MAIL and no OTP.
					AppUrlHelper.provideTime(activity, new OnTimeListener() {

						@Override
						public void onResult(String time) {
							TokenRefresher refresher = new TokenRefresher(
									activity);
							refresher.setPreviousValue(email);
							refresher.setRequestTime(time);
							refresher.setActionType("CHANGE_MAIL");
							refresher.setSendOtp(false);
							refresher.refreshToken();
						}
					});
				} else {
					try {
						activity.showErrorToast(s.errorCode,
								new JSONObject(s.toString())
										.getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	public ChangeEmail(NativeActivityBase activity) {
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
			ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
		else
			ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
		this.activity = activity;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void enableResend() {
		this.resend = true;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCode(String code) {
		if (code == null)
			this.code = "";
		else
			this.code = code;
	}

	public void setSendToPhone(boolean sendToPhone) {
		this.sendToPhone = sendToPhone;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void changeEmail() {
		ApiLoader changeMail = new ApiLoader("changeemail", new ResponseTypeResolver() {

					@SuppressWarnings("rawtypes")
					@Override
					public Class getItemClass(JSONObject result) {
						return super.getItemClass(result);
					}
				}, activity, responseParser);
		StringPair clientKeyPair = StringPair.of("client_key",
				SdkSession.getInstance().clientKey);
		StringPair requesttimePair = StringPair.of("request_time", requestTime);
		StringPair accesstokenPair = StringPair.of("access_token",
				AppPrefs.getAccessToken(activity));
		StringPair merchantId = StringPair.of("MerchanrId",
				SdkSession.getInstance().merchantId);
		StringPair dataPair = StringPair.of("data", buildData(true));
		// The sign covers the raw ciphertext while data carries its URL-encoded form; buildData
		// runs twice and reads the local IP on each run.
		StringPair signPair = StringPair.of("sign", buildSign(buildData(false)));
		StringPair modePair = StringPair.of("mode", "client");

		changeMail
				.setParams(
						RequestManager.toMap(clientKeyPair, modePair,
								merchantId, requesttimePair, accesstokenPair,
								dataPair, signPair)).setCacheEnabled(false)
				.setPageIndex(1).loadObject(changeCallback);
	}

	private String buildData(boolean encode) {
		String data = SdkSession.getInstance().clientKey + "|" + email + "|"
				+ code + "|" + AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		return encode ? URLEncoder.encode(AppUtils.encryptTripleDes(
				SdkSession.getInstance().secretKey, data)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, data);
	}

	/**
	 * Makes an MD5 hex digest of clientKey|data|requestTime|localIp|secretKey; the time here and
	 * the request_time parameter come from the same field, so setRequestTime must run before
	 * changeEmail.
	 */
	private String buildSign(String data) {
		String sign = SdkSession.getInstance().clientKey + "|" + data + "|"
				+ requestTime + "|" + AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		return AppUtils.md5Hex(sign);
	}
}
