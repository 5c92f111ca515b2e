/*
 * Builds one paged API request from a method url, an ordered parameter map and a page index, sends
 * it through ApiExecutor, and turns the callback into either a parsed list or a single parsed
 * object. Callers set the public fields or chained setters, then call loadList or loadObject. Both
 * return at once with an empty string and report only through their listener. Parsing is handed to
 * ApiResponse with the shared typeResolver and, for lists, the optional itemParser. cacheName is
 * read when a load method runs, so it must be set before that call.
 */
package vn.com.mimenix.projectbase.loadmore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.TimeoutFilter;
import vn.com.mimenix.projectbase.network.api.ApiExecutor;
import vn.com.mimenix.projectbase.network.api.ResponseListener;

public class ApiLoader extends TimeoutFilter {
    public ResponseTypeResolver typeResolver;
    public String url;
    /**
     * When non-empty, buildUrl returns this string unchanged and ignores url and params.
     */
    public String overrideUrl;
    /**
     * Insertion-ordered, so appendParams writes keys in the order they were put.
     */
    public LinkedHashMap<String, String> params;
    public Context context;
    /**
     * Passed as the first argument of each executeRequest call; neither load method changes it.
     */
    public int pageIndex = 0;
    public RequestTag client;
    public String dataKey = ApiConstants.DATA_KEY;
    public boolean cacheEnabled = true;
    public JsonListParser itemParser;
    /**
     * Empty means unset; both load methods test it with isEmpty, so a null value here throws
     * NullPointerException.
     */
    public String  cacheName = "";

    public ApiLoader(String url, ResponseTypeResolver typeResolver, Context context, RequestTag client) {
        this.url = url;
        this.typeResolver = typeResolver;
        this.context = context;
        this.client = client;
    }

    public ApiLoader setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }

    public ApiLoader setParams(LinkedHashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public ApiLoader setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    // Concatenates each key and its value onto the url, without separators.
    public static String appendParams(String url, HashMap<String, String> params) {
        // Example: url "list" with entries a=1 then b=2 gives "lista1b2"; a null map returns url
        // unchanged. Key order follows the map's iteration order, which is insertion order only
        // for a LinkedHashMap.
        StringBuilder sb = new StringBuilder(url);

        if (params != null) {
            Set<String> keys = params.keySet();
            for (String key : keys) {
                sb.append("" + key + params.get(key));
            }
        }
        return sb.toString();
    }

    public String buildUrl() {
        // Only reports the address; loadList and loadObject send url and params separately and do
        // not call this.
        return TextUtils.isEmpty(overrideUrl) ? appendParams(url, params): overrideUrl;
    }

    /**
     * Always returns an empty string; results arrive only through the listener. A non-empty
     * cacheName is first copied into the shared ApplicationBase.cacheName, and an empty one leaves
     * that global unchanged. The request goes to the account SDK's ApplicationBase.baseUrl, which
     * its request classes set before they load.
     */
    public String loadObject(final ObjectLoadListener listener){
        if (!cacheName.isEmpty()){
            ApplicationBase.cacheName = cacheName;
        }
        ResponseListener responseListener=new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                // Results are dropped when no listener was given, but the request is still sent.
                if (listener != null) {
                    if(apiResponse.isSuccess()) {
                        // A parse failure is still reported with isSuccess true and a null object,
                        // so callers must null-check the object even on success.
                        try{
                            listener.onObjectResult(true, apiResponse.parseObject(typeResolver), apiResponse);
                        }catch (Exception e){
                            listener.onObjectResult(true, null, apiResponse);
                        }
                    }else{
                        listener.onObjectResult(false, null, apiResponse);
                    }
                }
            }
            @Override
            public void onError(String message) {
                Log.d("ApiBaseV1","loadListObject=>onError=> "+message);
                if (listener != null) {
                    listener.onError(message);
                }
            }
        };

        // onStart fires before the executor is created, ahead of any result or error callback.
        if (listener != null) {
            listener.onStart();
        }
        ApiExecutor apiExecutor=new ApiExecutor(context, ApplicationBase.baseUrl);
        apiExecutor.setResponseListener(responseListener);
        // The raw url and params are sent, not buildUrl(), so overrideUrl has no effect on the
        // request.
        apiExecutor.executeRequest(this.pageIndex,url,params);

        return "";
    }

    /**
     * The list goes to cacheName when set (LoadMoreAdapter hands on its own), else to the music
     * API's ApplicationBase.BASE_URL.
     */
    public String loadList(final ListLoadListener listener) {
        ResponseListener responseListener = new ResponseListener() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {
                if (listener != null) {
                    ArrayList<ListItem> objects=null;
                    // objects stays null on a failed response; an empty data string gives an empty
                    // list instead, so the listener can tell "no items" from failure.
                    if(apiResponse!=null&&apiResponse.isSuccess()){
                        if(TextUtils.isEmpty(apiResponse.data)){
                            objects=new ArrayList<>();
                        }else{
                            // Attached right before parseList, so parsing sees this loader's
                            // itemParser.
                            apiResponse.setItemParser(itemParser);
                            objects=apiResponse.parseList(typeResolver);
                        }
                    }
                    // A null response never reaches the listener, so neither onResult nor onError
                    // is sent for it.
                    if(apiResponse!=null){
                        Log.d("ApiBaseV1","loadListObject=>response.isSuccess()=> "+apiResponse.isSuccess()+"response.message=>"+apiResponse.message+" response.data=>"+apiResponse.data);
                        listener.onResult(apiResponse.isSuccess(),apiResponse.message,objects,apiResponse);
                    }
                }
            }
            @Override
            public void onError(String message) {
                Log.d("ApiBaseV1","loadListObject=>onError=> "+message);
                if (listener != null) {
                    listener.onError(message);
                }
            }
        };
        ApiExecutor apiExecutor=new ApiExecutor(context, cacheName.isEmpty() ? ApplicationBase.BASE_URL : cacheName);
        apiExecutor.setResponseListener(responseListener);
        apiExecutor.executeRequest(this.pageIndex,url,params);
        return "";
    }
}
