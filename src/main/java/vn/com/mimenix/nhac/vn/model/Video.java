/*
 * Holds one video as parsed from server JSON through its Gson-mapped fields, and turns it into a
 * recycler row: for a view type, which is a string resource id, one method picks the view holder
 * and a paired method picks the layout. It also carries local playback and storage state that this
 * class never fills from JSON, such as chosen profiles, the cached file path and status flags. It
 * opens the options popup or the player by handing itself to MainActivity. The thumbnail getter
 * and setter both follow NhacApplication.useSmallImage, so they only agree while that flag stays
 * the same.
 */
package vn.com.mimenix.nhac.vn.model;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.popupnew.VideoMenuPopup;
import vn.com.mimenix.nhac.vn.viewHolder.VideoPositionHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VideoCommentHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VideoShareHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VideoHotViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VideoDetailViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VideoItemViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VideoDividerViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;

public class Video extends RecyclerItem implements Serializable {
    /**
     * Fixed serialization version id; changing it makes Video data serialized with the old id
     * unreadable by this class.
     */
    private static final long serialVersionUID = 1L;
    @Expose
    public String link;
    @Expose
    public int id;
    @Expose
    @SerializedName("artist_title")
    public String artistName;
    @Expose
    @SerializedName("image_url_large")
    protected String imageUrlLarge;
    @Expose
    @SerializedName("image_url")
    protected String imageUrl;
    @Expose
    @SerializedName("artist_id")
    public int artistId;
    @Expose
    @SerializedName("view_count")
    public int viewCount;
    @Expose
    @SerializedName("favourite")
    public Boolean favourite;
    @Expose
    @SerializedName("share_message")
    public String shareMessage;
    @Expose
    @SerializedName("duration")
    public long duration;
    @SerializedName("compare")
    public int compare;
    /**
     * None of the three profile fields is assigned in this class except through cloneFromOther,
     * which copies only profiles.
     */
    public ArrayList<VideoProfile> profiles;
    public VideoProfile profileLast;


    public VideoProfile profilePlaying;

    public String DOWNLOADING_STATUS = "downloading";
    public String DOWNLOADED_STATUS = "downloaded";
    public String cached_file_path;
    public boolean isOffline = false;
    public boolean isIndevice = false;
    public boolean isCheckAccountToDownload = false;
    public String active_message;

    public interface DownloadDelegate {
        void onDownloading();
    }


    public Video() {

    }

    public Video(int id) {
        this.id = id;
    }

    /**
     * Reports offline from cached_file_path alone, not from the isOffline field: a null or empty
     * path gives false, and any other text gives true.
     */
    public boolean isOffline() {
        return !TextUtils.isEmpty(cached_file_path);
    }

    /**
     * Copies the listed fields from source into this object; profiles is assigned by reference, so
     * both videos then share one list. Fields not assigned here, such as compare, profileLast,
     * profilePlaying, the status flags and active_message, keep this object's own values.
     */
    public void cloneFromOther(Video source) {
        this.id = source.id;
        this.title = source.title;
        this.description = source.description;
        this.duration = source.duration;
        this.artistId = source.artistId;
        this.artistName = source.artistName;
        this.imageUrl = source.imageUrl;
        this.imageUrlLarge = source.imageUrlLarge;
        this.link = source.link;
        this.viewCount = source.viewCount;
        this.shareMessage = source.shareMessage;
        this.favourite = source.favourite;
        this.profiles = source.profiles;
        this.cached_file_path = source.cached_file_path;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<Video> viewHolder;
        switch (viewType) {
            case R.string.type_video_horizontal:
                viewHolder = new VideoShareHolder(parent);
                break;
            case R.string.type_video_chart:
                viewHolder = new VideoPositionHolder(parent);
                break;
            case R.string.type_video_with_artist:
                viewHolder = new VideoDividerViewHolder(parent);
                break;
            case R.string.item_video_info_detail:
                viewHolder = new VideoDetailViewHolder(parent);
                break;
            case R.string.type_video_offline:
            case R.string.type_video_offline_in_device:
                viewHolder = new VideoItemViewHolder(parent);
                break;
            case R.string.type_comment_video:
                viewHolder = new VideoCommentHolder(parent);
                break;
            default:
                viewHolder = new VideoHotViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        int layout;
        switch (viewType) {
            case R.string.type_video_horizontal:
                layout = R.layout.video_horizontal;
                break;
            case R.string.type_video_chart:
                layout = R.layout.video_item_chart;
                break;
            case R.string.type_video_with_artist:
                layout = R.layout.video_item_detail;
                break;
            case R.string.item_video_info_detail:
                layout = R.layout.item_video_detail_info;
                break;
            case R.string.type_video_offline:
            case R.string.type_video_offline_in_device:
                layout = R.layout.video_item_offline;
                break;
            case R.string.type_comment_video:
                layout = R.layout.item_comment_video;
                break;
            default:
                layout = R.layout.video_item;
                break;
        }
        return layout;
    }

    public void showPopupVideoOption(MainActivity input) {
        Bundle mBundle = new Bundle();
        // The whole object goes into the Bundle under "video_data", so every non-transient field
        // must hold Serializable values, or serializing the Bundle fails.
        mBundle.putSerializable("video_data", this);
        input.pushFragment(new VideoMenuPopup(), mBundle);
    }

    @Override
    public String getThumb() {
        // Reads the field chosen by the current flag. If setThumb stored a url while the flag was
        // false, it sits in imageUrlLarge, so after the flag turns true this returns imageUrl
        // instead.
        return NhacApplication.useSmallImage ? imageUrl : imageUrlLarge;
    }

    // The application flag decides which of the two image fields receives the url
    public void setThumb(String url) {
        if (NhacApplication.useSmallImage) {
            this.imageUrl = url;
        } else {
            this.imageUrlLarge = url;
        }
    }


    /**
     * Casts to MainActivity, so calling this with any other NhacActivityBase throws
     * ClassCastException.
     */
    @Override
    public void showDetailNew(NhacActivityBase activityBase) {
        ((MainActivity)activityBase).showVideoPlayer(this);
    }

}
