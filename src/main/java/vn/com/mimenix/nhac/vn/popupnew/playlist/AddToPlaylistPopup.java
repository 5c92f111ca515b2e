/*
 * Lets the user add an album to one of their playlists, or create a new playlist holding it.
 * initHeader reads the Album from the "album_data" argument and wires the header: close, clear,
 * back to the album's option popup, and a create row that swaps in a name field. initViews then
 * loads the user's playlists from "playlist/list". If any come back, it fills recyclerView with a
 * PlaylistAdapter that holds the album and uses this popup as its listener. The adapter handles a
 * row tap and calls onAddCompleted to close the popup, while the ok button sends "playlist/create"
 * with the typed name and the album id.
 */
package vn.com.mimenix.nhac.vn.popupnew.playlist;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.popupnew.BaseBlurPopup;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.KeyboardUtils;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AddToPlaylistPopup extends BaseBlurPopup implements PlaylistActionListener {
    public static final String TAG = AddToPlaylistPopup.class.getName();

    public AutoResizeImageView thumbView;
    public TextView titleView, subTitleView;
    public ImageView closeView, clearView, okView;
    public EditText playlistNameEdit;
    public RelativeLayout backLayout, createPlaylistLayout, editPlaylistLayout;


    @Override
    protected void initViews() {
        // The base setup runs first, before the playlist request is started.
        super.initViews();
        loadPlaylists();
    }

    /**
     * Shows a cancelable loading dialog, then requests the list asynchronously; cancelling only
     * hides the dialog and leaves the call running.
     */
    private void loadPlaylists() {
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<PlaylistResponse> call = apiService.getPopupNew("playlist/list");
        call.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        PlaylistResponse PlaylistResponse = response.body();
                        // A successful HTTP response also needs the body's error code to equal
                        // ApiConstants.SUCCESS_CODE; a null or empty list leaves the recycler
                        // without an adapter.
                        boolean isSuccess = PlaylistResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        ArrayList<Playlist> listPlaylist = PlaylistResponse.getPlaylists();
                        if (isSuccess) {
                            if (listPlaylist != null && listPlaylist.size() > 0) {
                                PlaylistAdapter popupAdapter = new PlaylistAdapter(getContext(), listPlaylist);
                                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                                recyclerView.setAdapter(popupAdapter);
                                // The adapter uses this album to build its add request when a row
                                // is tapped; the field is filled by initHeader.
                                popupAdapter.setItem(album);
                                popupAdapter.setListener(AddToPlaylistPopup.this);
                            }
                        }
                    }
                    ((MainActivity) getContext()).hideLoading();
                } catch (Exception e) {
                    // Exceptions from the block above, such as one from a null body, are printed
                    // and not rethrown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                // The error toast needs both a live connection and an attached context; hiding the
                // loading dialog needs only the context.
                if (NetworkStatusReceiver.isConnected() && getContext() != null) {
                    ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                }
                if (getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                }
            }
        });
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    /**
     * Album to add, read from the arguments in initHeader; it is also handed to the adapter and
     * used by the back action.
     */
    private Album album;

    @Override
    protected int autoLoginVegaId() {
        // Supplies the header layout for this popup to the base class.
        return R.layout.popup_add_song_to_playlist_header;
    }

    @Override
    protected void initHeader() {
        // getArguments is dereferenced directly, so this popup needs an "album_data" Album in its
        // arguments.
        album = (Album) getArguments().getSerializable("album_data");
        backLayout = rootView.findViewById(R.id.layout_back);
        createPlaylistLayout = rootView.findViewById(R.id.layout_creat_playlist);
        editPlaylistLayout = rootView.findViewById(R.id.layout_edittext_playlist);

        subTitleView = rootView.findViewById(R.id.tv_sub_title);
        titleView = rootView.findViewById(R.id.tv_title);
        thumbView = rootView.findViewById(R.id.iv_thumb);
        closeView = rootView.findViewById(R.id.iv_close);
        clearView = rootView.findViewById(R.id.iv_clear);
        okView = rootView.findViewById(R.id.iv_ok);
        playlistNameEdit = rootView.findViewById(R.id.edt_playlist);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistNameEdit.setText("");
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlaylist();
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // Tapping the create row hides it and shows the playlist name editor in its place.
        createPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlaylistLayout.setVisibility(View.GONE);
                editPlaylistLayout.setVisibility(View.VISIBLE);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reopens the album's option popup through MainActivity; this popup is not
                // dismissed here.
                album.showPopupOption(((MainActivity) getContext()));
            }
        });
        titleView.setText(album.title);
        subTitleView.setText(album.artistName);
        titleView.setTextColor(getBaseActivity().getResources().getColor(R.color.text_title_item));
        subTitleView.setTextColor(getBaseActivity().getResources().getColor(R.color.sub_title_item));

        ImageLoader.load(this, album.coverUrl, R.drawable.avatar_default, thumbView);
    }

    public void createPlaylist() {

        // The name is trimmed, so a blank or spaces-only entry shows the empty-name toast and
        // sends nothing; for example "  Mix " is sent as "Mix".
        String playlistName = playlistNameEdit.getText().toString().trim();

        if (playlistName == null || playlistName.length() <= 0) {
            getBaseActivity().showToast(getString(R.string.playlist_name_empty));
        } else {

            KeyboardUtils.hideKeyboard(getActivity());

            getBaseActivity().showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getBaseActivity().hideLoading();
                }
            });

            // The create request sends the name and the album id together as form options.
            Map<String, String> options = new HashMap<>();
            options.put("name", playlistName);
            options.put("album_id", String.valueOf(album.id));

            ApiService apiService = RetrofitClient.createService(ApiService.class);
            Call<BaseResponse> call = apiService.postOfflineSync("playlist/create", options);

            call.enqueue(new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    Log.d(TAG, "creatNewPlaylist=>onResponse=>response.code" + response.code());
                    // The loading dialog is hidden as soon as a response arrives, before the body
                    // is inspected; the later hideLoading calls repeat it on each path.
                    if (getBaseActivity() != null) {
                        getBaseActivity().hideLoading();
                    }
                    if (getContext() != null) {
                        BaseResponse addPlayListRespo = response.body();
                        Log.d(TAG, "creatNewPlaylist=>onResponse=>" + addPlayListRespo);
                        // Success needs both an HTTP 2xx and SUCCESS_CODE. It then shows a toast
                        // and sends the local broadcast "action_playlist_change" so playlist
                        // screens can refresh. Otherwise the server's error message is shown. The
                        // popup stays open in both cases.
                        if (response.isSuccessful()) {
                            Log.d(TAG, "creatNewPlaylist=>response.isSuccessful()=>" + response.isSuccessful());
                            boolean success = addPlayListRespo.getErrorCode() == ApiConstants.SUCCESS_CODE;
                            String error_msg = addPlayListRespo.getErrorMsg();
                            if (success) {
                                getBaseActivity().showToast(getString(R.string.create_and_add_album_to_playlist_success));
                                Intent intent = new Intent("action_playlist_change");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            } else {
                                getBaseActivity().hideLoading();
                                getBaseActivity().showToast(error_msg);
                            }
                        }
                        getBaseActivity().hideLoading();
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    // Network or conversion failures show a generic server error and hide the
                    // loading dialog while the activity is still available.
                    Log.d(TAG, "creatNewPlaylist=>onFailure=>" + t.getMessage());
                    if (getBaseActivity() != null) {
                        getBaseActivity().showToast(getString(R.string.connect_server_error));
                        getBaseActivity().hideLoading();
                    }
                }
            });
        }
    }

    /**
     * Called by PlaylistAdapter once an add request gets a response, whatever its outcome, and
     * closes the popup.
     */
    @Override
    public void onAddCompleted() {
        dismissPopup();
    }
}
