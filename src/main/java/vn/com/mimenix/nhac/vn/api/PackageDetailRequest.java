package vn.com.mimenix.nhac.vn.api;

import android.content.Context;

import f.b_2;
import f.d_2;
import f.l;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.model.PackageJson;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

/**
 * Requests "package/detail" with no parameters and reports to the listener the same way as
 * AlbumCheckRequest.
 */
public class PackageDetailRequest {
    public PackageDetailRequest(final Context context, RequestTag tag, final ObjectLoadListener listener) {
        b_2<PackageJson> call;
        call = RetrofitClient.createService(ApiService.class).getPackageInfo("package/detail");
        listener.onComplete();
        call.a(new d_2<PackageJson>() {
            @Override
            public void onResponse(b_2<PackageJson> call, l<PackageJson> response) {
                if (response.b()) {
                    PackageJson rs = response.c();
                    // A null body produces no listener callback.
                    if (rs != null) {
                        // status is true only for ApiConstants.SUCCESS; data is passed regardless.
                        boolean status = rs.getErrorCode() == ApiConstants.SUCCESS;
                        listener.onItemResult(status, rs.getData(), rs);
                    }
                }
            }

            @Override
            public void onFailure(b_2<PackageJson> call, Throwable t) {
                // Every failure maps to the same localized connection error string.
                listener.onError(context.getString(R.string.connect_server_error));
            }
        });
    }
}
