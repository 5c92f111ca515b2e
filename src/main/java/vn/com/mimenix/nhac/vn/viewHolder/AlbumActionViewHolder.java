/*
 * Album card that always spans the full grid width and makes the song count line visible after the
 * parent class has bound the album.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;

import vn.com.mimenix.nhac.vn.model.album.Album;

public class AlbumActionViewHolder extends AlbumViewHolder2 {
    public AlbumActionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isFullSpan() {
        return true;
    }

    @Override
    public void bind(Album item) {
        super.bind(item);
        songCountView.setVisibility(View.VISIBLE);
    }
}
