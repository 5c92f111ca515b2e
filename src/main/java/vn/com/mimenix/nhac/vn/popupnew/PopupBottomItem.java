package vn.com.mimenix.nhac.vn.popupnew;

import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.PopupNewViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

/**
 * List row holding only a title, drawn with item_popup_bottom through PopupNewViewHolder; reset
 * has no state to clear.
 */
public class PopupBottomItem extends RecyclerItem {


    public PopupBottomItem(String title) {
        this.title = title;
        // its own view type: the popups' menu rows keep the default one, and the adapter builds one holder a type
        setViewType(R.layout.item_popup_bottom);
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int layoutType, ViewGroup parent) {
        return new PopupNewViewHolder(parent);
    }

    @Override
    public void reset() {

    }

    @Override
    public int getItemLayoutId(int position) {
        return R.layout.item_popup_bottom;
    }
}
