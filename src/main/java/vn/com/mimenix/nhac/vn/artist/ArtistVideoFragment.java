/*
 * Shows an artist's videos in a two-column vertical staggered grid, paging them through a
 * LoadMoreAdapter. initViews reads the Artist from the fragment arguments before the base setup
 * runs, because createAdapter builds its request parameters from that artist's id.
 */
package vn.com.mimenix.nhac.vn.artist;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class ArtistVideoFragment extends LoadingListFragment {
    Artist artist;

    @Override
    protected void initViews() {
        artist = (Artist) getArguments().getSerializable("artist data");
        // With no artist there is nothing to request, so the screen backs out and returns before
        // super.initViews().
        if (artist == null) {
            ((MainActivity) getContext()).onBackPressed();
            return;
        }
        super.initViews();
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(getActivity());
        // Pages come from the artist/detail method with type=video. The type resolver maps every
        // item to Video, whatever the JSON holds.
        loadMoreAdapter.setApiMethod("artist/detail")
                .setPageListener(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return Video.class;
                    }
                }).setParams(
                        RequestManager.toMap(
                                StringPair.of("id", String.valueOf(artist.id)),
                                StringPair.of("type", "video"))
                ).setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return loadMoreAdapter;
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.artist_video);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(
                2, StaggeredGridLayoutManager.VERTICAL);
        return staggeredGridLayoutManager;
    }
}
