/*
 * Ranked chart list adapter built on SongAdapter: every row gets the normal song row behaviour
 * plus a two-digit rank, an artist thumbnail and an indicator of how the song's rank changed. Rows
 * are inflated from the chart layout and wrapped in ChartSongViewHolder. Binding runs the base
 * bind first and then the chart bind on the same holder, and both read the one song list passed to
 * the constructor.
 */
package vn.com.mimenix.nhac.vn.home.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class ChartSongAdapter extends SongAdapter {
    /**
     * The same list object the base adapter holds, kept here because the base field is private;
     * both classes index it by the same adapter position.
     */
    private ArrayList<Song> songs;

    /**
     * Creates a chart adapter for the given songs.
     *
     * @param context the context
     * @param items   the items
     */
    public ChartSongAdapter(Context context, ArrayList<Song> items) {
        super(context, items);
        songs = items;
    }

    @Override
    public SongViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // ChartSongViewHolder runs the SongViewHolder constructor on this view too, so the base
        // row's view ids are also looked up in this chart layout.
        View view = inflater.inflate(R.layout.list_item_song_chart, parent, false);
        return new ChartSongViewHolder(view);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder here only returns ChartSongViewHolder, which
        // is a SongViewHolder.
        bindViewHolder((SongViewHolder) holder, position);
    }

    /**
     * Binds the song at the given position, including its chart rank.
     *
     * @param holder   the holder
     * @param position the pos
     */
    @Override
    public void bindViewHolder(SongViewHolder holder, final int position) {
        // The base bind sets up title, download state and click handlers first; the chart-only
        // fields are then filled and bound on top of it.
        super.bindViewHolder(holder, position);
        Song song = songs.get(position);
        ((ChartSongViewHolder) holder).song2 = song;
        ((ChartSongViewHolder) holder).position2 = position;
        ((ChartSongViewHolder) holder).bind();
    }
    /**
     * song2 and position2 mirror the base holder's private song and position, and the adapter sets
     * them before calling bind().
     */
    public class ChartSongViewHolder extends SongViewHolder{

        private Song song2;
        private AutoResizeImageView thumb2;
        private TextView countText;
        private TextView positionChangeText;
        private ImageView positionChangeIcon;
        private int position2;
        public ChartSongViewHolder(View view) {
            super(view);
            countText = (TextView) view.findViewById(R.id.song_char_count);
            thumb2 = (AutoResizeImageView) view.findViewById(R.id.item_char_thumb);
            positionChangeText = (TextView) view.findViewById(R.id.tv_change_position);
            positionChangeIcon = (ImageView) view.findViewById(R.id.iv_change_position);
        }

        private void bind(){
            // Positions 0 to 2, which are ranks 1 to 3, get the top-chart style and orange text.
            // For example, position 2 shows "03" in orange and position 3 shows "04" in the normal
            // style.
            if (position2 <= 2) {
                // The colour is set after the text appearance so it replaces any colour the style
                // applied.
                countText.setTextAppearance(context, R.style.TextTopChart);
                countText.setTextColor(ContextCompat.getColor(context, R.color.orange));
            } else {
                countText.setTextAppearance(context, R.style.TextChart);
                countText.setTextColor(ContextCompat.getColor(context, R.color.activate_text_color));
            }
            // The rank is one-based and padded to at least two digits: position 0 shows "01" and
            // position 11 shows "12".
            countText.setText(String.format("%02d", position2 + 1));

            ImageLoader.load(context, song2.getArtistImageUrl(),
                    R.drawable.song_default, thumb2);
            // The sign of compare picks the indicator. A negative value shows the decrease icon
            // with the magnitude, so -3 shows "3". Zero shows the keep icon with no text. A
            // positive value shows the increase icon with the number, so 5 shows "5".
            if (song2.compare < 0) {
                String compareText = song2.compare + "";
                // Removing the minus sign leaves only the size of the drop, because the icon
                // already shows the direction.
                compareText = compareText.replace("-", "");
                positionChangeText.setText(compareText);
                positionChangeIcon.setImageResource(R.drawable.ic_decrease_position);
                positionChangeText.setVisibility(View.VISIBLE);
            } else if (song2.compare == 0) {
                // Every branch sets the text visibility, because recycled holders can still show
                // the number from an earlier song.
                positionChangeText.setVisibility(View.GONE);
                positionChangeIcon.setImageResource(R.drawable.ic_keep_position);
            } else {
                positionChangeText.setText(song2.compare + "");
                positionChangeIcon.setImageResource(R.drawable.ic_increase_position);
                positionChangeText.setVisibility(View.VISIBLE);
            }
        }
    }

}
