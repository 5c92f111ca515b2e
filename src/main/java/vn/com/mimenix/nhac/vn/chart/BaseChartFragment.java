/*
 * Shared base for the chart pages. It reads the selected nation and week from its arguments and
 * turns them into request parameters. refresh lets the parent screen switch both later. Subclasses
 * supply the chart type and the adapter.
 */
package vn.com.mimenix.nhac.vn.chart;

import android.support.v7.widget.RecyclerView;

import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.customlayout.CustomLinearLayoutManager;
import vn.com.mimenix.nhac.vn.model.DateTime;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public abstract class BaseChartFragment extends LoadingListFragment {

    /**
     * Read from the arguments; buildParams dereferences both, so neither may be null when it runs.
     */
    protected Nation nation;
    protected DateTime date;

    @Override
    protected void initViews() {
        // Both argument keys must be set before initViews, because buildParams dereferences nation
        // and date.
        nation = (Nation) getArguments().getSerializable("nation data");
        date = (DateTime) getArguments().getSerializable("date time data");
        super.initViews();
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    /**
     * Does nothing when the nation id and date label match the current ones, so the parent can
     * call it on every page. New values are also written back to the arguments, so a recreated
     * page reads them in initViews. Both arguments must be non-null, since buildParams reads them.
     */
    public void refresh(Nation nation, DateTime date) {
        if (this.nation == null || !this.nation.id.equals(nation.id) || this.date == null || !this.date.label.equals(date.label)) {
            getArguments().putSerializable("nation data", nation);
            getArguments().putSerializable("date time data", date);

            this.nation = nation;
            this.date = date;
            LoadMoreAdapter adapter = (LoadMoreAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                adapter = (LoadMoreAdapter) createAdapter();
            }
            // The new parameters are set before clearItems, so the adapter already holds the new
            // nation and week when its old items are removed.
            adapter.setParams(buildParams());
            adapter.clearItems();
        }
    }

    /**
     * LinkedHashMap keeps insertion order: type, genre, w, y. genre carries the nation's id, and w
     * and y come from the selected DateTime.
     */
    protected LinkedHashMap<String, String> buildParams() {
        return RequestManager.toMap(
                StringPair.of("type", getChartType())
                , StringPair.of("genre", nation.id)
                , StringPair.of("w", date.w)
                , StringPair.of("y", date.y));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new CustomLinearLayoutManager(getActivity());
    }

    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    protected abstract String getChartType();

}
