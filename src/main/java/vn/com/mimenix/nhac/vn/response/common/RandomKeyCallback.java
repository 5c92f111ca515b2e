/*
 * A callback contract for requests that return a RandomKeyResponse, with the same two methods as a
 * Retrofit Callback.
 */
package vn.com.mimenix.nhac.vn.response.common;

import retrofit2.Call;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.response.randomkey.RandomKeyResponse;

public interface RandomKeyCallback {
    void onResponse(Call<RandomKeyResponse> call, Response<RandomKeyResponse> response);

    void onFailure(Call<RandomKeyResponse> call, Throwable t);
}
