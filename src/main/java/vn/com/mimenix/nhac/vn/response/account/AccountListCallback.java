/*
 * A callback contract for requests that return an AccountListResponse, with the same two methods
 * and signatures as a Retrofit Callback.
 */
package vn.com.mimenix.nhac.vn.response.account;

import retrofit2.Call;
import retrofit2.Response;

public interface AccountListCallback {
    void onResponse(Call<AccountListResponse> call, Response<AccountListResponse> response);

    void onFailure(Call<AccountListResponse> call, Throwable t);
}
