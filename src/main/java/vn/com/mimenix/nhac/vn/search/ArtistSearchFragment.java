/*
 * Shows artist search results for the keyword from the fragment arguments, laid out in a
 * two-column staggered grid. It uses a paging adapter that calls the "search" API with type
 * "artist". Unlike the album search, it parses results with a plain ModelTypeFactory instead of
 * forcing one class and one layout.
 */
package vn.com.mimenix.nhac.vn.search;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.WhiteLoadingListFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class ArtistSearchFragment extends WhiteLoadingListFragment {

    LoadMoreAdapter adapter;
    private String keyword;


    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    protected void initViews() {
        // Read before super.initViews, so any adapter created during that call sends the current
        // keyword. It is null when the arguments lack the key.
        keyword = getArguments().getString("keyword search");
        super.initViews();

    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("search")
                .setParams(RequestManager.toMap(
                        StringPair.of("keyword", keyword),
                        StringPair.of("type", "artist")))
                .setJsonParser(new ModelTypeFactory())
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
}
