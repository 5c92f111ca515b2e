/*
 * Shows one artist's albums as a paged two-column grid, fetched from "artist/detail" with type
 * "album". initViews reads the Artist from the arguments before the base list fragment builds its
 * views, so createAdapter can put the artist id into the request parameters. This fragment is also
 * the adapter's page listener, which lets the base class react to each loaded page.
 */
package vn.com.mimenix.nhac.vn.artist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class ArtistAlbumFragment extends LoadingListFragment {
    Artist artist;

    @Override
    protected void initViews() {
        // The artist has to be read before super.initViews, because building the list leads to
        // createAdapter, which reads artist.id for the request parameters.
        artist = (Artist) getArguments().getSerializable("artist data");
        if (artist == null) {
            ((MainActivity) getContext()).onBackPressed();
        }
        super.initViews();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        // The request sends two parameters, id (the artist id as a string) and type "album".
        adapter.setApiMethod("artist/detail")
                .setPageListener(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_album_normal;
                    }

                    @Override
                    public Class getItemClass(JSONObject item) {
                        return Album.class;
                    }
                })
                .setParams(RequestManager.toMap(StringPair.of("id", String.valueOf(artist.id)),
                        StringPair.of("type", "album")))
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns stacked vertically, so albums appear side by side in pairs.
        return new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.artist_album);
    }
}
