/*
 * Sends a "changeaccount" call that converts the current session account to one with the given
 * account name and password, then updates the stored session from the reply. Callers build it with
 * an activity, then set the request time, account and password before calling send, because send
 * reads all three fields. The account and hashed password go inside an encrypted data field, and
 * an MD5 sign over that cipher text and the request time is sent with it. The callback writes the
 * returned account and tokens to SdkSession and AppPrefs, notifies the account-info listener and
 * opens the next screen.
 */
package vn.com.mimenix.clipvn.account;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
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

public class ChangeAccountRequest
{
	private NativeActivityBase activity;
	private RequestTag requestConfig;
	private String requestTime;
	private String account;
	private String password;

	/**
	 * The constructor sets the static ApplicationBase.baseUrl, so it changes the host for every
	 * later ApiLoader call as well as this one; the ZENID type selects one URL and every other
	 * type selects the other.
	 */
	public ChangeAccountRequest(NativeActivityBase activity)
	{
        // Point the API host at the configured account service
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
		this.activity = activity;
	}

	public void setRequestTime(String requestTime)
	{
		this.requestTime = requestTime;
	}

	public void setAccount(String account)
	{
		this.account = account;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	/**
	 * The data parameter carries the URL-encoded cipher text, but the sign is computed over the
	 * same cipher text before URL encoding, which is why buildData runs twice with different
	 * flags.
	 */
	public void send()
	{
		ApiLoader api = new ApiLoader("changeaccount", new ResponseTypeResolver()
		{
			@Override
			public Class getItemClass(JSONObject obj)
			{
				return VegaIDAccountObject.class;
			}
		}, activity, requestConfig);

		StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
		StringPair requesTimeParam = StringPair.of("request_time", requestTime);
		StringPair data = StringPair.of("data", buildData(true));
		StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
		StringPair acccessTokenParam = StringPair.of("access_token",AppPrefs.getAccessToken(activity));
		StringPair mode = StringPair.of("mode", "client");
		// Caching is turned off for this call, and the page index is fixed at 1.
		api.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, mode, requesTimeParam, data, sign , acccessTokenParam));
		api.loadObject(callback);
	}

	// Encrypted "client key|account|md5(password)|ip|secret" payload, URL-encoded when sent
	private String buildData(boolean isSend)
	{
		String clientKey = SdkSession.getInstance().clientKey;
		String username = account;
		String password = AppUtils.md5Hex(this.password);
		String clientIp = AppUtils.getLocalIpAddress();
		String secrectKey = SdkSession.getInstance().secretKey;
		if (isSend)
		{
			username = clientKey + "|" + username + "|" + password + "|" + clientIp + "|" + secrectKey;
			username = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, username));
		}
		else
		{
			username = clientKey + "|" + username + "|" + password + "|" + clientIp + "|" + secrectKey;
			username = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, username);
		}

		return username;
	}

	/**
	 * The sign is the hex MD5 of "client key|data|request time|ip|secret". If setRequestTime was
	 * never called, Java concatenation inserts the text "null" for the time.
	 */
	private String buildSign(String data)
	{
		String clientKey = SdkSession.getInstance().clientKey;
		String requestTime = this.requestTime;
		String clientIp = AppUtils.getLocalIpAddress();
		String secrectKey = SdkSession.getInstance().secretKey;

		String md5Password = clientKey + "|" + data + "|" + requestTime + "|" + clientIp + "|" + secrectKey;
		md5Password = AppUtils.md5Hex(md5Password);

		return md5Password;
	}

	private ObjectLoadListener callback = new ObjectLoadListener()
	{
		// A failure at the network level shows a toast with code -404 and the raw message, and
		// logs the error event. No session state is changed.
		@Override
		public void onError(String errorMsg)
		{
			Log.e("error", errorMsg);
			activity.showErrorToast(-404, errorMsg);
			activity.dismissProgress();
			activity.logSelectContent("30", "CONVERT-ACCOUNT-ERROR", "ACCOUNT-INFORMATION");
		}

		@Override
		public void onObjectResult(boolean success, ListItem item, ApiResponse response)
		{
			activity.dismissProgress();
			if (success)
			{
				activity.logSelectContent("31", "CONVERT-ACCOUNT-SUCCESS", "ACCOUNT-INFORMATION");
				// The account is parsed from response.data again with Gson rather than taken from
				// item. It becomes the session's current account before any tokens are saved from
				// it.
				VegaIDAccountObject vegaIDAcountObject = new Gson().fromJson( response.data, VegaIDAccountObject.class);
				SdkSession.getInstance().account = vegaIDAcountObject;

				AppPrefs.saveRefreshToken(activity, vegaIDAcountObject.mRefresh_Token);
				AppPrefs.saveAccessToken(activity, vegaIDAcountObject);
				AppPrefs.saveAccountInformation(activity, response.data);
				// The saved password MD5 is cleared once the new tokens and account info are
				// stored.
				AppPrefs.clearPasswordMd5(activity);
				if (activity != null)
				{
					// The listener receives the message read from the response JSON under the key
					// held in R.string.response_message. A JSONException is only printed, and the
					// screen change below still runs.
					if (SdkSession.getInstance().vegaidShowAccountInfoListener != null)
						try
						{
							SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(new JSONObject(response.toString()).getString(activity.getString(R.string.response_message)), SdkSession.getInstance().account,
								VegaIdSdkHelper.AccountAction.UPGRADE_ACCOUNT);
						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}
				}
				// isFromGame picks the next screen: AccountHeaderScreen when set, otherwise
				// VegaIDFragmentAccountController.
				if (SdkSession.getInstance().isFromGame)
				{
					activity.openFragment(new AccountHeaderScreen(), null);
				}
				else
				{
					activity.openFragment(new VegaIDFragmentAccountController(), null);
				}
			}
			else
			{
				activity.logSelectContent("30", "CONVERT-ACCOUNT-ERROR", "ACCOUNT-INFORMATION");
				// Codes -102 and -103 each show their own string-resource toast, but both set
				// currentState to -102. Any other code shows the server's "message" field, and if
				// that cannot be read nothing is shown.
				if (response.errorCode == -102)
				{
					activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
					activity.currentState = -102;
				}
				else if (response.errorCode == -103)
				{
					activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
					activity.currentState = -102;
				}
				else
				{
					try
					{
						activity.showErrorToast(response.errorCode,
								new JSONObject(response.toString()).getString("message"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}

			}
		}
	};
	
}
