/*
 * Serializable recent-search row with an int id that always uses one holder and layout, whatever
 * its view type.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.RecentSearchViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class RecentSearch extends RecyclerItem implements Serializable {
    public int id;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new RecentSearchViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_recent_search;
    }
}
