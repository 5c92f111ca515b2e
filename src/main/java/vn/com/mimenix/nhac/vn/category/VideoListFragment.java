/*
 * Lists the videos of one category in a two-column staggered grid, paging from the
 * "video/listbycategory" API. The request sends type "new" and the id of the nation field. Every
 * row uses the normal video item layout. The title joins the video menu label with the nation's
 * title.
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

public class VideoListFragment extends BaseChartFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // The params are built once from buildParams at creation, so nation must already be set;
        // every item resolves to type_video_nomal.
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("video/listbycategory")
                .setClient(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_video_nomal;
                    }
                })
                .setParams(buildParams())
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected void initViews() {
        // Only delegates to the base setup; no loader is started here.
        super.initViews();
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.statusBarPadding(rootView,getPageHost());
    }

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        // Insertion-ordered map sent with each page request: type, then id, for example type=new,
        // id=<nation.id>.
        return RequestManager.toMap(
                StringPair.of("type",getChartType()),
                StringPair.of("id",nation.id));
    }

    @Override
    public String getTitle() {
        // Needs an attached fragment and a non-null nation: the video menu label, a space, then
        // the nation title.
        return getContext().getResources().getString(R.string.main_menu_video) + " " + nation.title;
    }

    @Override
    protected String getChartType() {
        // Fixed value that buildParams sends as "type".
        return "new";
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns, vertical scroll.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
}
