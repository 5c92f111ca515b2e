/*
 * Shows videos from the video/listbycategory API, one page at a time, in a two-column staggered
 * grid, with every item in the same normal-video view type.
 */
package vn.com.mimenix.nhac.vn.video;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.chart.BaseChartFragment;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class VideoListFragment extends BaseChartFragment {
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(getActivity());
        // The fragment receives the page callbacks, and the request parameters are built once,
        // when the adapter is created.
        loadMoreAdapter.setApiMethod("video/listbycategory")
                .setPageListener(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem model) {
                        return R.string.type_video_nomal;
                    }
                })
                .setParams(buildParams())
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return loadMoreAdapter;
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        // Sends type from getChartType and id from the nation held by the base fragment, which
        // must be set before createAdapter calls this method.
        return RequestManager.toMap(StringPair.of("type", getChartType()), StringPair.of("id", nation.id));
    }

    @Override
    protected String getChartType() {
        return "hot";
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two columns that scroll vertically; staggered rows let items of different heights pack
        // together.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
}
