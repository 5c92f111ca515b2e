/*
 * Row in a popup menu that carries a title, a drawable id and the song it acts on. A share-back
 * type gets its own holder and layout. Every other view type uses the selectable holder with the
 * info layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.PopupMenuViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.SelectablePopupViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class PopupMenuItem extends RecyclerItem {

    public int drawbleId;
    /**
     * The constructor sets only song. video and iconBack stay null and false unless a caller
     * assigns them.
     */
    public Song song;
    public Video video;
    public boolean iconBack = false;
    public PopupMenuItem(Song song, String title, int drawbleId) {
        // title is inherited from RecyclerItem and is not declared in this class.
        this.title = title;
        this.drawbleId = drawbleId;
        this.song = song;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        // The selectable holder is the fallback for every type except type_share_back.
        switch (viewType){
            case R.string.type_share_back:
                return new PopupMenuViewHolder(parent);
        }

        return new SelectablePopupViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType){
            case R.string.type_share_back:
                return R.layout.item_popup_share_back;
        }

        return R.layout.item_popup_infor;
    }

    public void onClick() {

    }
}
