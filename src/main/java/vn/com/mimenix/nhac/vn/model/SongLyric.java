/*
 * Holds one lyric line with its start time, end time and index, all kept as strings, plus an
 * isShow flag that starts false. Every view type is drawn by LyricViewHolder in the
 * item_song_lyric layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.LyricViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SongLyric extends RecyclerItem implements Serializable {
    public boolean isShow = false;
    public String timeStart;
    public String lyrics;
    public String index;
    public String timeEnd;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new LyricViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.item_song_lyric;
    }
}
