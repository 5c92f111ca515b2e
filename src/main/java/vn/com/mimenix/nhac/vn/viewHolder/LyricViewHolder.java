/*
 * Shows one lyric line and colors it green when its isShow flag is set, and white otherwise.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.SongLyric;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class LyricViewHolder extends BaseViewHolder<SongLyric> {
    private TextView lyricView;

    public LyricViewHolder(View itemView) {
        super(itemView);
        lyricView = (TextView) itemView.findViewById(R.id.tv_song_lyric);
    }

    @Override
    public void bind(SongLyric songLyric) {
        lyricView.setText(songLyric.lyrics);
        // Both branches set a color because rows are recycled, and a row that was green must be
        // reset for a line that is not shown.
        if (songLyric.isShow) {
            lyricView.setTextColor(getContext().getResources().getColor(R.color.green));
        } else
            lyricView.setTextColor(getContext().getResources().getColor(R.color.white));
    }
}
