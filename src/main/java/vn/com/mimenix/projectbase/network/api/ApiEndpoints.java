package vn.com.mimenix.projectbase.network.api;

import d.ResponseBody;

import f.Call;

import f.b.FieldMap;
import f.b.FormUrlEncoded;
import f.b.GET;
import f.b.POST;
import f.b.Path;
import f.b.QueryMap;

import java.util.Map;

/**
 * Interface mô tả các phương thức gọi API.
 */
public interface ApiEndpoints {

    static final String TAG = ApiEndpoints.class.getName();


    /**
     * methodName fills a path segment relative to the Retrofit base URL; Retrofit URL-encodes it
     * by default, so slashes are escaped.
     */
    @GET("{methodName}")
    Call<ResponseBody> getRequest(@Path("methodName") String methodName);

    @GET("{methodName}")
    Call<ResponseBody> getRequestWithParams(@Path("methodName") String methodName, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{methodName}")
    Call<ResponseBody> postRequest(@Path("methodName") String methodName, @FieldMap Map<String, String> fields);
}
