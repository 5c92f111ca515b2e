/*
 * Sends the same signed billing/getbalance request as BalanceFetcher but leaves the request time
 * and reply handling to the caller. Either constructor points ApplicationBase.baseUrl at the ZenID
 * or VegaID billing host. The caller then sets the time and an ObjectLoadListener and calls
 * submit, which posts at once without waiting for provideTime. setRequestTime must come before
 * submit, otherwise the signature is built with the text null in place of the time.
 */
package vn.com.mimenix.clipvn.payment;

import android.content.Context;

import java.net.URLEncoder;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class BalanceRequest {
	private String requestTime;
	private RequestTag requestFactory;
	private ObjectLoadListener responseHandler;
	private Context context;

	/**
	 * The given activity becomes the loader context, and the tag is passed on to the ApiLoader.
	 */
	public BalanceRequest(NativeActivityBase activity,
			RequestTag requestFactory) {
		if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		}
		this.context = activity;
		this.requestFactory = requestFactory;
	}

	/**
	 * Takes its context from the session activity; requestFactory keeps its default of null with
	 * this constructor.
	 */
	public BalanceRequest() {
		if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
		} else {
			ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
		}
		this.context = SdkSession.getInstance().activity;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}

	public void setResponseHandler(ObjectLoadListener responseHandler) {
		this.responseHandler = responseHandler;
	}

	/**
	 * Builds and posts in the calling thread up to loadObject; the reply goes to the handler
	 * passed to setResponseHandler.
	 */
	public void submit() {
		ApiLoader apiLoader = new ApiLoader("billing/getbalance",
				new ResponseTypeResolver() {

					@Override
					public Class getItemClass(JSONObject jsonObject) {
						return super.getItemClass(jsonObject);
					}
				}, context, requestFactory);

		StringPair clientKey = StringPair.of("client_key",
				SdkSession.getInstance().clientKey);
		StringPair request_time = StringPair.of("request_time", requestTime);
		// data is URL-encoded ciphertext while sign hashes the unencoded ciphertext from a second
		// buildData call.
		StringPair data = StringPair.of("data", buildData(true));
		StringPair sign = StringPair.of("sign", buildSign(buildData(false)));
		StringPair accessToken = StringPair.of("access_token",
				AppPrefs.getAccessToken(context));
		StringPair mode = StringPair.of("mode", "client");
		StringPair merchant = StringPair.of("MerchanrId",
				SdkSession.getInstance().merchantId);

		apiLoader.setCacheEnabled(false)
				.setPageIndex(1)
				.setParams(
						RequestManager.toMap(clientKey, mode, merchant,
								request_time, data, sign, accessToken));
		apiLoader.loadObject(responseHandler);
	}

	/**
	 * Encrypts clientKey|localIp|secretKey with Triple DES keyed by secretKey, URL-encoding the
	 * result when isEncode is true.
	 */
	private String buildData(boolean isEncode) {
		String data = SdkSession.getInstance().clientKey + "|"
				+ AppUtils.getLocalIpAddress() + "|"
				+ SdkSession.getInstance().secretKey;
		return isEncode ? URLEncoder.encode(AppUtils.encryptTripleDes(
				SdkSession.getInstance().secretKey, data)) : AppUtils
				.encryptTripleDes(SdkSession.getInstance().secretKey, data);
	}

	/**
	 * MD5 hex over clientKey|data|localIp|requestTime|secretKey, the same layout BalanceFetcher
	 * signs.
	 */
	private String buildSign(String data) {
		return AppUtils.md5Hex(SdkSession.getInstance().clientKey + "|" + data
				+ "|" + AppUtils.getLocalIpAddress() + "|" + requestTime + "|"
				+ SdkSession.getInstance().secretKey);
	}
}
