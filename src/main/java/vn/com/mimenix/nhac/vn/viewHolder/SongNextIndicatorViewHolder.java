/*
 * Extends the song row with the artist image and sets the divider line by what follows this row in
 * a LoadMoreAdapter. The divider is hidden at the true end of the list or before a row that is not
 * a song.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongNextIndicatorViewHolder extends SongViewHolder {
    private AutoResizeImageView thumbView;

    public SongNextIndicatorViewHolder(View itemView) {
        super(itemView);
        thumbView = (AutoResizeImageView) itemView.findViewById(R.id.item_char_thumb);
    }

    @Override
    public void bind(Song song) {
        super.bind(song);
        // The adapter of this row must be a LoadMoreAdapter for this cast.
        LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();
        try {
            int position = getAdapterPosition();
            // -1 is the position of a row that has no adapter position, so the divider is left
            // unchanged.
            if (position != -1) {
                // Hidden when no next item exists and no more pages will load; visible when a next
                // item is still expected.
                if (adapter.getItem(position + 1) == null && !adapter.isHasMore()) {
                    dividerLine.setVisibility(View.INVISIBLE);
                } else if (adapter.getItem(position + 1) != null) {
                    // A following non-song row, such as a header, also hides the divider.
                    if (!(adapter.getItem(position + 1) instanceof Song)) {
                        dividerLine.setVisibility(View.INVISIBLE);
                    } else {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                } else dividerLine.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
            // If any divider lookup throws, the error is logged and the divider keeps its previous
            // visibility.
            e.printStackTrace();
        }
        // The artist image loads with song_default as the placeholder.
        ImageLoader.load(getContext(), song.getArtistImageUrl(), R.drawable.song_default, thumbView);
    }
}
