/*
 * Full-span album card. Its option popup opens the album's playlist options on the hosting
 * MainActivity, passing false, and then shows the song count line.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;

import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;

public class AlbumMenuViewHolder extends AlbumViewHolder2 {
    public AlbumMenuViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected boolean isFullSpan() {
        return true;
    }

    @Override
    protected void showOptionPopup(Album album) {
        album.showPopupOptionPlaylist((MainActivity) getContext(), false);
        songCountView.setVisibility(View.VISIBLE);
    }

    @Override
    public void bind(Album item) {
        super.bind(item);
    }
}
