/*
 * A list item for a home-screen group heading, built from a title and a click listener. Every type
 * shows it with HomeGroupTitleViewHolder and item_home_group_title.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.HomeGroupTitleViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class HomeGroupTitle extends RecyclerItem {
    /**
     * Stored as given, so it may be null.
     */
    public View.OnClickListener onClickListener;

    public HomeGroupTitle(String title, View.OnClickListener onClickListener) {
        this.title = title;
        this.onClickListener = onClickListener;
        // The view type is set at construction, so callers need not set R.string.home_goup_title
        // themselves.
        setViewType(R.string.home_goup_title);
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return new HomeGroupTitleViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_home_group_title;
    }
}
