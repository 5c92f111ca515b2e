/*
 * A notification list item parsed from JSON through @SerializedName keys such as "date_time",
 * "data_id" and "is_read". Every view type shows it with NotificationViewHolder and
 * item_notification.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.NotificationViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Notification extends RecyclerItem {

    @SerializedName("date_time")
    public String dateTime;
    @SerializedName("avatar")
    public String avatar;
    @SerializedName("type")
    public String type;
    @SerializedName("url")
    public String url;
    @SerializedName("data_id")
    public int dataId;
    @SerializedName("nation")
    public String nation;
    @SerializedName("os")
    public String os;
    /**
     * This is a JSON boolean, and it is false when the key is absent.
     */
    @SerializedName("is_read")
    public boolean isRead;
    /**
     * Not annotated, so Gson matches it by the key "id".
     */
    public int id;

    public Notification() {

    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return new NotificationViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_notification;
    }


}
