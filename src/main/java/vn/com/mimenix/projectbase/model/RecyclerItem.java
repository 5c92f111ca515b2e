package vn.com.mimenix.projectbase.model;

import android.view.ViewGroup;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;

/**
 * A row of a LoadMoreAdapter. The view type is a resource id; the item makes the holder and names
 * the layout for its view types.
 */
public class RecyclerItem extends ListItem {
    public String title;
    public String description;
    private int viewType;

    public int getViewType() {
        return viewType;
    }

    public RecyclerItem setViewType(int viewType) {
        this.viewType = viewType;
        return this;
    }

    /**
     * Holder for a row of this view type, built on the inflated row; null when the item has none.
     */
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return null;
    }

    /**
     * Layout inflated into the row for this view type; 0 when the item has none.
     */
    public int getItemLayoutId(int viewType) {
        return 0;
    }

    public String getThumb() {
        return null;
    }

    /**
     * Opens the screen of this item.
     */
    public void showDetailNew(NhacActivityBase activity) {
    }

    public void showDetail(HomeActivityBase activity) {
    }

    /**
     * Called when the row of a popup menu is tapped.
     */
    public void reset() {
    }
}
