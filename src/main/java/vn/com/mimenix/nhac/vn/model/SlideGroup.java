/*
 * Home-screen list item that wraps a list of SlideItem entries and shows them with one slide
 * holder and layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.SlideViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SlideGroup extends RecyclerItem{
    public ArrayList<SlideItem> listSlide;

    public SlideGroup() {
        // Fixes the view type in the constructor, so every new group already carries the home
        // slide type key.
        setViewType(R.string.home_slide_group);
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new SlideViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_slide_group;
    }
}
