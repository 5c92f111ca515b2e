/*
 * Lists the songs of one category, paging from the "song/listbycategory" API with type "new" and
 * the id of the nation field. Every row uses the normal song item layout. createLayoutManager is
 * not overridden, so the base class decides the list layout. The title joins the song label with
 * the nation's title.
 */
package vn.com.mimenix.nhac.vn.category;

import android.support.v7.widget.RecyclerView;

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

public class SongListFragment extends BaseChartFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Params are built once from buildParams, so nation must be set before createAdapter runs;
        // every item resolves to item_song_nomal.
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("song/listbycategory")
                .setClient(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_song_nomal;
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
        // Only delegates; unlike AlbumListFragment it does not start a loader first.
        super.initViews();
    }

    @Override
    public String getTitle() {
        // Needs an attached fragment and a non-null nation, for example the song label, a space,
        // then the nation title.
        return getContext().getResources().getString(R.string.song_label) + " "+ nation.title;
    }

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        // Ordered map: type first, then id; for example type=new, id=<nation.id>.
        return RequestManager.toMap(
                StringPair.of("type",getChartType()),
                StringPair.of("id",nation.id));
    }

    @Override
    protected String getChartType() {
        // Constant "new", passed as the type parameter by buildParams.
        return "new";
    }
}
