/*
 * Fetches the list of card types from a billing service, chosen in the constructor by account
 * service type, and sends only the client key.
 */
package vn.com.mimenix.clipvn.account;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class ListCardTypeTask
{
    private ObjectLoadListener callback;

    public ListCardTypeTask() {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getBillingZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getBillingVegaIdUrl();
    }

    public void setCallback(ObjectLoadListener callback) { this.callback = callback; }

    public void listCardTypes() {
        // Uses the activity stored on the session rather than one passed in, with no request
        // handler. The page index is 0 here, while the account tasks use 1.
        ApiLoader loader = new ApiLoader("listcardtype", null, SdkSession.getInstance().activity, null);
        // The request is unsigned: no request time, payload or signature is attached.
        StringPair merchantKey = StringPair.of("client_key", SdkSession.getInstance().clientKey);
        loader.setParams(RequestManager.toMap(merchantKey))
                .setPageIndex(0).setCacheEnabled(false).loadObject(callback);
    }

}
