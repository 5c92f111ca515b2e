/*
 * Exchanges the stored refresh token for a new account at authorize/refreshtoken, then chains a
 * balance request. On success, the parsed account replaces SdkSession's account, and the tokens
 * and raw JSON are saved through AppPrefs. A fresh time is then fetched and a BalanceRequest is
 * sent using the listener set here. So that listener receives the balance result, not the refresh
 * result. setRequestTime must be called before refreshToken, because the time goes into both
 * request_time and the signature.
 */
package vn.com.mimenix.clipvn.payment;

import static vn.com.mimenix.projectbase.network.StringPair.of;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;

public class RefreshTokenRequest {

    /**
     * This caller listener is passed on to the BalanceRequest after success and also receives
     * transport errors. It is not called when the refresh response reports failure.
     */
    private ObjectLoadListener listener;

    private String requestTime;
    private RequestTag httpClient;


    public void setListener(ObjectLoadListener listener) {
        this.listener = listener;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void refreshToken() {

        ApiLoader loader = new ApiLoader("authorize/refreshtoken", new ResponseTypeResolver() {
            @Override
            public Class getItemClass(JSONObject entry) {
                return super.getItemClass(entry);
            }

        }, SdkSession.getInstance().activity, httpClient);

        // buildData runs twice: once URL-encoded for the data field, and once raw inside the
        // signature.
        loader.setParams(RequestManager.toMap(of("client_key", SdkSession.getInstance().clientKey),
                of("MerchanrId", SdkSession.getInstance().merchantId),
                of("data", buildData(true)),
                of("mode", "client"),
                of("request_time", requestTime),
                of("sign", buildSign(buildData(false))),
                of("refresh_token", AppPrefs.getRefreshToken(SdkSession.getInstance().activity))))

                .setCacheEnabled(false).setPageIndex(1);
        loader.loadObject(responseListener);
    }

    private ObjectLoadListener responseListener = new ObjectLoadListener() {
        @Override
        public void onObjectResult(boolean isSuccess, ListItem subsList, ApiResponse response) {
            if (isSuccess) {
                Gson gson = new Gson();
                VegaIDAccountObject data = gson.fromJson(response.data, VegaIDAccountObject.class);
                SdkSession.getInstance().account = data;
                // The account object, the refresh token taken from it and the raw JSON are each
                // stored through AppPrefs.
                AppPrefs.saveAccessToken(SdkSession.getInstance().activity, data);
                AppPrefs.saveRefreshToken(SdkSession.getInstance().activity, data.mRefresh_Token);
                AppPrefs.saveAccountInformation(SdkSession.getInstance().activity, response.data);

                // The balance call gets its own time from AppUrlHelper.provideTime instead of
                // reusing this request's requestTime.
                AppUrlHelper.provideTime(SdkSession.getInstance().activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        BalanceRequest request = new BalanceRequest();
                        request.setResponseHandler(listener);
                        request.setRequestTime(requestTime);

                        request.submit();
                    }
                });
            } else {
                // Only error codes -213 and -214 are reported to vegaidExpiredTokenListener,
                // together with the phienlamviechethan string and VGSDK_EXP_GET_BALANCE. No
                // callback fires when that string is empty, and other failure codes produce no
                // callback at all.
                if (response.errorCode == -213 || response.errorCode == -214) {
                    if (SdkSession.getInstance().vegaidExpiredTokenListener != null) {
                        String error = SdkSession.getInstance().activity.getString(R.string.phienlamviechethan);
                        if (!error.isEmpty())
                            SdkSession.getInstance().vegaidExpiredTokenListener.onToken(response.errorCode, error, TypeRefreshToken.VGSDK_EXP_GET_BALANCE);
                    }
                }
            }
        }

        @Override
        public void onError(String Message) {
            Log.e("loi", Message);
            if (listener != null) {
                listener.onError(Message);
            }
        }
    };

    /**
     * Joins client key, local IP and secret key with |, then passes the result through
     * AppUtils.encryptTripleDes keyed by the secret key. The true branch also URL-encodes it for
     * the form parameter.
     */
    private String buildData(boolean isEncode) {
        String strData = SdkSession.getInstance().clientKey + "|" + AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        if (isEncode) {
            return URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, strData));
        }
        return AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, strData);
    }

    /**
     * Unlike OtpRequest's signature, requestTime comes before the local IP here, and no order id
     * is included.
     */
    private String buildSign(String data) {
        String str = SdkSession.getInstance().clientKey + "|" + data + "|" + requestTime + "|" +
                AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey;
        return AppUtils.md5Hex(str);
    }
}
