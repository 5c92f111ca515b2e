/*
 * Extends the song row with a 1-based index, green text for the song now playing, and an option
 * icon. A stored preference and the song's offline flag decide which popup the icon opens and
 * whether the download button shows.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;

public class SongOptionViewHolder extends SongViewHolder {
    protected TextView charCountView;

    public SongOptionViewHolder(View itemView) {
        super(itemView);
        charCountView = (TextView) itemView.findViewById(R.id.song_char_count);
    }

    @Override
    public void bind(final Song song) {
        super.bind(song);
        try {
            // Songs match the current song by id. If the lookup throws, the catch below logs it
            // and uses white text.
            if (SongPlayerManager.getCurrentSong().id == song.id) {
                songNameText.setTextColor(getContext().getResources().getColor(R.color.green));
            } else {
                songNameText.setTextColor(getContext().getResources().getColor(R.color.white));
            }
        } catch (Exception e) {
            e.printStackTrace();
            songNameText.setTextColor(getContext().getResources().getColor(R.color.white));
        }

        // The artist color is set on every bind so that recycled rows always use text_sub_artist.
        artistText.setTextColor(getContext().getResources().getColor(R.color.text_sub_artist));

        optionIcon.setImageResource(R.drawable.ic_show_option);
        // Reads the int preference "check_show_download", with 0 when it is absent.
        int checkShowDownload = PreferencesUtils.getInt2("check_show_download", getContext(), 0);
        // An offline song or a nonzero preference selects the offline popup and hides download.
        // Otherwise the player popup opens and download is shown.
        if (song.isOffline || checkShowDownload != 0) {
            optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    song.showPopupSongOfflinOption((MainActivity) getContext());
                }
            });
            downloadButton.setVisibility(View.GONE);
        } else {
            optionIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    song.showPopupSongPlayer((MainActivity) getContext());
                }
            });
            downloadButton.setVisibility(View.VISIBLE);
        }

        int position = getAdapterPosition();
        // Adds 1 to the zero-based position, so the first row reads "1". A row at -1 keeps its old
        // text.
        if (position != -1)
            charCountView.setText(String.valueOf(position + 1));
    }
}
