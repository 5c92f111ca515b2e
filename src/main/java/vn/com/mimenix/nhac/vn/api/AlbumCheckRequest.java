package vn.com.mimenix.nhac.vn.api;

import android.content.Context;

import f.b_2;
import f.d_2;
import f.l;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.model.AlbumCheckJson;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

/**
 * Sends the id to "song/checkInAlbum" and hands the parsed result to the listener.
 */
public class AlbumCheckRequest {

    public AlbumCheckRequest(final Context context, String id, RequestTag tag, final ObjectLoadListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        b_2<AlbumCheckJson> call = RetrofitClient.createService(ApiService.class).getAlbumCheck("song/checkInAlbum", params);
        listener.onComplete();
        call.a(new d_2<AlbumCheckJson>() {
            @Override
            public void onResponse(b_2<AlbumCheckJson> call, l<AlbumCheckJson> response) {
                if (response.b()) {
                    AlbumCheckJson rs = response.c();
                    // A null body produces no listener callback.
                    if (rs != null) {
                        // status is true only when the error code equals ApiConstants.SUCCESS;
                        // data and the full response are passed either way.
                        boolean status = rs.getErrorCode() == ApiConstants.SUCCESS;
                        listener.onItemResult(status, rs.getData(), rs);
                    }
                }
            }

            @Override
            public void onFailure(b_2<AlbumCheckJson> call, Throwable t) {
                // Every failure reports the same localized connection error; the Throwable is not
                // passed on.
                listener.onError(context.getString(R.string.connect_server_error));
            }
        });
    }
}
