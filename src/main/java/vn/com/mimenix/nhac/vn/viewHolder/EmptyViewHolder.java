/*
 * Placeholder holder for Album rows: bind does nothing, so the row shows only its inflated layout.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;

import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class EmptyViewHolder extends BaseViewHolder<Album> {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Album item) {

    }
}
