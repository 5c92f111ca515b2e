/*
 * Topic version of the slide group. It wraps Topic entries and has its own holder, but reuses the
 * same item_slide_group layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.SlideTopicViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SlideTopicGroup extends RecyclerItem{
    public ArrayList<Topic> listSlide;

    public SlideTopicGroup() {
        // Sets the topic slide type at construction, which keeps it apart from the home slide
        // group's type key.
        setViewType(R.string.topic_slide_group);
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new SlideTopicViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_slide_group;
    }
}
