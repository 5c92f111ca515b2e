/*
 * Shows album search results for the keyword passed in the fragment arguments, laid out in a
 * two-column staggered grid. initViews reads the keyword, and createAdapter then builds a paging
 * adapter that calls the "search" API with type "album". Every returned item is parsed as an Album
 * and shown in the horizontal album layout.
 */
package vn.com.mimenix.nhac.vn.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.WhiteLoadingListFragment;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class AlbumSearchFragment extends WhiteLoadingListFragment {

    LoadMoreAdapter adapter;
    private String keyword;


    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        // Read before super.initViews, so any adapter built during that call sends the current
        // keyword. It is null when the arguments lack the "keyword search" key.
        keyword = getArguments().getString("keyword search");
        super.initViews();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("search")
                .setParams(RequestManager.toMap(
                        StringPair.of("keyword", keyword),
                        StringPair.of("type", "album")))
                .setJsonParser(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        // Every item gets the same view type whatever its JSON holds, so all
                        // results share one layout.
                        return R.string.item_album_normal_horizon;
                    }

                    @Override
                    public Class getItemClass(JSONObject jo) {
                        // Every JSON object is parsed as an Album, with no check on its content.
                        return Album.class;
                    }
                })
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
}
