/*
 * Looks up a service's configuration by name with an uncached "getconfig/getservicewithout"
 * request that sends only the name. The constructor chooses the account-service base URL. The
 * name, callback and optional request handler are set before fetchServiceConfig.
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

public class ServiceConfigTask
{
    private ObjectLoadListener callback;
    private RequestTag requestHandler;
    private String name;
    private NativeActivityBase context;

    public ServiceConfigTask(NativeActivityBase context) {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
            ApplicationBase.baseUrl = AppUrlHelper.getZenIdUrl();
        else
            ApplicationBase.baseUrl = AppUrlHelper.getVegaIdUrl();

        this.context = context;
    }

    public void setRequestHandler(RequestTag requestHandler) { this.requestHandler = requestHandler; }

    public void setName(String name) { this.name = name; }

    public void setCallback(ObjectLoadListener callback) { this.callback = callback; }

    public void fetchServiceConfig() {
        ApiLoader loader = new ApiLoader("getconfig/getservicewithout", null, context, requestHandler);
        // A null name falls back to the session's appNameService, so callers that never call
        // setName query the app's own service. An empty string is not null and is sent as given.
        loader.setParams(RequestManager.toMap(StringPair.of("name", name != null ? name : SdkSession.getInstance().appNameService)))
                .setPageIndex(0).setCacheEnabled(false);
        loader.loadObject(callback);
    }
}
