/*
 * Binds an album to a grid cell: the cover image with a default placeholder, the title, and a song
 * count built from a format string resource.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class AlbumItemViewHolder extends BaseViewHolder<Album> {

    private TextView titleView;
    private TextView songCountView;
    private AutoResizeImageView thumbView;

    public AlbumItemViewHolder(View view) {
        super(view);
        thumbView = (AutoResizeImageView) view.findViewById(R.id.item_char_thumb);
        titleView = (TextView) view.findViewById(R.id.tv_album_title);
        songCountView = (TextView) view.findViewById(R.id.txt_song_count);
    }

    @Override
    public void bind(Album album) {
        ImageLoader.load(getContext()
                , album.coverUrl
                , R.drawable.album_default, thumbView);
        titleView.setText(album.title);
        // The count is passed as a string, so 12 becomes "12" inside the song_count format. A
        // NullPointerException here is caught and printed, and the cover and title that were
        // already set stay in place.
        try {
            songCountView.setText(String.format(getContext().getString(R.string.song_count)
                    , String.valueOf(album.songCount)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
