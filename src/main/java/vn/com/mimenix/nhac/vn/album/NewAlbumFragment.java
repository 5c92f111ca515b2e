/*
 * Lists "new" albums for one nation in a two-column vertical staggered grid. The load-more adapter
 * pages through "album/listbycategory", passing getChartType() and the inherited nation id as
 * parameters. Every item uses the normal album layout, and page results go back to this fragment
 * as listener.
 */
package vn.com.mimenix.nhac.vn.album;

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

public class NewAlbumFragment extends BaseChartFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("album/listbycategory").setPageListener(this).setTypeResolver(new ModelTypeFactory() {
            @Override
            public int getViewType(ListItem model) {
                // The view type is a string resource id that acts as the layout key, and it is
                // fixed for every row.
                return R.string.item_album_normal;
            }
        }).setParams(buildParams()).setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        // Because getChartType() returns "new", the request carries type=new together with the
        // nation id, in insertion order.
        return RequestManager.toMap(StringPair.of("type", getChartType()), StringPair.of("id", nation.id));
    }

    @Override
    protected String getChartType() {
        return "new";
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical spans; items keep their own heights instead of being forced into uniform
        // rows.
        return new StaggeredGridLayoutManager(2, android.widget.LinearLayout.VERTICAL);
    }
}
