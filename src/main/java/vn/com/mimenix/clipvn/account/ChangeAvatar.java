/*
 * Uploads a new avatar image for the signed-in account and updates the session on success.
 * Constructing the object repoints the shared base URL; the caller then sets the request time and
 * a Bitmap and calls changeAvatar. That method sends the image as Base64 with an MD5 signature
 * over it and hands the reply to avatarCallback. The callback closes the progress dialog and logs
 * the outcome. On success it stores the returned avatar on the session account, notifies any
 * account-info listener and opens an account screen; on failure it shows an error toast and, for
 * the two session error codes, clears the access token.
 */
package vn.com.mimenix.clipvn.account;

import android.graphics.Bitmap;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.util.AppPrefs;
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
import vn.com.mimenix.clipvn.util.AppUrlHelper;

public class ChangeAvatar {

	private String requestTime;
	private Bitmap avatar;
	private NativeActivityBase activity;
	private RequestTag responseParser;

	/**
	 * Handler for the change-avatar reply: onError covers load failures and reports them with the
	 * fixed code -404, while onObjectResult covers server replies that carry a success flag.
	 */
	private ObjectLoadListener avatarCallback = new ObjectLoadListener() {
		@Override
		public void onError(String message) {
			activity.dismissProgress();
			activity.showErrorToast(-404, message);
			activity.logSelectContent("5", "CHANGE-AVATAR-ERROR",
					"ACCOUNT-INFORMATION");
		}

		@Override
		public void onObjectResult(boolean success, ListItem result,
				ApiResponse s) {
			activity.dismissProgress();
			if (success) {
				activity.logSelectContent("6", "CHANGE-AVATAR-SUCCESS",
						"ACCOUNT-INFORMATION");
				activity.dismissProgress();
				// The reply's data field becomes the account's avatar, so later reads of the
				// session account see the new value; with no account in the session this step is
				// skipped.
				if (SdkSession.getInstance().account != null)
					SdkSession.getInstance().account.mAvatar = s.data;
				if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
					// The message is read by reparsing the response's string form as JSON; if that
					// fails or has no message key, the JSONException is only printed and the
					// listener is not called.
					try {
						SdkSession
								.getInstance()
								.vegaidShowAccountInfoListener
								.onChanged(new JSONObject(s.toString())
										.getString("message"), SdkSession
										.getInstance().account,
										VegaIdSdkHelper.AccountAction.CHANGE_AVATAR);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Sessions started from a game go back to AccountHeaderScreen, and all others go
				// back to VegaIDFragmentAccountController.
				if (SdkSession.getInstance().isFromGame) {
					activity.openFragment(new AccountHeaderScreen(), null);
				} else
					activity.openFragment(new VegaIDFragmentAccountController(),
							null);
			} else {
				activity.logSelectContent("5",
						"CHANGE-AVATAR-ERROR", "ACCOUNT-INFORMATION");
				// Codes -102 and -103 both drop the saved access token and set the activity state
				// to -102; they differ only in the string resource shown, and any other code shows
				// the server's own message.
				if (s.errorCode == -102) {
					activity.showErrorToast(-102,
							activity.getString(R.string.accesstoken_error));
					AppPrefs.clearAccessToken(activity);
					activity.currentState = -102;
				} else if (s.errorCode == -103) {
					activity.showErrorToast(-103, activity
							.getString(R.string.phienlamviechethan));
					AppPrefs.clearAccessToken(activity);
					activity.currentState = -102;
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

	public ChangeAvatar(NativeActivityBase activity) {
		this.activity = activity;
		if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
			ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
		else
			ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setAvatar(Bitmap avatar) {
		this.avatar = avatar;
	}

	public void changeAvatar() {
		final ApiLoader changeavatar = new ApiLoader("changeavatar",
				new ResponseTypeResolver() {

					@SuppressWarnings("rawtypes")
					@Override
					public Class getItemClass(JSONObject result) {
						return super.getItemClass(result);
					}
				}, activity, responseParser);
		StringPair clientKeyPair = StringPair.of("client_key",
				SdkSession.getInstance().clientKey);
		StringPair requestTimePair = StringPair.of("request_time", requestTime);
		// The bitmap is encoded twice: the URL-encoded Base64 goes into data, while the raw Base64
		// goes into the sign, so the signature covers the unescaped text.
		StringPair dataPair = StringPair.of("data",
				URLEncoder.encode(AppUtils.encodeBitmapToBase64(avatar)));
		StringPair signPair = StringPair.of("sign",
				buildSign(AppUtils.encodeBitmapToBase64(avatar)));
		// Recycling frees the bitmap's pixels, so it must come after both encodings, and a second
		// changeAvatar call on this object needs a fresh setAvatar first.
		avatar.recycle();
		StringPair accesstokenPair = StringPair.of("access_token",
				AppPrefs.getAccessToken(activity));
		StringPair merchantId = StringPair.of("MerchanrId",
				SdkSession.getInstance().merchantId);
		StringPair clientIpPair = StringPair.of("client_ip",
				AppUtils.getLocalIpAddress());
		StringPair modePair = StringPair.of("mode", "client");

		changeavatar
				.setCacheEnabled(false)
				.setPageIndex(1)
				.setParams(
						RequestManager.toMap(clientKeyPair, merchantId,
								clientIpPair, requestTimePair, dataPair,
								signPair, modePair, accesstokenPair));
		changeavatar.loadObject(avatarCallback);
	}

	/**
	 * Hashes clientKey|base64|requestTime|localIp|secretKey to MD5 hex, the same layout
	 * CancelSocialConnect signs, with the image text in place of ciphertext.
	 */
	private String buildSign(String data) {
		String msg = SdkSession.getInstance().clientKey + "|" + data + "|"
				+ requestTime + "|" + AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		return AppUtils.md5Hex(msg);
	}
}
