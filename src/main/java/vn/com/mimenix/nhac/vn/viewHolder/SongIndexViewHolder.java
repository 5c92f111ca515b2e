/*
 * Extends the song row with a two-digit index taken from the adapter position and hides the
 * item_char_thumb image.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;

public class SongIndexViewHolder extends SongViewHolder {
    protected TextView charCountView;
    protected AutoResizeImageView thumbView;

    public SongIndexViewHolder(View itemView) {
        super(itemView);
        charCountView = (TextView) itemView.findViewById(R.id.song_char_count);
        thumbView = (AutoResizeImageView) itemView.findViewById(R.id.item_char_thumb);
        // The thumbnail view is hidden once in the constructor and is never shown again by this
        // holder.
        thumbView.setVisibility(View.GONE);
    }

    @Override
    public void bind(Song song) {
        super.bind(song);
        // Uses the zero-based adapter position padded to two digits, so position 4 shows "04".
        charCountView.setText(String.format("%02d", getAdapterPosition()));
    }
}
