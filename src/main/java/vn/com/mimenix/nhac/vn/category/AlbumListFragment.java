/*
 * Lists the albums of one category as a two-column vertical staggered grid, paging from the
 * "album/listbycategory" API. The request parameters come from buildParams, which combines the
 * fixed chart type "new" with the id of the nation field. Every row uses the normal album item
 * layout. The title joins the album menu label with the nation's title.
 */
package vn.com.mimenix.nhac.vn.category;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.chart.BaseChartFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class AlbumListFragment extends BaseChartFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The adapter's params are built once, here, so nation must already be set when
        // createAdapter runs; the type resolver ignores the item and gives every row the same
        // album layout.
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("album/listbycategory")
                .setClient(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_album_normal;
                    }
                })
                .setParams(buildParams())
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.statusBarPadding(rootView,getPageHost());
    }

    @Override
    protected void initViews() {
        // Starts the loader from createLoader before the base setup runs; the song and video list
        // fragments only call the base initViews.
        createLoader().start();
        super.initViews();
    }

    @Override
    public String getTitle() {
        // Needs an attached fragment and a non-null nation; for example, the album label followed
        // by a space and the nation title.
        return getContext().getResources().getString(R.string.main_menu_album) + " " + nation.title;
    }

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        // The LinkedHashMap keeps insertion order, so the request carries type first, then id, for
        // example type=new, id=<nation.id>.
        return RequestManager.toMap(
                StringPair.of("type",getChartType()),
                StringPair.of("id",nation.id));
    }

    @Override
    protected String getChartType() {
        // Fixed value, sent as the "type" request parameter by buildParams.
        return "new";
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns, scrolling vertically.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
}
