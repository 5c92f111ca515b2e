/*
 * A Serializable list item parsed from JSON keys "label", "w" and "y". Every view type gives a
 * DateTimeViewHolder with the item_date_time layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.DateTimeViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class DateTime extends RecyclerItem implements Serializable {
    @SerializedName("label")
    public String label;

    @SerializedName("w")
    public String w;

    @SerializedName("y")
    public String y;

    /**
     * Not annotated, so Gson only fills it from a key named isCheck; otherwise it stays false.
     */
    public boolean isCheck = false;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return new DateTimeViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_date_time;
    }
}
