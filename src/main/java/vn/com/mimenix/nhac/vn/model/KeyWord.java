/*
 * A search keyword list item with a long id and its word. Every view type uses KeywordViewHolder
 * with the item_keyword layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.KeywordViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class KeyWord extends RecyclerItem {
    public long id;
    public String word;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        return new KeywordViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int type) {
        return R.layout.item_keyword;
    }
}
