/*
 * Shows one artist's songs as a paged vertical list from "artist/detail" with type "song". It
 * keeps favourite flags current by listening for "album_change" broadcasts carrying a SongPut.
 * initViews registers the receiver on the activity, then reads the artist before the base class
 * builds the list, since createAdapter needs the artist id. The adapter is kept in a field so the
 * receiver can update its rows, and onDetach unregisters the receiver.
 */
package vn.com.mimenix.nhac.vn.artist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class ArtistSongFragment extends LoadingListFragment {

    private Artist artist;
    private LoadMoreAdapter adapter;


    @Override
    protected void initViews() {
        ((MainActivity) getContext()).registerReceiver(songChangeReceiver, new IntentFilter("album_change"));
        artist = (Artist) getArguments().getSerializable("artist data");
        if (artist == null) {
            ((MainActivity) getContext()).onBackPressed();
            // Returning here skips super.initViews, so no list or adapter is built without an
            // artist.
            return;
        }
        super.initViews();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter is stored in a field, and the receiver ignores broadcasts until this field
        // is set.
        adapter = new LoadMoreAdapter(getActivity());
        // The request sends id (the artist id as a string) and type "song". Every row becomes a
        // Song in the normal song layout.
        adapter.setApiMethod("artist/detail")
                .setPageListener(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_song_nomal;
                    }

                    @Override
                    public Class getItemClass(JSONObject item) {
                        return Song.class;
                    }
                })
                .setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(artist.id)),
                        StringPair.of("type", "song")))
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * Copies the broadcast song's favorite flag onto every Song row with the same id. Rows of
     * other types are skipped by the instanceof check.
     */
    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut song = (SongPut) intent.getSerializableExtra("song");
            if (song == null || adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if ((adapter.getItem(i)) instanceof Song &&
                        ((Song) adapter.getItems().get(i)).id == song.id) {
                    ((Song) adapter.getItems().get(i)).favourite = song.favorite;
                }
            }
            // The whole list is redrawn once after the loop, even when no row matched.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public String getTitle() {
        return getResources().getString(R.string.artist_song);
    }

    @Override
    public void onDetach() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The try block catches and logs it.
        super.onDetach();
        try {
            ((MainActivity) getContext()).unregisterReceiver(songChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
