/*
 * One selectable profile of a video as parsed from JSON, carrying its type, its default and
 * download flags, and a streaming object with the url. It supplies its own recycler row: every
 * view type uses the item_profile_video layout, while the holder class depends on the type.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.VideoProfileViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VideoProfileItemViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class VideoProfile extends RecyclerItem implements Serializable {
    public String id;
    public String name;
    @SerializedName("type")
    public int type;
    public VideoStreamingObject streamingObject;
    @SerializedName("default")
    public boolean isDefault = false;
    @SerializedName("is_download")
    public boolean isDownload;

    @Override
    public int getItemLayoutId(int viewType) {
        int layout;
        switch (viewType) {
            default:
                layout = R.layout.item_profile_video;
                break;
        }
        return layout;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        BaseViewHolder<VideoProfile> viewHolder;
        switch (viewType) {
            case R.string.type_profile_download:
                viewHolder = new VideoProfileViewHolder(parent);
                break;
            case R.string.type_profile_player:
                viewHolder = new VideoProfileItemViewHolder(parent);
                break;
            default:
                viewHolder = new VideoProfileItemViewHolder(parent);
                break;
        }
        return viewHolder;
    }
}
