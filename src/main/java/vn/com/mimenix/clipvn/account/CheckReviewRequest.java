/*
 * Queries the "checkReview" endpoint with the session's client key, app and merchant ids, and
 * build version and number. The constructor selects the service base URL, and the chainable
 * setters supply the context and listener. sendCheckReviewRequest passes the reply to that
 * listener. Unlike the other account requests, it sends no access token, request time, encrypted
 * data or signature.
 */
package vn.com.mimenix.clipvn.account;

import android.content.Context;

import org.json.JSONObject;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class CheckReviewRequest {
    private Context context;
    private ObjectLoadListener callback;

    /**
     * Writes the shared static base URL, so creating this object changes where later requests go.
     */
    public CheckReviewRequest() {
        // Point requests at the endpoint of the current account service
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        } else {
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        }
    }

    /**
     * Returns this so calls chain. Sending hands the stored context straight to ApiLoader.
     */
    public CheckReviewRequest setContext(Context context) {
        this.context = context;
        return this;
    }

    public CheckReviewRequest setCallback(ObjectLoadListener callback) {
        this.callback = callback;
        return this;
    }

    public void sendCheckReviewRequest() {
        ApiLoader loader = new ApiLoader("checkReview",
                new ResponseTypeResolver() {
                    @SuppressWarnings("rawtypes")
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return super.getItemClass(json);
                    }

                }, context, null);
        StringPair clientKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        StringPair appId = StringPair.of("AppId", SdkSession.getInstance().appId);
        StringPair merchantId = StringPair.of("MerchanrId", SdkSession.getInstance().merchantId);
        StringPair build_version = StringPair.of("Build_Version", SdkSession.getInstance().buildVersion);
        StringPair build_number = StringPair.of("Build_Number", SdkSession.getInstance().buildNumber);

        // Caching is off so each call asks the server again. The loader is built with a null
        // request tag.
        loader.setCacheEnabled(false).setPageIndex(1).setParams(RequestManager.toMap(clientKey, appId, merchantId, build_version, build_number));
        loader.loadObject(callback);
    }
}
