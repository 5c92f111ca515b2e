/*
 * Profile setting entry that Gson fills from JSON, shows with FilterViewHolder and can be sent
 * through Android Parcels. The Parcel constructor and writeToParcel must handle fields in the same
 * order: id, name, isDefault, type, settingType, viewShow. Adding a field means adding it at the
 * same position in both methods.
 */
package vn.com.mimenix.nhac.vn.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.FilterViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class ProfileObject extends RecyclerItem implements Parcelable {

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("is_vip")
    public boolean isVip;

    @SerializedName("default")
    public boolean isDefault;

    @SerializedName("setting_type")
    public int settingType;

    @SerializedName("type")
    public int type;

    /**
     * Has no SerializedName, so Gson matches it by the field name itself. It is also carried
     * through the Parcel.
     */
    public int viewShow;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new FilterViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_profile_setting;
    }

    protected ProfileObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // A Parcel has no boolean write here, so the flag travels as a byte. A 1 written below
        // reads back as true, and only 0 reads back as false.
        isDefault = in.readByte() != 0;
        type = in.readInt();
        settingType = in.readInt();
        viewShow = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        // Writes 1 for true and 0 for false, which the constructor decodes with a != 0 check.
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeInt(type);
        dest.writeInt(settingType);
        dest.writeInt(viewShow);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android needs this static CREATOR to rebuild the object from a Parcel. It delegates to the
     * protected constructor and makes typed arrays for the platform.
     */
    public static final Creator<ProfileObject> CREATOR = new Creator<ProfileObject>() {
        @Override
        public ProfileObject createFromParcel(Parcel in) {
            return new ProfileObject(in);
        }

        @Override
        public ProfileObject[] newArray(int size) {
            return new ProfileObject[size];
        }
    };
}
