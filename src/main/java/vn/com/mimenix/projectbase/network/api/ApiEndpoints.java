/*
 * Declares the Retrofit calls that ApiExecutor uses: a GET with or without a query map, and a
 * form-encoded POST. Each call is addressed only by a path relative to the client's base URL.
 */
package vn.com.mimenix.projectbase.network.api;

import okhttp3.ResponseBody;

import retrofit2.Call;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Interface mô tả các phương thức gọi API.
 */
public interface ApiEndpoints {

    static final String TAG = ApiEndpoints.class.getName();


    /**
     * With encoded = true, methodName is inserted as given without re-encoding, so a name like
     * "user/list" keeps its slash.
     */
    @GET("{methodName}")
    Call<ResponseBody> getRequest(@Path(value = "methodName", encoded = true) String methodName);

    @GET("{methodName}")
    Call<ResponseBody> getRequestWithParams(@Path(value = "methodName", encoded = true) String methodName, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("{methodName}")
    Call<ResponseBody> postRequest(@Path(value = "methodName", encoded = true) String methodName, @FieldMap Map<String, String> fields);
}
