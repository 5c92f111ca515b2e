/*
 * Stateless list row for a play-all button that returns the same holder and layout whatever view
 * type it is given.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.PlayAllViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class PlayAll extends RecyclerItem{
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new PlayAllViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.button_play_all;
    }
}
