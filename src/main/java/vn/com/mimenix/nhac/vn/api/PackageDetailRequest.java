/*
 * Fetches "package/detail" asynchronously as soon as the object is built and reports through an
 * ObjectLoadListener. The listener gets onStart first, then exactly one of onItemResult or
 * onError. An HTTP error status, an empty body and a transport failure are all reported as onError
 * with the same connect_server_error message, so the listener cannot tell them apart.
 */
package vn.com.mimenix.nhac.vn.api;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.model.PackageJson;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class PackageDetailRequest {
    /**
     * No parameters are sent, and the tag argument is not read; the constructor does all the work.
     */
    public PackageDetailRequest(final Context context, RequestTag tag, final ObjectLoadListener listener) {
        Call<PackageJson> call;
        call = RetrofitClient.createService(ApiService.class).getPackageInfo("package/detail");
        // Called synchronously before enqueue, so onStart always precedes the result or error
        // callback.
        listener.onStart();
        call.enqueue(new Callback<PackageJson>() {
            @Override
            public void onResponse(Call<PackageJson> call, Response<PackageJson> response) {
                if (response.isSuccessful()) {
                    PackageJson rs = response.body();
                    // A null body is reported as a connection error.
                    if (rs != null) {
                        // status is true only for ApiConstants.SUCCESS_CODE; data is passed regardless.
                        boolean status = rs.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        listener.onItemResult(status, rs.getData(), rs);
                    } else {
                        listener.onError(context.getString(R.string.connect_server_error));
                    }
                } else {
                    listener.onError(context.getString(R.string.connect_server_error));
                }
            }

            @Override
            public void onFailure(Call<PackageJson> call, Throwable t) {
                listener.onError(context.getString(R.string.connect_server_error));
            }
        });
    }
}
