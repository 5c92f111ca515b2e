/*
 * A list item holding a title and a content string. Every view type shows it with
 * DeviceInfoViewHolder and item_device_info.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.DeviceInfoViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class DeviceInfo extends RecyclerItem {
    public String content;

    /**
     * title is the field inherited from RecyclerItem; both values are stored as given, with null
     * allowed.
     */
    public DeviceInfo(String title, String content) {
        this.title = title;
        this.content = content;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return new DeviceInfoViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_device_info;
    }
}
