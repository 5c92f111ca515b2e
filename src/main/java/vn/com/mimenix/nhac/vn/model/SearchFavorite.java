/*
 * Serializable favorite-search row with an int id that always returns the same holder and layout,
 * whatever its view type.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.SearchFavoriteViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SearchFavorite extends RecyclerItem implements Serializable {
    public int id;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new SearchFavoriteViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_search;
    }
}
