package vn.com.mimenix.nhac.vn.popupnew;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.playlist.PlaylistActionListener;
import vn.com.mimenix.nhac.vn.popupnew.playlist.PlaylistAdapter;
import vn.com.mimenix.nhac.vn.popupnew.playlist.PlaylistResponse;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.ProgressUtils;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

/**
 * Popup listing the user's playlists under a header for the song in the "song_data" argument. It
 * can also create a new playlist that starts with that song. The header layout comes from
 * autoLoginVegaId and the list from loadPlaylists.
 */
public class AddSongToPlaylistPopup extends BaseBlurPopup
implements PlaylistActionListener{

    public static final String TAG = AddSongToPlaylistPopup.class.getName();

    private Song song;

    public TextView  subtitle;
    public TextView title;
    public AutoResizeImageView thumbnail;
    private boolean isSongPlayer = false;

    public ImageView closeButton;
    public ImageView clearButton;
    public ImageView okButton;
    public EditText playlistNameInput;
    public RelativeLayout createPlaylistLayout;
    public RelativeLayout editPlaylistLayout;

    @Override
    protected void initViews() {
        // super.initView inflates the header and runs initHeader, which sets song, before
        // loadPlaylists hands song to the adapter. Until the reply arrives the list holds the null
        // adapter from createAdapter.
        super.initViews();
        loadPlaylists();

    }

    private void loadPlaylists() {
        // "is_song_player" picks which option popup the back button reopens; it is false when the
        // argument is absent.
        isSongPlayer = getArguments().getBoolean("is_song_player",false);
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                }
            }
        });



        ApiService apiServiceApi = RetrofitClient.createService(ApiService.class);
        Call<PlaylistResponse> call0 = apiServiceApi.getPopupNew("playlist/list");
        call0.enqueue(new Callback<PlaylistResponse>() {
            @Override
            public void onResponse(Call<PlaylistResponse> call, Response<PlaylistResponse> response) {
                // The popup may be detached before the reply arrives; getContext() is then null
                // and the MainActivity casts below would fail.
                if (getContext() == null) return;
                if (response.isSuccessful()) {

                    PlaylistResponse playlistResponse = response.body();

                    boolean isSuccess = playlistResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    ArrayList<Playlist> playlistList = playlistResponse.getPlaylists();
                    for(int i = 0 ; playlistList != null && i < playlistList.size() ; i++){
                        Log.d(TAG,"title=> "+playlistList.get(i).coverUrl);
                    }

                    // The adapter is set only for a success code with a non-empty list. Otherwise
                    // the list stays empty and no message is shown, but loading is still hidden
                    // below.
                    if (isSuccess && playlistList != null && playlistList.size() > 0) {
                        PlaylistAdapter adapter = new PlaylistAdapter(getContext(), playlistList);
                        recyclerView.setAdapter(adapter);
                        // The adapter gets the song to add and this popup as its
                        // PlaylistActionListener; onAddCompleted closes the popup.
                        adapter.setItem(song);
                        adapter.setListener(AddSongToPlaylistPopup.this);
                    }

                }
                ((MainActivity) getContext()).hideLoading();
            }

            @Override
            public void onFailure(Call<PlaylistResponse> call, Throwable t) {
                // Failures are reported only while the network counts as available.
                if (NetworkStatusReceiver.isConnected()) {
                    if (getContext() != null) {
                        ((MainActivity) getContext()).hideLoading();
                        ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                    }
                }
            }
        });

    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    protected int autoLoginVegaId() {
        return R.layout.popup_add_song_to_playlist_header;
    }

    @Override
    protected void initHeader() {
        // "song_data" must be present: title, artist and image below use song without a null
        // check.
        song = (Song) getArguments().getSerializable("song_data");

        createPlaylistLayout = (RelativeLayout) rootView.findViewById(R.id.layout_creat_playlist);
        editPlaylistLayout = (RelativeLayout) rootView.findViewById(R.id.layout_edittext_playlist);
        subtitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
        title = (TextView) rootView.findViewById(R.id.tv_title);
        thumbnail = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        clearButton = (ImageView) rootView.findViewById(R.id.iv_clear);
        okButton = (ImageView) rootView.findViewById(R.id.iv_ok);
        playlistNameInput = (EditText) rootView.findViewById(R.id.edt_playlist);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistNameInput.setText("");
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlaylist();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        RelativeLayout buttonBack = (RelativeLayout) rootView.findViewById(R.id.layout_back);


        // Tapping the create row swaps it for the name input; nothing here swaps it back.
        createPlaylistLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPlaylistLayout.setVisibility(View.GONE);
                editPlaylistLayout.setVisibility(View.VISIBLE);

            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reopens the song's player popup or its general option popup, depending on
                // "is_song_player".
                if (isSongPlayer == true){
                    song.showPopupSongPlayer((MainActivity) getContext());
                }else {
                    song.showPopupOption((MainActivity) getContext());
                }
            }
        });


        title.setText(song.title);
        subtitle.setText(song.artistName);
        title.setTextColor(getBaseActivity().getResources().getColor(R.color.text_title_item));
        subtitle.setTextColor(getBaseActivity().getResources().getColor(R.color.sub_title_item));
        ImageLoader.load(this, song.getArtistImageUrl(), R.drawable.avatar_default, thumbnail);


    }

    @Override
    public void onAddCompleted() {
        dismissPopup();
    }

    /**
     * Posts "playlist/create" with the trimmed name and the song id, so the new playlist starts
     * with this song. On success it broadcasts "action_playlist_change", closes the popup and logs
     * an analytics event.
     */
    public void createPlaylist() {
        getBaseActivity().showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getBaseActivity() != null)
                    getBaseActivity().hideLoading();
            }
        });

        String newPlaylistName = playlistNameInput.getText().toString().trim();
        // trim() never returns null, so only the length test can be true here.
        if (newPlaylistName == null || newPlaylistName.length() <= 0) {
            getBaseActivity().showToast(getString(R.string.playlist_name_empty));
            // No playlist is created without a name.
            getBaseActivity().hideLoading();
            return;
        } else {
            getBaseActivity().showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (getBaseActivity() != null)
                        getBaseActivity().hideLoading();
                }
            });
            ProgressUtils.show(getActivity());


        }
        Map<String, String> params = new HashMap<>();
        params.put("name", newPlaylistName);
        // The id is sent as its decimal string, e.g. 1234 becomes "1234".
        params.put("song_id", String.valueOf(song.id));
        ApiService call = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> call2 = call.postOfflineSync("playlist/create", params);
        call2.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG, "creatNewPlaylist=>onResponse=>response.code" + response.code());
                if (getContext() == null) return;
                BaseResponse baseResponse = response.body();
                Log.d(TAG, "creatNewPlaylist=>onResponse=>" + baseResponse);
                if (response.isSuccessful()) {
                    Log.d(TAG, "creatNewPlaylist=>response.isSuccessful()=>" + response.isSuccessful());
                    // A successful HTTP response is assumed to carry a body.
                    boolean isSuccess = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String msg = baseResponse.getErrorMsg();
                    if (isSuccess) {
                        getBaseActivity().showToast(getString(R.string.create_and_add_song_to_playlist_success));
                        // Sent through LocalBroadcastManager, so only receivers registered there
                        // for "action_playlist_change" get it.
                        Intent intent = new Intent("action_playlist_change");
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                        dismissPopup();
                        // With login name "an" and last login id 7 the label is "25 - NewPL - an -
                        // 7".
                        String label = "25 - NewPL - " + LoginStorage.getLoginName(getActivity()) + " - " + LoginStorage.getLastLoginId(getActivity());
                        AnalyticsTracker.getInstance(getContext())
                                .logEvent(
                                        getContext().getString(R.string.personal_category),
                                        getContext().getString(R.string.personal_action_new_playlist_click),
                                        label
                                );
                        Log.d(TAG, "label=>" + label);
                    } else {
                        getBaseActivity().hideLoading();
                        getBaseActivity().showToast(msg);
                    }
                }
                // Loading is hidden on every response, including non-2xx codes where nothing else
                // happens.
                getBaseActivity().hideLoading();
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "creatNewPlaylist=>onFailure=>" + t.getMessage());
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                    getBaseActivity().showToast(getString(R.string.connect_server_error));
                }
            }
        });
    }

}
