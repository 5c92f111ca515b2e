package vn.com.mimenix.nhac.vn.artist;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.projectbase.adapter.ListAdapter;

/**
 * Artists from artist/listByGenre in a two-column grid.
 */
public class ArtistFavoriteFragment extends LoadingListFragment {
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        ListAdapter adapter = new ListAdapter(getActivity());
        adapter.setApiMethod("artist/listByGenre")
                .setTitle(R.string.type_artist_favorite)
                .setPageListener(this)
                .setModelClass(Artist.class)
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected RecyclerView.LayoutManager autoLoginVegaId() {
        return new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
    }

    @Override
    public void onDestroy() {
        // Sent on every destroy, whether or not anything changed. Only receivers registered with
        // LocalBroadcastManager in this process get it.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_artist_genre_change"));
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        return getString(R.string.artist_favorite);
    }
}
