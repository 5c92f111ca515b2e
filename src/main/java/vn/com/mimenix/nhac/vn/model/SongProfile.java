/*
 * Describes one playable profile of a song, with flags Gson reads from is_vip, is_low, default and
 * is_download, plus an optional streaming object. Song keeps a list of these, so each must be
 * Serializable for a Song to go into a Bundle. Every view type renders with SongProfileViewHolder
 * in item_profile_video.
 */
package vn.com.mimenix.nhac.vn.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.SongProfileViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

/**
 * profile for song: is vip, streaming...
 */
public class SongProfile extends RecyclerItem implements Parcelable, Serializable {
    public String id;
    public String name;
    @SerializedName("is_vip")
    public boolean isVip = false;

    @SerializedName("is_low")
    public boolean isLow = false;

    @SerializedName("default")
    public boolean isDefault;

    @SerializedName("is_download")
    public boolean isDownload;

    public SongStreamingObject streamingObject;

    public static final Parcelable.Creator<SongProfile> CREATOR = new Parcelable.Creator<SongProfile>() {
        @Override
        public SongProfile createFromParcel(Parcel aParcel) {
            return new SongProfile(aParcel);
        }

        @Override
        public SongProfile[] newArray(int aSize) {
            return new SongProfile[aSize];
        }
    };


    /**
     * A Parcel round trip carries only id and then name, in the order writeToParcel writes them.
     * isVip and isLow come back false from their initializers, isDefault and isDownload come back
     * false, and streamingObject comes back null.
     */
    protected SongProfile(Parcel aParcel) {
        this.id = aParcel.readString();
        this.name = aParcel.readString();
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new SongProfileViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_profile_video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel aParcel, int aI) {
        aParcel.writeString(this.id);
        aParcel.writeString(this.name);
    }
}
