/*
 * A Serializable nation list item with string type and id fields and a selection flag. Every view
 * type gets NationViewHolder, and only the layout depends on the type.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.NationViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Nation extends RecyclerItem implements Serializable {
    public String type;
    public String id;
    //biến này để ứng dụng khi người dung chọn
    public boolean isCheck = false;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        // Both branches build a NationViewHolder, so the type does not change the holder.
        BaseViewHolder<Nation> viewHolder;
        switch (type) {

            case R.string.type_nation_chart:
                viewHolder = new NationViewHolder(parent);
                break;
            default:
                viewHolder = new NationViewHolder(parent);
        }
        return viewHolder;
    }

    @Override
    public int getItemLayoutId(int type) {
        int layoutId;
        // R.string.type_nation_chart gives item_nation_chart, and every other type gives
        // item_nation. The two layouts share one holder class.
        switch (type) {
            case R.string.type_nation_chart:
                layoutId = R.layout.item_nation_chart;
                break;
            default:
                layoutId = R.layout.item_nation;
        }
        return layoutId;
    }
}
