/*
 * Builds a category page for the Nation passed in the arguments, with three sections: songs,
 * albums, then videos. A single LoadMoreAdapter over the items list is reconfigured for each
 * section in turn. Each section's page listener sets up the next section, and the last listener
 * turns loading off. Each section begins with a HomeGroupTitle row. Its click listener opens the
 * full song, album or video list fragment and passes the same nation under the "nation data" key.
 * The sections fill in a fixed order because only the page callback moves the chain forward.
 */
package vn.com.mimenix.nhac.vn.category;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.HomeGroupTitle;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class CategoryFragment extends LoadingListFragment {

    /**
     * Null until initViews reads it from the arguments; the request params, click listeners and
     * getTitle all dereference it.
     */
    protected Nation nation;
    private LoadMoreAdapter adapter;
    /**
     * Backing list handed to the adapter at creation; the section headers and the loaded rows all
     * end up in this one list.
     */
    private ArrayList<RecyclerItem> items = new ArrayList<>();
    /**
     * Each click builds a fresh Bundle; the cast needs the host activity to be a MainActivity, or
     * it throws ClassCastException.
     */
    private View.OnClickListener albumClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            // Same key, space included, that initViews reads the category from.
            bundle.putSerializable("nation data",nation);
            ((MainActivity) getActivity()).openFragment(new AlbumListFragment(), bundle, true);
        }
    };
    /**
     * Same pattern as the album listener, but opens SongListFragment.
     */
    private View.OnClickListener songClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("nation data",nation);
            ((MainActivity) getActivity()).openFragment(new SongListFragment(), bundle, true);
        }
    };
    /**
     * Same pattern again, opening VideoListFragment.
     */
    private View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("nation data",nation);
            ((MainActivity) getActivity()).openFragment(new VideoListFragment(), bundle, true);
        }
    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Created with hasMore false and an offset provider that always reports 0; loadSongs later
        // switches hasMore on and sets the first API method.
        adapter = new LoadMoreAdapter(getActivity(), items);
        adapter.setHasMore(false)
                .setClient(this)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getCount() {
                        return 0;
                    }
                })
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected void initViews() {
        // Nothing runs when the fragment is not attached, so nation stays null and no section is
        // loaded.
        if (isAdded()) {
            // The arguments must hold a Nation under "nation data", the key that the click
            // listeners in this package also use.
            nation = (Nation) getArguments().getSerializable("nation data");
            // nation is assigned before the base setup and the first section, because the params
            // and the title read it.
            super.initViews();
            loadSongs();
        }
    }

    // Sections load one after another: songs, then albums, then videos.
    private void loadSongs() {
        // Song section: 5 items per page, each shown as type_song_image. The listener runs
        // loadAlbums on any page result, including failure or zero rows. Each section therefore
        // gets one page result before the adapter is switched to the next API. The rough result is
        // 5 songs, 4 albums and 6 videos, each under its header.
        adapter.setHasMore(true)
                .setApiMethod("song/listbycategory")
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_song_image;
                    }
                })
                .setPageSize(5)
                .setParams(RequestManager.toMap(
                StringPair.of("type","new"),
                StringPair.of("id",nation.id)))
                .setPageListener(new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean success, int count, ApiResponse response) {
                        loadAlbums();
                    }
                });
        // The header row is appended after the adapter is reconfigured, so it comes before the
        // rows this section loads.
        adapter.addItem(new HomeGroupTitle(getString(R.string.song_label), songClickListener));
    }

    private void loadAlbums() {
        // Album section, set up from the song page callback: 4 per page with the normal album
        // layout; its listener starts the video section.
        adapter.setHasMore(true)
                .setApiMethod("album/listbycategory")
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_album_normal;
                    }
                })
                .setPageSize(4)
                .setParams(RequestManager.toMap(
                        StringPair.of("type","new"),
                        StringPair.of("id",nation.id)))
                .setPageListener(new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean success, int count, ApiResponse response) {
                        loadVideos();
                    }
                });
        adapter.addItem(new HomeGroupTitle(getString(R.string.album_label), albumClickListener));

    }

    /**
     * Last section: 6 videos per page; its listener sets hasMore to false, so no further page is
     * requested and the chain ends.
     */
    private void loadVideos() {
        adapter.setHasMore(true)
                .setApiMethod("video/listbycategory")
                .setPageSize(6)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_video_nomal;
                    }
                })
                .setParams(RequestManager.toMap(
                        StringPair.of("type","new"),
                        StringPair.of("id",nation.id)))
                .setPageListener(new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean success, int count, ApiResponse response) {
                        adapter.setHasMore(false);
                    }
                });
        adapter.addItem(new HomeGroupTitle(getString(R.string.video_label), videoClickListener));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns, scrolling vertically, the same grid that the album and video list pages
        // use.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    public String getTitle() {
        // nation is null until initViews has run.
        return nation.title;
    }
}
