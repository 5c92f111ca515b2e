/*
 * Describes an artist, both as a JSON-parsed model and as a recycler list item, and opens the
 * artist detail screen. The view type picks a matching view holder and layout through two switches
 * that must stay paired. showDetailNew opens ArtistDetailFragment with this object straight away
 * when a title is present. When the title is null, it first fetches the full artist from the
 * "artist/view" endpoint by id and then calls showDetailNew on the fetched object. Gson fills the
 * fields through their @SerializedName keys; fields without one are matched by their own names.
 */
package vn.com.mimenix.nhac.vn.model;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.artist.ArtistDetailFragment;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistCommentViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistFollowViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistHintViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistInfoViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistItemViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistTitleViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.ArtistViewHolder2;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;

public class Artist extends RecyclerItem implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized Artist objects readable after compatible changes
     * to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The JSON key is "is_favourite", while the field name uses a different spelling; renaming the
     * field does not affect parsing.
     */
    @SerializedName("is_favourite")
    public boolean isFavorite;
    @SerializedName("follow")
    public boolean isFollow;

    @Expose
    @SerializedName("cover")
    public String cover;

    @Expose
    @SerializedName("image_url")
    public String imageUrl;

    @Expose
    @SerializedName("video_count")
    public int videoCount;

    @Expose
    @SerializedName("album_count")
    public int albumCount;

    @SerializedName("number_follow")
    public int numberFollow;

    @Expose
    @SerializedName("song_count")
    public int songCount;

    @Expose
    @SerializedName("fan_count")
    public int fanCount;

    @Expose
    @SerializedName("full_description")
    public String fullDescription;

    @Expose
    @SerializedName("share_message")
    public String shareMessage;

    /**
     * This field has no annotation, so Gson matches it by the name isOffline; it starts false when
     * the key is absent.
     */
    public boolean isOffline = false;

    @Expose
    public int id;

    public Artist() {

    }

    /**
     * Only id is set here and title stays null, so showDetailNew on such an object takes the
     * server-fetch path.
     */
    public Artist(int id) {
        this.id = id;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        BaseViewHolder<Artist> viewHolder;
        // Each of the seven listed R.string types gets its own holder, for example
        // type_artist_info_header gives ArtistFollowViewHolder. Any other type falls back to
        // ArtistViewHolder2.
        switch (type) {
            case R.string.type_artist_favorite_account:
                viewHolder = new ArtistViewHolder(parent);
                break;
            case R.string.type_artist_info_header:
                viewHolder = new ArtistFollowViewHolder(parent);
                break;
            case R.string.type_artist_info:
                viewHolder = new ArtistInfoViewHolder(parent);
                break;
            case R.string.type_artist_search:
                viewHolder = new ArtistTitleViewHolder(parent);
                break;
            case R.string.type_comment_artist:
                viewHolder = new ArtistCommentViewHolder(parent);
                break;
            case R.string.type_artist_favorite:
                viewHolder = new ArtistItemViewHolder(parent);
                break;
            case R.string.type_artist_favorite_header:
                viewHolder = new ArtistHintViewHolder(parent);
                break;
            default:
                viewHolder = new ArtistViewHolder2(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemLayoutId(int type) {
        int layoutId;
        // Pairs with the holder switch case for case: type_artist_info_header gives
        // iteam_header_artist_detail, and the default gives singer_item to go with
        // ArtistViewHolder2.
        switch (type) {
            case R.string.type_artist_favorite_account:
                layoutId = R.layout.item_artist_favorite_account;
                break;
            case R.string.type_artist_info_header:
                layoutId = R.layout.iteam_header_artist_detail;
                break;
            case R.string.type_artist_info:
                layoutId = R.layout.item_artist_info;
                break;
            case R.string.type_artist_search:
                layoutId = R.layout.item_artist_search;
                break;
            case R.string.type_comment_artist:
                layoutId = R.layout.item_artist_comment;
                break;
            case R.string.type_artist_favorite:
                layoutId = R.layout.item_artist_favorite;
                break;
            case R.string.type_artist_favorite_header:
                layoutId = R.layout.item_artist_favorite_header;
                break;
            default:
                layoutId = R.layout.singer_item;
                break;
        }
        return layoutId;
    }

    @Override
    public void showDetailNew(final NhacActivityBase activity) {
        // Khi chưa có title thì tải thông tin nghệ sĩ từ server rồi mới hiển thị
        if (title == null) {
            loadAndShowDetail(activity);
        } else {
            Bundle bundle = new Bundle();
            // The whole object goes in as a Serializable argument. Every field reachable from it
            // must be Serializable or transient, or putSerializable cannot write the bundle.
            bundle.putSerializable("artist data", this);
            activity.showFragment(new ArtistDetailFragment(), bundle);
        }
    }

    private void loadAndShowDetail(final NhacActivityBase activity) {
        // The only request parameter is the artist id as a string, for example id 42 becomes
        // {"id": "42"}.
        Map<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(id));
        Call<ArtistJson> call = RetrofitClient.createService(ApiService.class).getArtistJson("artist/view", param);
        // Cancelling the loading dialog only dismisses it. The enqueued call keeps running, and
        // its callback can still open the detail screen.
        activity.showLoading(activity.getString(R.string.loading_data), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        call.enqueue(new Callback<ArtistJson>() {
            @Override
            public void onResponse(Call<ArtistJson> call, Response<ArtistJson> response) {
                // The loading dialog is hidden before the response is checked, so it closes
                // whatever the outcome.
                activity.hideLoading();
                // A non-2xx status or a null body ends here with no message to the user.
                if (response.isSuccessful()) {
                    ArtistJson artistJson = response.body();
                    if (artistJson != null) {
                        if (artistJson.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                            // The detail is shown for the freshly parsed artist, not for this
                            // object, so any state set locally on this instance, such as
                            // isOffline, is not carried over.
                            artistJson.getData().showDetailNew(activity);
                        } else {
                            activity.showToast(artistJson.getErrorMsg());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ArtistJson> call, Throwable t) {
                // Covers network errors and bodies that fail to parse, and shows a fixed
                // connection-error toast.
                activity.hideLoading();
                activity.showToast("Có lỗi khi kết nối tới server!");
            }
        });
    }
}
