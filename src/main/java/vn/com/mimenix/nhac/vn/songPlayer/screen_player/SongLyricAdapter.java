/*
 * Binds a list of lyric lines to a RecyclerView, one TextView per line. A line is drawn in the
 * karaoke colour when its isShow flag is set and in white otherwise. The list is stored by
 * reference, so changes made by its owner show up after the usual notify calls.
 */
package vn.com.mimenix.nhac.vn.songPlayer.screen_player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.SongLyric;

public class SongLyricAdapter extends RecyclerView.Adapter {
    private ArrayList<SongLyric> lyrics;
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLyric(((LyricViewHolder) holder),  position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLyricViewHolder(parent, viewType);
    }

    /**
     * Keeps the caller's list rather than a copy; getItemCount and bindLyric read it directly.
     */
    public SongLyricAdapter(Context context, ArrayList<SongLyric> lyrics) {
        this.lyrics = lyrics;
        this.context = context;
    }


    public LyricViewHolder createLyricViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_song_lyric, parent, false);
        return new LyricViewHolder(view);
    }

    public void bindLyric(LyricViewHolder holder, int position) {

        final SongLyric lyric = lyrics.get(position);
        holder.lyricText.setText(lyric.lyrics);
        // Both branches set a colour because holders are recycled, so a row reused after a
        // highlighted line would otherwise stay highlighted.
        if(lyrics.get(position).isShow){
            holder.lyricText.setTextColor(context.getResources().getColor(R.color.color_karaoke));
        }else {
            holder.lyricText.setTextColor(context.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return lyrics.size();
    }

    public class LyricViewHolder extends RecyclerView.ViewHolder {
        public TextView lyricText;

        public LyricViewHolder(View view) {
            super(view);
            lyricText = (TextView) view.findViewById(R.id.tv_song_lyric);
        }
    }
}
