/*
 * Describes one API call and runs it, turning the raw reply into typed data for the caller.
 * Callers fill the public fields (method name, params, HTTP method, response type, optional parser
 * and callbacks), then call executeItem or executeList. Each of these builds an ApiExecutor,
 * installs a ParsedCallback adapter and sends methodName and params. When the reply arrives, the
 * adapter reads the ApiError and hands either one parsed object to itemCallback or a parsed list
 * to listCallback. Both execute methods return an empty string at once, and results arrive only
 * through the callbacks.
 */
package vn.com.mimenix.projectbase.network;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.network.ResponseParser;
import vn.com.mimenix.projectbase.network.api.ApiExecutor;
import vn.com.mimenix.projectbase.network.api.ParsedCallback;

public class ApiRequest<T> extends TimeoutFilter {

  public String methodName;
  public Context context;
  public Class<T> responseType;
  public RequestTag tag;
  /**
   * Only executeList hands this parser to the ApiError, just before parsing a list.
   */
  public ResponseParser<T> parser;
  public String baseUrl = ApplicationBase.BASE_URL;
  public String customUrl;
  public LinkedHashMap<String, String> params;
  public ItemCallback<T> itemCallback;
  public ListCallback<T> listCallback;
  public boolean useCache = true;
  // 0 = GET, 1 = POST
  public int httpMethod = 0;

  public ApiRequest(String methodName, Class<T> responseType, Context context, RequestTag tag) {
    this.methodName = methodName;
    this.responseType = responseType;
    this.context = context;
    this.tag = tag;
  }

  /**
   * Returns this so the call can be chained after the constructor; the map is stored as given, so
   * its insertion order is the order buildUrl appends in.
   */
  public ApiRequest<T> setParams(LinkedHashMap<String, String> params) {
    this.params = params;
    return this;
  }
  /**
   * Nothing is inserted between the parts, so base "a/" with params {"id=": "5"} gives "a/id=5".
   * Pairs follow the map's iteration order, and a null value appends the text "null".
   */
  public static String buildUrl(String base, HashMap<String, String> params) {
    StringBuilder url = new StringBuilder(base);
    if (params != null) {
      Set<String> keys = params.keySet();
      Iterator<String> iterator = keys.iterator();
      while (iterator.hasNext()) {
        String key = iterator.next();
        url.append(key + params.get(key));
      }
    }
    return url.toString();
  }

  /**
   * A non-empty customUrl replaces the built URL entirely; otherwise methodName is the base and
   * params are appended by buildUrl.
   */
  public String getUrl() {
    String url;
    if (TextUtils.isEmpty(customUrl)) {
      url = buildUrl(this.methodName, this.params);
    } else {
      url = this.customUrl;
    }
    return url;
  }

  public String executeItem() {
    ParsedCallback callback = new ParsedCallback() {
      @Override public void onResult(ApiError apiError) {
        if (itemCallback == null) {
          return;
        }
        if (apiError.isSuccess()) {
          try {
            T data = (T) apiError.parseObject(responseType);
            itemCallback.onItemResponse(true, data, apiError);
          } catch (Exception e) {
            // A parse failure is still reported as success, with null data, so the caller can
            // inspect apiError itself.
            itemCallback.onItemResponse(true, null, apiError);
          }
        } else {
          itemCallback.onItemResponse(false, null, apiError);
        }

      }
    };
    ApiExecutor apiExecutor = new ApiExecutor(context);
    apiExecutor.setParsedCallback(callback);
    // The callback is installed before the call is sent, because the reply arrives asynchronously
    // and reads it then.
    apiExecutor.executeRequest(httpMethod, methodName, params);
    return "";
  }

  public String executeList() {
    ParsedCallback callbackList = new ParsedCallback() {
      @Override public void onResult(ApiError apiError) {
        // ApiExecutor passes a null ApiError on transport failure; that case ends here without
        // calling listCallback.
        if (ApiRequest.this.listCallback == null || apiError == null) {
          return;
        }
        ArrayList<T> listData = null;
        if (apiError.isSuccess()) {

          // Success with empty or absent data yields an empty list rather than null, so only
          // failures deliver a null list.
          if (TextUtils.isEmpty(apiError.data)) {
            listData = new ArrayList<T>();
          } else {

            // The parser is attached first so that parseList can use it.
            apiError.setParser(ApiRequest.this.parser);
            listData= (ArrayList<T>) apiError.parseList(responseType);
          }
        }
          // Called for success and failure alike; on failure listData stays null and the server
          // message is still passed.
          ApiRequest.this.listCallback.onListResponse(apiError.isSuccess(), apiError.message, listData, apiError);
      }
    };
    ApiExecutor apiExecutor = new ApiExecutor(context);
    apiExecutor.setParsedCallback(callbackList);
    apiExecutor.executeRequest(httpMethod, methodName, params);
    return "";
  }
}
