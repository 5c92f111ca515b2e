/*
 * Lists the newest videos of one nation in a two-column staggered grid, paging through the
 * "video/listbycategory" API method. The base chart fragment calls the create methods. buildParams
 * sends the type "new" from getChartType together with the nation id. Every item is rendered with
 * the normal video view type.
 */
package vn.com.mimenix.nhac.vn.video;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.chart.BaseChartFragment;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class NewVideoFragment extends BaseChartFragment {
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter con = new LoadMoreAdapter(
                getActivity());
        // The fragment itself is registered as the page listener, so paging callbacks reach the
        // base chart fragment.
        con.setApiMethod("video/listbycategory").setPageListener(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_video_nomal;
                    }
                })
                .setParams(buildParams())
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return con;
    }

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        // nation is inherited state; a nation id of 5 yields type=new, id=5, and the LinkedHashMap
        // keeps that order.
        return RequestManager.toMap(StringPair.of("type", getChartType()), StringPair.of("id", nation.id));
    }

    @Override
    protected String getChartType() {
        return "new";
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
}
