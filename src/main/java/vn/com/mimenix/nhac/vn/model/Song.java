/*
 * Models one song that Gson fills from the song API. A Song moves between screens either parcelled
 * or put in a Bundle as a Serializable under "song_data", and it picks its own list-row view
 * holder and layout from a view type. When shown, a song that has a title plays at once through
 * SongPlayerManager; one without a title first fetches "song/view" by id and shows the fetched
 * copy. Popup actions either open a fragment straight from local data or first fetch "song/view"
 * again. showPopupOption fetches only until cloneFromOther has set saveDetail.
 */
package vn.com.mimenix.nhac.vn.model;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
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
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.playlistdialog.AddSongToPlaylistPopup;
import vn.com.mimenix.nhac.vn.playlistdialog.SongPopupMenu;
import vn.com.mimenix.nhac.vn.popupnew.SongPopupFragment;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.viewHolder.SongNoOptionViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SongThumbViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SongNextIndicatorViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SongIndexViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SongOptionViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SongItemViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SongViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SongRankViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class Song extends RecyclerItem implements Parcelable, Serializable {

    public int albumArtistId;
    public String albumArtistName;

    public int inAlbumVip;
    public AlbumCheck albumCheck;

    public String dateDownload;
    public int idProfileDownload;

    public String albumDescripTion;
    public String lyric;
    @Expose
    public int id;
    @Expose
    public int duration;
    @Expose
    @SerializedName("artist_id")
    public int artistId;
    @Expose
    @SerializedName("artist_title")
    public String artistName;
    @Expose
    @SerializedName("category_name")
    public String categoryName;
    @Expose
    @SerializedName("image_url")
    public String artistImageUrl;
    @Expose
    @SerializedName("image_url_large")
    public String artistImageUrlLarge;
    @Expose
    @SerializedName("view_count")
    public int viewCount;
    @Expose
    @SerializedName("share_message")
    public String shareMessage;
    public int albumCount;
    @Expose
    @SerializedName("favourite")
    public boolean favourite;
    public String cached_file_path;

    private boolean isShowBeatView;

    public boolean isShowBeatView() {
        return isShowBeatView;
    }

    public void setShowBeatView(boolean showBeatView) {
        isShowBeatView = showBeatView;
    }

    /**
     * Returns the large image URL, not artistImageUrl, so callers of this getter never see the
     * small-image field.
     */
    public String getArtistImageUrl() {
        return artistImageUrlLarge;
    }

    @SerializedName("active_message")
    public String activeMessage;
    @SerializedName("album_id")
    public int albumId;
    @SerializedName("album_name")
    public String albumName;
    @SerializedName("profiles")
    public ArrayList<SongProfile> listProfile;
    /**
     * Not static or final, so each Song carries its own copy and Java serialization includes it;
     * downloadStatus starts as "non", not this value.
     */
    public String DOWNLOADED_STATUS = "downloaded";
    public boolean isOffline;



    public boolean isInDevice;

    public String downloadStatus = "non";

    @SerializedName("video_id")
    public int videoId = 0;


    @SerializedName("rank")
    public int rank;
    @Expose
    @SerializedName("released_time")
    public String releasedTime;
    /**
     * cloneFromOther sets this to true. While it is true, showPopupOption opens the popup from
     * this object instead of calling "song/view".
     */
    public boolean saveDetail = false;
    public long index;
    public int compare;
    public int loadFromAlbumId;
    public String loadFromAlbumTitle;


    public int songWhere;
    public String urlImageAlbum;
    @SerializedName("lyric_sub")
    public String lyricSub;

    public interface DownloadDelegate {
        void onDownloading();
    }

    public Song() {
    }


    /**
     * Copies the detail fields of a fetched song into this one and marks saveDetail so later
     * popups reuse them. Only the listed fields are copied: id, viewCount, categoryName,
     * releasedTime and the offline and download state keep this object's values. listProfile is
     * assigned by reference, so both songs then share one list.
     */
    public void cloneFromOther(Song other) {
        listProfile = other.listProfile;
        title = other.title;
        favourite = other.favourite;
        artistId = other.artistId;
        artistImageUrl = other.artistImageUrl;
        artistImageUrlLarge = other.artistImageUrlLarge;
        artistName = other.artistName;
        duration = other.duration;

        lyric = other.lyric;
        albumCount = other.albumCount;
        shareMessage = other.shareMessage;
        //state
        activeMessage = other.activeMessage;
        // misc
        albumId = other.albumId;
        albumName = other.albumName;

        saveDetail = true;

        videoId = other.videoId;
    }


    @Override
    public void showDetailNew(final NhacActivityBase activity) {
        // A null title is the test for "details not loaded yet", so only the id is needed to fetch
        // the rest.
        if (this.title == null) {    // fetch data
            loadSongDetailAndShow(activity);
        } else {                    // play song luon
            // Builds a one-item queue and starts at index 0, so this song is the only track handed
            // to the player.
            ArrayList<Song> arrayList = new ArrayList<>();
            arrayList.add(this);
            SongPlayerManager.play(arrayList, 0, activity);
        }
    }

    /**
     * Fetches the full song by id from "song/view" while a loading dialog is shown, then calls
     * showDetailNew on the returned copy; this object itself is left unchanged.
     */
    private void loadSongDetailAndShow(final NhacActivityBase activity) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("id", String.valueOf(this.id));
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<SongJson> call = apiService.getSongJson("song/view", parameters);
        // Cancelling only dismisses the dialog; the enqueued call keeps running, and its callback
        // still hides loading and may still play the song.
        activity.showLoading(activity.getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        call.enqueue(new Callback<SongJson>() {
            @Override
            public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                activity.hideLoading();
                // A non-2xx response just hides loading with no message, and a null body returns
                // silently.
                if (response.isSuccessful()) {
                    SongJson parsedJson = response.body();
                    if (parsedJson == null) {
                        return;
                    }
                    // An HTTP success is not enough: the envelope's error code must equal
                    // SUCCESS_CODE, otherwise the server's own error message is toasted.
                    boolean isStateOk = parsedJson.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    if (isStateOk) {
                        Song song = parsedJson.getData();
                        song.showDetailNew(activity);
                    } else {
                        activity.showToast(parsedJson.getErrorMsg());
                    }

                }
            }

            @Override
            public void onFailure(Call<SongJson> call, Throwable t) {
                activity.hideLoading();
                // Uses a fixed literal message here, where the other callbacks in this class read
                // R.string.connect_server_error.
                activity.showToast("Có lỗi khi kết nối tới server!");
            }
        });
    }


    public static final Parcelable.Creator<Song> CREATOR = new Parcelable.Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel aParcel) {
            return new Song(aParcel);
        }

        @Override
        public Song[] newArray(int aSize) {
            return new Song[aSize];
        }
    };

    /**
     * Reads 13 values in exactly the order writeToParcel writes them, with booleans stored as
     * ints: 1 reads back true and any other int reads back false. Fields that are not parcelled,
     * such as listProfile, lyric and albumId, come back null or 0, while downloadStatus and
     * videoId get their initializers "non" and 0.
     */
    public Song(Parcel aParcel) {
        this.id = aParcel.readInt();
        this.duration = aParcel.readInt();
        this.artistId = aParcel.readInt();
        this.artistName = aParcel.readString();
        this.categoryName = aParcel.readString();
        this.artistImageUrl = aParcel.readString();
        this.artistImageUrlLarge = aParcel.readString();
        this.viewCount = aParcel.readInt();
        this.shareMessage = aParcel.readString();
        this.albumCount = aParcel.readInt();
        this.favourite = (aParcel.readInt() == 1);
        this.isOffline = (aParcel.readInt() == 1);
        this.cached_file_path = aParcel.readString();
    }

    /**
     * viewType is a string-resource id used as a key for the row kind, and each case has to agree
     * with the layout chosen in getItemLayoutId. Any id not listed, including 0, falls to
     * SongViewHolder.
     */
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<Song> songBaseViewHolder;
        switch (viewType) {
            case R.string.item_song_chart:
                songBaseViewHolder = new SongRankViewHolder(parent);
                break;
            case R.string.item_song_current_play:
                songBaseViewHolder = new SongNoOptionViewHolder(parent);
                break;
            // Both image variants share one holder; nothing in this switch tells the divider and
            // no-divider types apart.
            case R.string.type_song_image:
            case R.string.type_song_image_no_divider:
                songBaseViewHolder = new SongNextIndicatorViewHolder(parent);
                break;
            case R.string.type_song_image_offline:
                songBaseViewHolder = new SongThumbViewHolder(parent);
                break;
            case R.string.type_song_in_album:
                songBaseViewHolder = new SongIndexViewHolder(parent);
                break;
            case R.string.type_song_in_playlist:
                songBaseViewHolder = new SongItemViewHolder(parent);
                break;
            case R.string.type_song_player:
                songBaseViewHolder = new SongOptionViewHolder(parent);
                break;
            default:
                songBaseViewHolder = new SongViewHolder(parent);
                break;
        }
        return songBaseViewHolder;
    }

    /**
     * Worked pairing: item_song_current_play has a holder case above but no case here, so
     * SongNoOptionViewHolder is inflated with list_item_song_nomal, and type_song_image_offline
     * pairs SongThumbViewHolder with item_song_image.
     */
    @Override
    public int getItemLayoutId(int viewType) {
        int layoutId;
        switch (viewType) {
            case R.string.item_song_chart:
                layoutId = R.layout.list_item_song_chart;
                break;
            case R.string.type_song_in_album:
                layoutId = R.layout.item_song_album;
                break;
            case R.string.type_song_in_playlist:
                layoutId = R.layout.item_song_in_playlist;
                break;
            case R.string.type_song_player:
                layoutId = R.layout.item_song_player;
                break;
            case R.string.type_song_image:
            case R.string.type_song_image_no_divider:
            case R.string.type_song_image_offline:
                layoutId = R.layout.item_song_image;
                break;
            default:
                layoutId = R.layout.list_item_song_nomal;
                break;
        }
        return layoutId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor value for value; a new field has to be
     * added at the same position in both, or every later read shifts.
     */
    @Override
    public void writeToParcel(Parcel aParcel, int aFlags) {
        aParcel.writeInt(this.id);
        aParcel.writeInt(this.duration);
        aParcel.writeInt(this.artistId);
        aParcel.writeString(this.artistName);
        aParcel.writeString(this.categoryName);
        aParcel.writeString(this.artistImageUrl);
        aParcel.writeString(this.artistImageUrlLarge);
        aParcel.writeInt(this.viewCount);
        aParcel.writeString(this.shareMessage);
        aParcel.writeInt(this.albumCount);
        aParcel.writeInt((this.favourite) ? 1 : 0);
        aParcel.writeInt((this.isOffline) ? 1 : 0);
        aParcel.writeString(this.cached_file_path);
    }


    /**
     * If details were saved earlier, opens SongPopupFragment at once with this song. Otherwise it
     * fetches "song/view", copies the result into this object and opens the popup with the fetched
     * song. A non-2xx response only hides loading.
     */
    public void showPopupOption(MainActivity activity) {
        if (saveDetail) {
            Bundle datas = new Bundle();
            datas.putSerializable("song_data", this);
            activity.pushFragment(new SongPopupFragment(), datas);
        } else {
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("id", String.valueOf(this.id));
            ApiService apiService = RetrofitClient.createService(ApiService.class);
            Call<SongJson> call = apiService.getSongJson("song/view", parameters);
            activity.showLoading(activity.getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
            call.enqueue(new Callback<SongJson>() {
                @Override
                public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                    activity.hideLoading();
                    if (response.isSuccessful()) {
                        SongJson parsedJson = response.body();
                        if (parsedJson == null) {
                            return;
                        }
                        boolean isStateOk = parsedJson.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (isStateOk) {
                            Song song = parsedJson.getData();
                            //saves data 
                            cloneFromOther(song);
                            Bundle datas = new Bundle();
                            datas.putSerializable("song_data", song);
                            activity.pushFragment(new SongPopupFragment(), datas);
                        } else {
                            activity.showToast(parsedJson.getErrorMsg());
                        }

                    }
                }

                @Override
                public void onFailure(Call<SongJson> call, Throwable t) {
                    activity.hideLoading();
                    activity.showToast(activity.getString(R.string.connect_server_error));
                }
            });
        }
    }


    /**
     * Never touches the network: it bundles this object as-is into SongPopupMenu from the
     * playlistdialog package, not SongPopupFragment.
     */
    public void showPopupSongOfflinOption(MainActivity activity) {
        Bundle datas = new Bundle();
        datas.putSerializable("song_data", this);
        activity.pushFragment(new SongPopupMenu(), datas);
    }

    /**
     * Always fetches "song/view", even when saveDetail is set, and never copies the result into
     * this object. Unlike the other two fetch paths, it also toasts on a non-2xx response.
     */
    public void showPopupSongPlayer(MainActivity activity) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("id", String.valueOf(this.id));
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        Call<SongJson> call = apiService.getSongJson("song/view", parameters);
        activity.showLoading(activity.getResources().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        call.enqueue(new Callback<SongJson>() {
            @Override
            public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                activity.hideLoading();
                if (response.isSuccessful()) {
                    SongJson parsedJson = response.body();
                    if (parsedJson == null) {
                        return;
                    }
                    boolean isStateOk = parsedJson.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    if (isStateOk) {
                        Song song = parsedJson.getData();
                        Bundle datas = new Bundle();
                        datas.putSerializable("song_data", song);
                        // The extra true flag under "is_song_player" is what sets this bundle
                        // apart from the one built by showPopupOption.
                        datas.putSerializable("is_song_player", true);
                        activity.pushFragment(new SongPopupFragment(), datas);
                    } else {
                        activity.showToast(parsedJson.getErrorMsg());
                    }
                } else {
                    activity.showToast(activity.getString(R.string.connect_server_error));
                }
            }

            @Override
            public void onFailure(Call<SongJson> call, Throwable t) {
                activity.hideLoading();
                activity.showToast(activity.getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * Logged-out users are sent to activity.login(null) and no popup opens. The popupnew class is
     * fully qualified because the import already names the playlistdialog class with the same
     * simple name.
     */
    public void showPopupAddToPlaylist(MainActivity activity) {
        boolean isLoggedIn = NhacApplication.isLoggedIn();
        if (isLoggedIn) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("song_data", this);
            activity.pushFragment(new vn.com.mimenix.nhac.vn.popupnew.AddSongToPlaylistPopup(), bundle);
        } else {
            activity.login(null);
        }
    }

    /**
     * Same login gate as showPopupAddToPlaylist, but opens the imported playlistdialog
     * AddSongToPlaylistPopup.
     */
    public void showPopupAddToPlaylistOffline(MainActivity activity) {
        boolean isLoggedIn = NhacApplication.isLoggedIn();
        if (isLoggedIn) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("song_data", this);
            activity.pushFragment(new AddSongToPlaylistPopup(), bundle);
        } else {
            activity.login(null);
        }
    }
}
