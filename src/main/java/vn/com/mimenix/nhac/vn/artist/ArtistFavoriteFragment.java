/*
 * Lists artists from "artist/listByGenre" as a paged two-column grid, each row an Artist shown in
 * the favourite layout. It sets no request parameters and uses itself as page listener. When
 * destroyed, it sends a local "action_artist_genre_change" broadcast.
 */
package vn.com.mimenix.nhac.vn.artist;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class ArtistFavoriteFragment extends LoadingListFragment {
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("artist/listByGenre")
                .setTypeResolver(new ModelTypeFactory() {
                    // Every JSON row becomes an Artist, whatever its content.
                    @Override
                    public Class getItemClass(JSONObject object) {
                        return Artist.class;
                    }

                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_artist_favorite;
                    }
                })
                .setPageListener(this)
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected void initViews() {
        // Adds nothing to the base setup.
        super.initViews();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
    }

    @Override
    public void onDestroy() {
        // The broadcast is sent before super.onDestroy, while the fragment is still attached,
        // because onDetach comes after onDestroy and getContext is still non-null here.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("action_artist_genre_change"));
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        // The title comes from the artist_favorite string resource.
        return getString(R.string.artist_favorite);
    }
}
