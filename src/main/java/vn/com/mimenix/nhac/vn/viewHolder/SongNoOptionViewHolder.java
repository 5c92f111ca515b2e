/*
 * Shows a song row like its parent but hides the option icon after each bind.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;

import vn.com.mimenix.nhac.vn.model.Song;

public class SongNoOptionViewHolder extends SongViewHolder {
    public SongNoOptionViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Song song) {
        super.bind(song);
        optionIcon.setVisibility(View.GONE);
    }
}
