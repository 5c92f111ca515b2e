/*
 * Playlist rows reuse the Album model and add playlist-specific view types. Each playlist type
 * maps to a holder here and to a layout in the matching switch. Types not matched fall through to
 * Album's own mappings, so the playlist switches only need to cover playlist cases.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumItemViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumActionViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.PlaylistViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AlbumMenuViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class Playlist extends Album implements Serializable {
    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        // The four horizontal and option types share AlbumMenuViewHolder. The no-divider artist
        // type gets AlbumActionViewHolder instead, even though it uses the same layout.
        switch (viewType){
            case R.string.item_playlist_horizon:
            case R.string.item_playlist_horizon_save:
            case R.string.item_playlist_horizon_no_divider:
            case R.string.item_playlist_option:
                return new AlbumMenuViewHolder(parent);

            case R.string.item_playlist_horizon_no_divider_artist:
                return new AlbumActionViewHolder(parent);

            case R.string.type_popup_playlist_item:
                return new PlaylistViewHolder(parent);

            case R.string.type_playlist_header:
                return new AlbumItemViewHolder(parent);
        }

        // Reached only when no case matched, which lets Album handle its own view types.
        return super.getViewItemViewHolder(viewType, parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        // All five horizontal, option and artist types share item_album_horizon. Only the holder
        // chosen above tells them apart.
        switch (viewType){
            case R.string.item_playlist_horizon_save:
            case R.string.item_playlist_horizon:
            case R.string.item_playlist_horizon_no_divider:
            case R.string.item_playlist_option:
            case R.string.item_playlist_horizon_no_divider_artist:
                return R.layout.item_album_horizon;
            case R.string.type_popup_playlist_item:
                return R.layout.item_popup_playlist_item;

            case R.string.type_playlist_header:
                return R.layout.item_playlist_header;
        }
        // As with the holder switch, unmatched types use Album's layout.
        return super.getItemLayoutId(viewType);
    }
}
