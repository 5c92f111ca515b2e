/*
 * A list item with no own fields. Every view type shows it with VideoListViewHolder and the
 * item_video_list layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.VideoListViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class GroupVideoHome extends RecyclerItem {
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return new VideoListViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_video_list;
    }
}
