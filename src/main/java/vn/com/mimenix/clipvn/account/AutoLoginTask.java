/*
 * Fetches the signed-in user's profile with the stored access token and passes the result to the
 * SdkSession singleton, to preferences, to analytics and to the listener that fits the account
 * service type. The constructor writes the shared base URL, so it must run before fetchProfile
 * sends the request. fetchProfile builds a signed request from requestTime, the client key, the
 * secret key and the local IP, so setRequestTime must be called first. The response listener
 * stores the account on success. On code -103 it gets a new time and retries through AutoLogin;
 * any other failure is reported.
 */
package vn.com.mimenix.clipvn.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.LoginType;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class AutoLoginTask {

	private Context context;
	private String requestTime;
	private LoginType loginType;

	private RequestTag config;

	public AutoLoginTask(Context context, RequestTag config) {
		// ApplicationBase.baseUrl is a static field, so choosing the ZENID or the default host
		// here lasts beyond this instance and affects anything else that reads it.
		if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
		}

		this.context = context;
		// The stored login type is an ordinal into LoginType.values(); a stored value outside the
		// enum's range throws ArrayIndexOutOfBoundsException in the constructor.
		this.loginType = LoginType.values()[AppPrefs.getLoginType(this.context)];

		this.config = config;
	}

	/**
	 * requestTime goes into both the request_time parameter and the signature, so set it before
	 * calling fetchProfile.
	 */
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void fetchProfile() {
		ApiLoader loader = new ApiLoader("getprofile", new ResponseTypeResolver() {
			@SuppressWarnings("rawtypes")
			@Override
			public Class getItemClass(JSONObject json) {
				return VegaIDAccountObject.class;
			}
		}, context, config);

		StringPair p_time = StringPair.of("request_time", requestTime);
		StringPair access_token = StringPair.of("access_token", AppPrefs.getAccessToken(context));
		// The data parameter carries the URL-encoded ciphertext, while the signature on the next
		// line is computed over the same ciphertext without URL encoding.
		StringPair data = StringPair.of("data", buildData(true));
		StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
		StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
		StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);

		// Only these seven pairs are sent, including the fixed mode "client"; the page index is 1
		// and the cache is turned off for this loader.
		loader.setParams(RequestManager.toMap(p_time, merchantId, access_token, StringPair.of("mode", "client"), data, sign, clientKey)).setPageIndex(1).setCacheEnabled(false);
		loader.loadObject(responseListener);
	}

	private String buildSign(String data) {
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + '|' + data + '|' + requestTime + '|' + AppUtils.getLocalIpAddress() + '|'
				+ SdkSession.getInstance().secretKey);
	}

	/**
	 * The plaintext is "clientKey|localIp|secretKey", encrypted with the secret key; with
	 * urlencode true, the one-argument URLEncoder.encode is applied, which uses the platform
	 * default charset.
	 */
	private String buildData(boolean urlencode) {
		if (urlencode) {
			return URLEncoder.encode(
					AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, SdkSession.getInstance().clientKey + '|' + AppUtils.getLocalIpAddress() + '|' + SdkSession.getInstance().secretKey));
		} else {
			return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, SdkSession.getInstance().clientKey + '|' + AppUtils.getLocalIpAddress() + '|' + SdkSession.getInstance().secretKey);
		}
	}

	private ObjectLoadListener responseListener = new ObjectLoadListener() {
		@Override
		public void onObjectResult(boolean isFreshData, ListItem staticItem, ApiResponse response) {
			// only the result code; the response body carries the account tokens
			Log.e("AutoLogin", "code " + response.errorCode);
			// isFreshData decides success; isSuccess is set before parsing, so it stays true even
			// if a later step throws.
			if (isFreshData) {

				SdkSession.getInstance().isSuccess = true;

				final VegaIDAccountObject accountObj = new Gson().fromJson(response.data, VegaIDAccountObject.class);
				// If the profile response has an empty token, the token from preferences is kept
				// so that the session account still carries one.
				if (accountObj.mAccess_Token.isEmpty()) {
					accountObj.mAccess_Token = AppPrefs.getAccessToken(context);
				}
				// Analytics failures are caught here so that they cannot stop the session and
				// preference updates below.
				try {
					AppEventsLogger logger = AppEventsLogger.newLogger(context);
					Bundle bundle = new Bundle();
					bundle.putString("User ID", accountObj.mId);
					bundle.putString("User Name", accountObj.mName);
					bundle.putString("date time", requestTime);
					logger.logEvent("Auto Login", bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				SdkSession.getInstance().account = accountObj;

				AppPrefs.saveAccountInformation(context, response.data);
				EventTracker.logEvent("AUTOLOGIN_ANDROID", "SUCCESS", accountObj.mId);
				try {
					// VEGAGAME goes to the game listener with the server code. ZENID goes to the
					// same listener only when the account already has a nickname; otherwise the
					// nickname update screen opens. Every other type goes to the auto-login
					// listener with code 0.
					if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
						if (SdkSession.getInstance().vegaidLoginGameListener != null) {
							// The code and message come from parsing response.toString() as JSON;
							// a JSONException is caught below and skips the listener call.
							SdkSession.getInstance().vegaidLoginGameListener
									.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), accountObj,
											VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
						}
					} else if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
						// if need update nickname
						if (!SdkSession.getInstance().account.mNickName.isEmpty()) {
							if (SdkSession.getInstance().vegaidLoginGameListener != null) {
								SdkSession.getInstance().vegaidLoginGameListener
										.onLogin(new JSONObject(response.toString()).getInt("code"),
												new JSONObject(response.toString()).getString("message"), accountObj,
												VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
							}
						} else {
							// The session flags showing and presentPayment are cleared before the
							// home activity is opened on its "show update nickname" screen; no
							// listener is called on this path.
							SdkSession.getInstance().showing = false;
							SdkSession.getInstance().presentPayment = false;
							Intent intent = new Intent(context, VegaIDActivityHome.class);
							intent.putExtra("screen show", "show update nickname");
							context.startActivity(intent);
						}
					} else {
						if (SdkSession.getInstance().vegaidAutoLoginListener != null) {
							SdkSession.getInstance().vegaidAutoLoginListener.onResult(0, new JSONObject(response.toString()).getString("message"), accountObj, VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				SdkSession.getInstance().isSuccess = false;
				// For -103 the listener fetches a time through provideTime, then AutoLogin
				// refreshes the token stamped with that time.
				if (response.errorCode == -103) {
					AppUrlHelper.provideTime(context, new OnTimeListener() {

						@Override
						public void onResult(String timeLocal) {
							AutoLogin auto = new AutoLogin(context);
							auto.setRequestTime(timeLocal);
							auto.setListener(new ObjectLoadListener() {

								@Override
								public void onObjectResult(boolean isFreshData, ListItem staticItem, ApiResponse response) {
									if (isFreshData) {
										SdkSession.getInstance().isSuccess = true;
										VegaIDAccountObject accountObject = new Gson().fromJson(response.data, VegaIDAccountObject.class);
										SdkSession.getInstance().account = accountObject;
										// Unlike the first success path, this one also saves the
										// new access and refresh tokens, along with the raw
										// account JSON.
										AppPrefs.saveAccessToken(context, accountObject);
										AppPrefs.saveRefreshToken(context, accountObject.mRefresh_Token);
										AppPrefs.saveAccountInformation(context, response.data);
										try {
											AppEventsLogger logger = AppEventsLogger.newLogger(context);
											Bundle bundle = new Bundle();
											bundle.putString("User ID", accountObject.mId);
											bundle.putString("User Name", accountObject.mName);
											bundle.putString("date time", requestTime);
											logger.logEvent("Auto Login", bundle);
										} catch (Exception e) {
											e.printStackTrace();
										}
										EventTracker.logEvent("AUTOLOGIN_ANDROID", "SUCCESS", accountObject.mId);
										try {
											// Here ZENID is treated like VEGAGAME, and both go
											// straight to the game listener, without the nickname
											// check used in the first success path.
											if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME || SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
												if (SdkSession.getInstance().vegaidLoginGameListener != null) {
													SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"), new JSONObject(response.toString()).getString("message"), accountObject,
															VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
												}
											} else if (SdkSession.getInstance().vegaidAutoLoginListener != null) {
												SdkSession.getInstance().vegaidAutoLoginListener.onResult(0, new JSONObject(response.toString()).getString("message"), accountObject,
														VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									} else {
										SdkSession.getInstance().isSuccess = false;
										VegaIDAccountObject profileObj = AppPrefs.getAccountInformation(context);
										if (profileObj != null) {
											EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL" + response.errorCode, profileObj.mId);
										} else {
											EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL" + response.errorCode, "");
										}
										// For -213 or -214 the expired-token listener is told,
										// then the session account and the stored access token are
										// cleared. Any other code shows a toast such as "Lỗi -5 -
										// <message>".
										if (response.errorCode == -213 || response.errorCode == -214) {
											if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
												SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, context.getString(R.string.phienlamviechethan), TypeRefreshToken.VGSDK_EXP_AUTO_LOGIN);
											}
											SdkSession.getInstance().account = null;
											AppPrefs.clearAccessToken(context);
										} else {
											try {
												Toast.makeText(context, "Lỗi " + response.errorCode + " - " + new JSONObject(response.toString()).getString("message"), Toast.LENGTH_SHORT).show();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
										try {
											// After the token clearing or the toast, the
											// auto-login listener gets the failure code whatever
											// the service type.
											if (SdkSession.getInstance().vegaidAutoLoginListener != null) {
												SdkSession.getInstance().vegaidAutoLoginListener.onResult(response.errorCode, new JSONObject(response.toString()).getString("message"), null, null);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}

								@Override
								public void onError(String message) {
									SdkSession.getInstance().isSuccess = false;
									// On a transport error in the retry, the game listener always
									// gets -404. The auto-login listener is notified only for
									// types other than VEGAGAME and ZENID.
									if (SdkSession.getInstance().vegaidLoginGameListener != null) {
										SdkSession.getInstance().vegaidLoginGameListener.onLogin(-404, message, null, null);
									}
									if (SdkSession.getInstance().accountServiceType != AccountServiceType.VEGAGAME && SdkSession.getInstance().accountServiceType != AccountServiceType.ZENID
											&& SdkSession.getInstance().vegaidAutoLoginListener != null) {
										SdkSession.getInstance().vegaidAutoLoginListener.onResult(-404, message, null, null);
									}
									VegaIDAccountObject profileObj = AppPrefs.getAccountInformation(context);
									if (profileObj != null) {
										EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL-404", profileObj.mId);
									} else {
										EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL-404", "");
									}

								}
							});
							auto.refreshToken();
						}
					});

				} else {

					try {
						// The failure is tagged with the stored profile id, or with an empty id
						// when no profile is saved, so "FAIL" plus the code, for example
						// "FAIL-102", is always logged.
						VegaIDAccountObject profileObj = AppPrefs.getAccountInformation(context);
						if (profileObj != null) {
							EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL" + response.errorCode, profileObj.mId);
						} else {
							EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL" + response.errorCode, "");
						}

						// VEGAGAME and ZENID report a fixed -1 to the game listener. Other types
						// pass the server's own error code to the auto-login listener.
						if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
							if (SdkSession.getInstance().vegaidLoginGameListener != null) {
								SdkSession.getInstance().vegaidLoginGameListener.onLogin(-1, new JSONObject(response.toString()).getString("message"), null, null);
							}
						} else if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
							if (SdkSession.getInstance().vegaidLoginGameListener != null) {
								SdkSession.getInstance().vegaidLoginGameListener.onLogin(-1, new JSONObject(response.toString()).getString("message"), null, null);
							}
						} else {
							if (SdkSession.getInstance().vegaidAutoLoginListener != null) {
								SdkSession.getInstance().vegaidAutoLoginListener.onResult(response.errorCode, new JSONObject(response.toString()).getString("message"), null, null);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Listeners are told first. Only then does code -102 also drop the session
					// account and the stored access token.
					if (response.errorCode == -102) {
						SdkSession.getInstance().account = null;
						AppPrefs.clearAccessToken(context);
					}
				}

			}
		}

		@Override
		public void onError(String message) {
			// A transport failure shows "Lỗi -404 - <message>", logs FAIL-404 and reports -404
			// with NORMAL_LOGIN to the listener for the service type.
			SdkSession.getInstance().isSuccess = false;
			Log.e("error", message);
			Toast.makeText(context, "Lỗi -404 - " + message, Toast.LENGTH_SHORT).show();
			VegaIDAccountObject profileObj = AppPrefs.getAccountInformation(context);
			if (profileObj != null) {
				EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL-404", profileObj.mId);
			} else {
				EventTracker.logEvent("AUTOLOGIN_ANDROID", "FAIL-404", "");
			}

			if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
				if (SdkSession.getInstance().vegaidLoginGameListener != null) {
					SdkSession.getInstance().vegaidLoginGameListener.onLogin(-404, message, null, LoginType.NORMAL_LOGIN);
				}
			} else if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
				if (SdkSession.getInstance().vegaidLoginGameListener != null) {
					SdkSession.getInstance().vegaidLoginGameListener.onLogin(-404, message, null, LoginType.NORMAL_LOGIN);
				}
			} else {
				if (SdkSession.getInstance().vegaidAutoLoginListener != null) {
					SdkSession.getInstance().vegaidAutoLoginListener.onResult(-404, message, null, LoginType.NORMAL_LOGIN);
				}
			}

		}
	};
}
