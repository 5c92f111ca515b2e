/*
 * Built from a Song whose constructor keeps nothing from it. For every view type it returns null
 * as the view holder and 0 as the layout id.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class HeaderPopupSong extends RecyclerItem {

    public HeaderPopupSong(Song song) {

    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return null;
    }

    @Override
    public int getItemLayoutId(int type) {
        return 0;
    }
}
