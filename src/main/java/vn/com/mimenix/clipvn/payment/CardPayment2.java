/*
 * Submits a prepaid-card top-up to the billing server and reports the outcome to the session's
 * payment listener. The constructor stores the card fields and a device-clock timestamp, and
 * points the static base URL at the VegaId billing host. setAppName must run before
 * requestCardPayment, which builds the parameter map with a triple-DES payload and an MD5
 * signature and hands responseListener to ApiLoader. responseListener closes the progress UI, then
 * either notifies the listener and finishes the activity or shows the server message as a toast.
 */
package vn.com.mimenix.clipvn.payment;

import android.util.Log;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.PaymentMethod;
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

public class CardPayment2 {

	private NativeActivityBase activity;
	private String timeValue;
	private RequestTag httpBuilder;
	/**
	 * amout holds the card value exactly as the caller passed it; it is only concatenated into the
	 * payload and is never parsed here.
	 */
	private String serial, pin, amout, provi,gameid,appname;

	private ObjectLoadListener responseListener = new ObjectLoadListener() {
		@Override
		public void onObjectResult(boolean successful, ListItem object, final ApiResponse response) {
			activity.dismissProgress();
			Log.e("gaba package card",response.toString());
			int amountCard = 0;
			if (successful) {
				try {
					// amountCard stays 0 when response.data has no parseable amountCard string,
					// and the listener is still called with that 0.
					amountCard = Integer.parseInt((new JSONObject(response.data)).getString("amountCard"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					if (SdkSession.getInstance().vegaidPaymentListener != null) {
						SdkSession.getInstance().vegaidPaymentListener.onPayment(0,
								(new JSONObject(response.toString())).getString("message"), PaymentMethod.CARD,
								amountCard);
					}
					// finish sits inside the try, so if the response text has no message field,
					// the JSONException skips it and the activity stays open.
					activity.finish();

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {

				// Error code -1 is handled like success: the listener gets status 0 and the card
				// amount, and the activity closes. Every other failure code only shows a toast.
				if (response.errorCode == -1) {
					try {
						amountCard = Integer.parseInt((new JSONObject(response.data)).getString("amountCard"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						if (SdkSession.getInstance().vegaidPaymentListener != null) {
							SdkSession.getInstance().vegaidPaymentListener.onPayment(0,
									(new JSONObject(response.toString())).getString("message"), PaymentMethod.CARD,
									amountCard);
						}
						activity.finish();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						activity.showToast((new JSONObject(response
								.toString())).getString("message"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		@Override
		public void onError(String errorMessage) {
			Log.e("error",errorMessage);
			activity.dismissProgress();
			activity.showToast(errorMessage);
		}

	};

	/**
	 * Parameter order is serial, pin, provi, amount, player. player is stored as gameid and enters
	 * only the signature, not the encrypted payload.
	 */
	public CardPayment2(NativeActivityBase activity, RequestTag httpBuilder, String serial, String pin, String provi, String amount,   String player ) {
		// Assigning the static base URL affects every reader of ApplicationBase.baseUrl, so the
		// last payment constructor to run decides its value.
		ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		this.activity = activity;
		this.httpBuilder = httpBuilder;
		this.serial = serial;
		this.pin = pin;
		this.amout = amount;
		this.provi = provi;
		this.gameid = player;
		// The timestamp is taken once here. The same value goes into request_time and into the
		// signature, so the two agree however late requestCardPayment runs.
		this.timeValue =AppUtils.getCurrentTime();
	}

	public void setAppName(String appname){
		this.appname = appname;
	}

	public void requestCardPayment(){
			ApiLoader apiLoader = new ApiLoader("card_addgameoffline", new ResponseTypeResolver() {

				@Override
				public Class getItemClass(JSONObject resultObject) {
					return super.getItemClass(resultObject);
				}
			}, activity, httpBuilder);

			StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
			StringPair requestTime = StringPair.of("request_time",   timeValue );
			StringPair data = StringPair.of("data", buildEncryptedData(true));
			// The payload is encrypted twice: the URL-encoded form above travels as data, while
			// the signature is computed over the raw ciphertext.
			StringPair sign = StringPair.of("sign", buildSignature(buildEncryptedData(false)));
			StringPair Clienttype = StringPair.of("client_type", "G");
			// appname is null unless setAppName was called first.
			StringPair clientname = StringPair.of("AppName", appname);
			StringPair DeviceId = StringPair.of("DeviceId", AppUtils.getDeviceId(activity));
			StringPair AppId = StringPair.of("AppId", SdkSession.getInstance().appId);
			StringPair merchant = StringPair.of("MerchanrId",
					SdkSession.getInstance().merchantId);

			apiLoader.setCacheEnabled(false).setPageIndex(1)
					.setParams(RequestManager.toMap( clientname, clientKey, requestTime, data, sign, Clienttype, DeviceId,merchant,
							AppId));
			apiLoader.loadObject(responseListener);

	}

	private String buildEncryptedData(boolean urlEncode) {
		// Eleven fields are joined with '|' in a fixed order, ending with the secret key.
		// Reordering them changes both the ciphertext and the signature.
		String data = SdkSession.getInstance().clientKey + "|" + SdkSession.getInstance().email + "|" + SdkSession.getInstance().birthday
				 + "|" + SdkSession.getInstance().fullName + "|" +  serial + "|" + pin  + "|" + provi + "|"
				+ amout + "|" + SdkSession.getInstance().newEmail + "|"
				+ AppUtils.getLocalIpAddress() + "|" + SdkSession.getInstance().secretKey ;
		if (urlEncode) {
			data = URLEncoder.encode(AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data));
		} else {
			data = AppUtils.encryptTripleDes(SdkSession.getInstance().secretKey, data);
		}
		return data;
	}

	private String buildSignature(String data) {
		// MD5 over clientKey|ciphertext|gameid|ip|time|secretKey. The local IP and timeValue are
		// read again here, so the signature covers the same values as the payload and
		// request_time.
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data + "|" + gameid + "|"
				+ AppUtils.getLocalIpAddress() + "|" + timeValue + "|" + SdkSession.getInstance().secretKey);
	}

}
