/*
 * Models an album or playlist read from JSON and also holds local state for offline lists,
 * downloads and paging. For a recycler view type, given as a string resource id, it picks a view
 * holder and a layout from two separate switches. Its popup and detail methods put the album
 * itself in a Bundle under "album_data" and pass it to fragments pushed on the activity. When the
 * title is still null, as after Album(int id), the detail methods first fetch the album from the
 * "album/view" endpoint with Retrofit and then show the loaded copy through showDetailNew.
 */
package vn.com.mimenix.nhac.vn.model.album;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.album.AlbumDetailFragment;
import vn.com.mimenix.nhac.vn.album.UserPlaylistFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.playlistdialog.AddAlbumToPlaylistPopup;
import vn.com.mimenix.nhac.vn.playlistdialog.AlbumOptionsDialog;
import vn.com.mimenix.nhac.vn.popupnew.AlbumMenuPopup;
import vn.com.mimenix.nhac.vn.popupnew.AlbumOptionPopup;
import vn.com.mimenix.nhac.vn.popupnew.playlist.AddToPlaylistPopup;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumPositionViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumTopicViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumCommentViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumViewHolder2;
import vn.com.mimenix.nhac.vn.viewHolder.BaseAlbumViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumSongsViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.EmptyViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.OfflineAlbumViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumListViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class Album extends RecyclerItem implements Serializable {
    public static final String TAG = Album.class.getName();
    @Expose
    public int id;
    @Expose
    @SerializedName("artist_title")
    public String artistName;
    @Expose
    @SerializedName("image_url")
    public String coverUrl;
    @Expose
    @SerializedName("artist_id")
    public int artistId;
    @Expose
    @SerializedName("song_count")
    public int songCount;
    @Expose
    public boolean favourite;

    @Expose
    @SerializedName("is_playlist_favourite")
    public boolean isPlaylistFavourite;

    @Expose
    @SerializedName("genre_id")
    public int genreId;
    @Expose
    @SerializedName("genre_name")
    public String genreName;
    @Expose
    @SerializedName("share_message")
    public String shareMessage;
    @SerializedName("compare")
    public int compare;

    public ArrayList<Song> listSongOffline;
    public ArrayList<RecyclerItem> listSongDownload;

    public ArrayList<RecyclerItem> listSongFull;

    @SerializedName("_type")
    public String type;
    public int can_download;
    public int type_album;
    public int playQualityLow;
    public int can_listen;
    public boolean isOffline = false;
    public boolean isInDevice = false;
    public boolean isOfflineFragment;
    public int price;

    @SerializedName("active_message")
    public String activeMessage;

    public int lasIndexPage = 0;

    public boolean isDownloadAll = false;
    public boolean isDownloading = false;
    public boolean isCheckAccountDownload = false;
    public boolean isClickBuyAlbum = false;
    public String typePlay;

    public Album() {
    }

    public Album(int id) {
        this.id = id;
    }

    /**
     * Builds an album that wraps an existing song list by reference, with id 0 and every other
     * field at its default.
     */
    public Album(ArrayList<RecyclerItem> listSong) {
        this.listSongFull = listSong;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<Album> viewHolder;
        switch (viewType) {
            case R.string.type_comment_album:
                viewHolder = new AlbumCommentViewHolder(parent);
                break;
            case R.string.type_song_load_more:
                viewHolder = new AlbumSongsViewHolder(parent);
                break;
            case R.string.type_topic_child:
                viewHolder = new AlbumTopicViewHolder(parent);
                break;

            case R.string.item_album_char:
                viewHolder = new AlbumPositionViewHolder(parent);
                break;
            case R.string.item_album_detail_header:
                viewHolder = new AlbumViewHolder(parent);
                break;
            case R.string.item_album_normal_horizon:
            case R.string.item_album_normal_horizon_no_divider:
            case R.string.item_album_normal_horizon_no_divider_artist:
            case R.string.item_album_normal_horizon_save:
            case R.string.item_album_normal_horizon_no_setting:
                viewHolder = new AlbumViewHolder2(parent);
                break;
            case R.string.type_none_album:
                viewHolder = new EmptyViewHolder(parent);
                break;
            case R.string.type_album_home_horizontal:
                viewHolder = new AlbumListViewHolder(parent);
                break;
            case R.string.item_album_offline:
            case R.string.item_album_offline_in_device:
                viewHolder = new OfflineAlbumViewHolder(parent);
                break;
            default:
                viewHolder = new BaseAlbumViewHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int layout;
        switch (viewType) {
            // type_album_home_horizontal uses iteam_album_home, which is a different resource from
            // the item_album_home used for type_album_home below.
            case R.string.type_album_home_horizontal:
                layout = R.layout.iteam_album_home;
                break;
            case R.string.item_album_normal_horizon:
            case R.string.item_album_normal_horizon_no_divider:
            case R.string.item_album_normal_horizon_no_divider_artist:
            case R.string.item_album_normal_horizon_save:
            case R.string.item_album_normal_horizon_no_setting:
            case R.string.item_album_offline:
            case R.string.item_album_offline_in_device:
                layout = R.layout.item_album_horizon;
                break;

            case R.string.type_song_load_more:
                layout = R.layout.item_song_loadmore;
                break;
            case R.string.type_topic_child:
                layout = R.layout.item_topic_child;
                break;
            case R.string.item_album_detail_header:
                layout = R.layout.album_detail_header;
                break;
            case R.string.item_album_char:
                layout = R.layout.item_album_char;
                break;
            case R.string.type_comment_album:
                layout = R.layout.item_comment_album;
                break;
            case R.string.type_none_album:
                layout = R.layout.layout_none_view;
                break;
            case R.string.type_album_home:
                layout = R.layout.item_album_home;
                break;
            default:
                layout = R.layout.list_item_album_vertical;
                break;
        }
        return layout;
    }



    /**
     * Opens AlbumOptionPopup with this album under "album_data". Every field of Album, including
     * the song lists, is serialized with it, so those fields must hold Serializable values.
     */
    public void showPopupOption(MainActivity input) {
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("album_data", this);
        input.pushFragment(new AlbumOptionPopup(), mBundle);
    }

    /**
     * Chooses the popup by isOffline. Offline albums get AlbumOptionsDialog with only the album,
     * and online ones get AlbumMenuPopup plus show_edit_delete under "show_edit_delete_playlist",
     * so that flag has no effect for offline albums.
     */
    public void showPopupOptionPlaylist(MainActivity input, boolean show_edit_delete) {
        if (isOffline) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("album_data", this);
            input.pushFragment(new AlbumOptionsDialog(), mBundle);
        } else {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("album_data", this);
            mBundle.putBoolean("show_edit_delete_playlist", show_edit_delete);
            input.pushFragment(new AlbumMenuPopup(), mBundle);
        }
    }

    /**
     * Requires a logged-in user; otherwise it starts login with a null argument and shows no
     * popup. showPopupAddToPlaylist makes the same check but opens AddToPlaylistPopup.
     */
    public void showPopupAddToPlaylistOffline(MainActivity input) {
        if (NhacApplication.isLoggedIn()) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("album_data", this);
            input.pushFragment(new AddAlbumToPlaylistPopup(), mBundle);
        } else {
            input.login(null);
        }
    }

    @Override
    public void showDetailNew(NhacActivityBase activityBase) {
        // A null title marks an album that carries little more than its id, so the full record is
        // fetched first. Otherwise the detail fragment opens at once, with this album and
        // isOfflineFragment under "bundle status offline".
        if (this.title == null) {
            Log.d("Album", "title null");
            loadAndShowDetail(activityBase);
        } else {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("album_data", this);
            mBundle.putBoolean("bundle status offline", this.isOfflineFragment);
            activityBase.showFragment(createDetailFragment(), mBundle);
            Log.d("Album", "title ! = null");
        }
    }

    /**
     * Hook that lets a subclass open a different detail screen from showDetailNew; it is called
     * only in the branch where the title is already set.
     */
    protected Fragment createDetailFragment() {
        return new AlbumDetailFragment();
    }

    public void showPopupAddToPlaylist(MainActivity input) {
        if (NhacApplication.isLoggedIn()) {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("album_data", this);
            input.pushFragment(new AddToPlaylistPopup(), mBundle);
        } else {
            input.login(null);
        }
    }
    /**
     * Uses the same null-title check as showDetailNew, but an album that already has a title opens
     * UserPlaylistFragment. A fetched album is shown through showDetailNew, so after loading, the
     * screen from createDetailFragment opens instead of UserPlaylistFragment.
     */
    public void showUserPlayListDetail(NhacActivityBase activityBase) {
        if (this.title == null) {
            Log.d("Album", "title null");
            loadAndShowDetail(activityBase);
        } else {
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("album_data", this);
            activityBase.showFragment(new UserPlaylistFragment(), mBundle);
            Log.d("Album", "title ! = null");
        }
    }

    /**
     * Requests "album/view" with the album id as its only parameter and shows a cancellable
     * loading dialog. On a successful reply it shows the returned Album through showDetailNew, and
     * this object itself is not updated.
     */
    private void loadAndShowDetail(final NhacActivityBase activityBase) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(this.id));
        ApiService api = RetrofitClient.createService(ApiService.class);

        Call<AlbumJsonResonse> call = api.getAlbumJson("album/view", params);
        // Cancelling only dismisses the dialog; the enqueued call keeps running, and its callback
        // still acts on the activity unless the activity is finishing.
        activityBase.showLoading(activityBase.getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        call.enqueue(new Callback<AlbumJsonResonse>() {
            @Override
            public void onResponse(Call<AlbumJsonResonse> call, Response<AlbumJsonResonse> response) {
                Log.d(TAG, "getTotalComment=>onResponse=>response.code"+response.code());
                if(activityBase != null) {
                    activityBase.hideLoading();
                }
                // Stops here if the activity is finishing, so no fragment or toast appears on a
                // closing screen; the loading dialog was already hidden just above.
                if(activityBase == null || activityBase.isFinishing()) {
                    return;
                }
                AlbumJsonResonse result = response.body();
                Log.d(TAG, "getTotalComment=>onResponse=>"+result);
                // A non-2xx HTTP status skips both the detail and the toast and only hides the
                // dialog. For a 2xx reply, the body's error code must equal
                // ApiConstants.SUCCESS_CODE to open the detail; any other code shows the server's
                // error message.
                if(response.isSuccessful()){
                    Log.d(TAG, "getTotalComment=>response.isSuccessful()=>"+response.isSuccessful());
                    boolean success = result.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String message = result.getErrorMsg();
                    Album data = result.getData();
                    if(success) {
                        data.showDetailNew(activityBase);
                    }else {
                        activityBase.showToast(message);
                    }
                }
                activityBase.hideLoading();
            }

            @Override
            public void onFailure(Call<AlbumJsonResonse> call, Throwable t) {
                Log.d(TAG, "getTotalComment=>onFailure=>" + t.getMessage() );
                activityBase.hideLoading();
                activityBase.showToast(activityBase.getString(R.string.connect_server_error));
            }
        });
    }


}
