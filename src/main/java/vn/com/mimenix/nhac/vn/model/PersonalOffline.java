/*
 * Static menu row for the offline personal screen, holding resource ids for its label and icon and
 * always using one holder and layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.PersonalOfflineViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class PersonalOffline extends RecyclerItem {
    /**
     * Both fields hold resource ids, not text or images, so the holder must resolve them.
     */
    public int name;
    public int icon;

    public PersonalOffline(int name, int icon) {
        // Sets the view type when the row is built, so callers never need to set it.
        setViewType(R.string.type_menu_item);
        this.name = name;
        this.icon = icon;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_personal_offline;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new PersonalOfflineViewHolder(parent);
    }
}
