/*
 * Sends an asynchronous "song/checkInAlbum" request for one id as soon as the object is
 * constructed, and reports through the supplied ObjectLoadListener. The listener gets onStart
 * before the call is queued. It then gets onItemResult when a successful HTTP response carries a
 * body, or onError with the connect_server_error string when the call itself fails.
 */
package vn.com.mimenix.nhac.vn.api;

import android.content.Context;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.model.AlbumCheckJson;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestTag;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class AlbumCheckRequest {

    /**
     * The constructor does all the work. The tag argument is not read, and the object keeps no
     * state once it returns.
     */
    public AlbumCheckRequest(final Context context, String id, RequestTag tag, final ObjectLoadListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        // The id is sent in a one-entry parameter map under the key "id".
        Call<AlbumCheckJson> call = RetrofitClient.createService(ApiService.class).getAlbumCheck("song/checkInAlbum", params);
        // onStart runs synchronously before enqueue, so it always comes before any result or error
        // callback for this call.
        listener.onStart();
        call.enqueue(new Callback<AlbumCheckJson>() {
            @Override
            public void onResponse(Call<AlbumCheckJson> call, Response<AlbumCheckJson> response) {
                if (response.isSuccessful()) {
                    AlbumCheckJson rs = response.body();
                    if (rs != null) {
                        // status is true only when the error code equals ApiConstants.SUCCESS_CODE;
                        // data and the full response are passed either way.
                        boolean status = rs.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        listener.onItemResult(status, rs.getData(), rs);
                    }
                }
            }

            @Override
            public void onFailure(Call<AlbumCheckJson> call, Throwable t) {
                listener.onError(context.getString(R.string.connect_server_error));
            }
        });
    }
}
