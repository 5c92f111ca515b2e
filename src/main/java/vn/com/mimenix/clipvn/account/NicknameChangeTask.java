/*
 * Sends a signed changenickname request that carries the new name inside the encrypted data. On
 * success it copies the returned nickname into the session account, notifies a login listener and
 * finishes the activity. The constructor writes the shared base URL, and setRequestTime and
 * setUsername must be called before changeNickname because both feed the data and the signature. A
 * -103 result passes the username and password to TokenRefresher tagged "changenickname"; a -102
 * result shows an access-token error and records that code on the activity.
 */
package vn.com.mimenix.clipvn.account;

import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.LoginType;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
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

public class NicknameChangeTask {
    /**
     * The password is not sent in this request; it is only passed to TokenRefresher on a -103
     * result.
     */
    private String password;
	private String username;
	private String requestTime;
    private NativeActivityBase activity;
    private RequestTag config;

    public NicknameChangeTask(NativeActivityBase activity) {
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }

        this.activity = activity;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * The username is the nickname being requested; it goes into the encrypted data and is given
     * to TokenRefresher as both nickname and login name.
     */
    public void setUsername(String name) {
    	this.username = name;
    }

    public void changeNickname() {
        ApiLoader loader = new ApiLoader("changenickname", new ResponseTypeResolver() {
            @SuppressWarnings("rawtypes")
            @Override
            public Class getItemClass(JSONObject json) {
                // The resolver defers to the default implementation; the result is read from
                // response.data with Gson instead.
                return super.getItemClass(json);
            }
        }, activity, config);

        StringPair time = StringPair.of("request_time", requestTime);
        StringPair data = StringPair.of("data", buildData(true));
        StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair accessToken = StringPair.of("access_token", AppPrefs.getAccessToken(activity));
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);

        loader.setParams(RequestManager.toMap(time, merchantId, data, sign, clientKey, accessToken)).setCacheEnabled(false).setPageIndex(1);

        loader.loadObject(responseListener);
    }

    /**
     * The signature input is "clientKey|data|requestTime|localIp|secretKey", where data is the
     * ciphertext without URL encoding, hashed with md5Hex.
     */
    private String buildSign(String data) {
        return AppUtils.md5Hex(SdkSession.getInstance().clientKey + '|' + data + '|' + requestTime + '|' + AppUtils.getLocalIpAddress() + '|' + SdkSession.getInstance().secretKey);
    }

    private String buildData(boolean urlencode) {
        if (urlencode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, SdkSession.getInstance().clientKey + '|' + username + '|'
                    + AppUtils.getLocalIpAddress() + '|' + SdkSession.getInstance().secretKey));
        } else {
            return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, SdkSession.getInstance().clientKey + '|' + username + '|' + AppUtils.getLocalIpAddress()
                    + '|' + SdkSession.getInstance().secretKey);
        }
    }

    private ObjectLoadListener responseListener = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean isFreshData, ListItem staticItem, ApiResponse response) {
            // Progress is dismissed before branching, so it closes on every result path.
            activity.dismissProgress();

            if (isFreshData) {
                VegaIDAccountObject accountObj = new Gson().fromJson(response.data, VegaIDAccountObject.class);
                // Only the nickname field is written, so SdkSession's account must already be set
                // when this response arrives.
                SdkSession.getInstance().account.mNickName = accountObj.mNickName;
                try {
                    AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("User ID", accountObj.mId);
                    bundle.putString("User Name", accountObj.mName);
                    bundle.putString("date time", requestTime);
                    logger.logEvent("Login", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // The game listener takes precedence, and vegaidLoginListener is used only
                    // when no game listener is set. Both receive the login type from the stored
                    // ordinal.
                    if(SdkSession.getInstance().vegaidLoginGameListener != null) {
    					SdkSession.getInstance().vegaidLoginGameListener.onLogin(new JSONObject(response.toString()).getInt("code"),
    							new JSONObject(response.toString()).getString("message"), SdkSession.getInstance().account, LoginType.values()[AppPrefs.getLoginType(activity)]);
            		} else {
            			if (SdkSession.getInstance().vegaidLoginListener != null) {
            				SdkSession.getInstance().vegaidLoginListener.onLogin(new JSONObject(response.toString()).getString("message"), SdkSession.getInstance().account,
    							LoginType.values()[AppPrefs.getLoginType(activity)]);
    				}
            		}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// finish sits outside the try, so the activity closes even when reading the
				// message fails.
				activity.finish();
            } else if (response.errorCode == -102) {
                activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                // The -102 state is stored on the activity for its own later handling.
                activity.currentState = -102;
            } else if (response.errorCode == -103) {

                // The refresher gets the username as both nickname and login name, together with
                // the password set earlier.
                TokenRefresher token = new TokenRefresher(activity);
                token.setNickname(username);
                token.setLogin(username, password);
                token.setActionType("changenickname");
                token.refreshToken();
            } else {
                try {
                    activity.showErrorToast(response.errorCode, new JSONObject(response.toString()).getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onError(String message) {
            // A transport failure is shown as error -404, and progress is dismissed.
            activity.showErrorToast(-404, message);
            activity.dismissProgress();
        }
    };

}
