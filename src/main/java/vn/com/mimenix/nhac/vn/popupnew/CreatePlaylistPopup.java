/*
 * Shows a popup where the user types a playlist name and creates that playlist on the server,
 * optionally adding one song to it. initHeader reads an optional "song_data" Song from the
 * arguments and wires the close, clear and confirm buttons. Confirming trims the name and rejects
 * it if empty. Otherwise it shows a cancellable loading dialog and posts the name, plus the song
 * id when present, to "playlist/create". On a success code it toasts, sends the local broadcast
 * "action_playlist_change" and dismisses the popup.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class CreatePlaylistPopup extends BaseBlurPopup {

    public static final String TAG = CreatePlaylistPopup.class.getName();
    private ImageView iv_close;
    private ImageView iv_ok;
    private ImageView iv_clear;
    private EditText edt_playlistname;


    private Song song;

    @Override
    protected LoadMoreAdapter createAdapter() {
        // No list is shown in this popup, so no adapter is built.
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        // Layout resource inflated for the popup; it must contain the name field and the ok, clear
        // and close icons looked up below.
        return R.layout.item_add_play_list;
    }

    @Override
    protected void initHeader() {
        try {
            // The song argument is optional: missing arguments throw here, the exception is caught
            // and logged, and song stays null, so the request later carries only the name.
            song = (Song) getArguments().getSerializable("song_data");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        iv_ok = rootView.findViewById(R.id.iv_ok);
        iv_clear = rootView.findViewById(R.id.iv_clear);
        iv_close = rootView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPopup();
            }
        });
        edt_playlistname = rootView.findViewById(R.id.edt_add_playlist);
        iv_ok = rootView.findViewById(R.id.iv_ok);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only empties the field; nothing is sent.
                edt_playlistname.setText("");
            }
        });

        iv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming turns a whitespace-only name such as "   " into "", which the length
                // check rejects with a toast before any request is made.
                String name = edt_playlistname.getText().toString().trim();
                if (name == null || name.length() <= 0) {
                    getBaseActivity().showToast(getString(R.string.playlist_name_empty));
                    return;
                }
                // The dialog opens before the request is enqueued. Cancelling it only hides the
                // dialog; the call keeps running and its callback still fires.
                getBaseActivity().showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getBaseActivity().hideLoading();
                    }
                });

                Map<String, String> params = new HashMap<>();
                // With a song argument the song id goes out as well; without one, only "name" is
                // sent.
                if (song != null) {
                    params.put("name", name);
                    params.put("song_id", String.valueOf(song.id));
                } else {
                    params.put("name", name);
                }
                // A new call is built on each confirm tap and enqueued asynchronously. Retrofit
                // delivers the callbacks on the Android main thread.
                retrofit2.Call<BaseResponse> call = RetrofitClient.createService(ApiService.class)
                        .postOfflineSync("playlist/create", params);
                call.enqueue(new retrofit2.Callback<BaseResponse>() {
                    @Override
                    public void onResponse(retrofit2.Call<BaseResponse> call, retrofit2.Response<BaseResponse> response) {

                        Log.d(TAG, "createAPIClient=>onResponse=>response.code" + response.code());
                        // A null context means the popup is no longer attached, so all UI work in
                        // the callback is skipped.
                        if (getContext() != null) {
                            BaseResponse operationplaylistRespone = response.body();

                            Log.d(TAG, "createAPIClient=>onResponse=>" + operationplaylistRespone);
                            if (response.isSuccessful()) {
                                Log.d(TAG, "createAPIClient=>response.isSuccessful()=>" + response.isSuccessful());
                                // The server signals success through its error code equal to
                                // ApiConstants.SUCCESS_CODE, not only through the HTTP status.
                                boolean status = operationplaylistRespone.getErrorCode() == ApiConstants.SUCCESS_CODE;
                                String errorMsg = operationplaylistRespone.getErrorMsg();

                                if (status) {
                                    getBaseActivity().showToast(getString(R.string.create_new_playlist_complete));
                                    Intent intent = new Intent("action_playlist_change");
                                    // Receivers registered for "action_playlist_change" in this
                                    // process can reload their playlists after this broadcast.
                                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                                    dismissPopup();
                                } else {
                                    getBaseActivity().hideLoading();
                                    getBaseActivity().showToast(errorMsg);
                                }
                            }
                            // Runs for every response while attached, including non-2xx ones that
                            // show no toast, so the loading dialog is closed in all those cases.
                            getBaseActivity().hideLoading();
                        }
                    }

                    @Override
                    public void onFailure(retrofit2.Call<BaseResponse> call, Throwable t) {
                        // Covers failures with no HTTP response, such as a network error: the
                        // dialog is hidden and a generic connection-error toast is shown.
                        Log.d(TAG, "createAPIClient=>onFailure=>" + t.getMessage());
                        if (getContext() != null) {
                            getBaseActivity().hideLoading();
                            getBaseActivity().showToast(getString(R.string.connect_server_error));
                        }
                    }
                });
            }
        });
    }
}
