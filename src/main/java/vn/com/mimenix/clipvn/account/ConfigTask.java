/*
 * Sends one uncached "getconfig" request carrying a caller-supplied key and hands the result to a
 * caller-supplied listener. The constructor points the shared base URL at one of two account
 * services, chosen from the session's service type at construction time.
 */
package vn.com.mimenix.clipvn.account;

import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.loadmore.ApiLoader;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.StringPair;

public class ConfigTask
{
    private ObjectLoadListener callback;
    private NativeActivityBase context;
    private RequestTag requestHandler;
    private String key;

    public ConfigTask(NativeActivityBase context) {
        // This writes a static field, so the choice affects every later reader of the base URL,
        // not only this task.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();
        this.context = context;
    }

    public void setKey(String key) { this.key = key; }

    public void setCallback(ObjectLoadListener callback) { this.callback = callback; }

    public void fetchConfig() {
        // The key and callback are read only here, so set both before calling; the request handler
        // field is passed as it stands.
        ApiLoader loader = new ApiLoader("getconfig", null, context, requestHandler);
        loader.setParams(RequestManager.toMap(StringPair.of("key", key)))
                .setPageIndex(1).setCacheEnabled(false);
        loader.loadObject(callback);
    }

}
