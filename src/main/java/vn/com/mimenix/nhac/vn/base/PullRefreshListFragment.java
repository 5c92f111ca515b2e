/*
 * List page that, once the network check passes, fills a RecyclerView inside a pull-to-refresh
 * layout on a white background. The adapter and layout manager come from the subclass. Pull to
 * refresh is off unless a subclass enables it. When it is on, a swipe refreshes or clears the
 * current adapter and stops the spinner right away.
 */
package vn.com.mimenix.nhac.vn.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.projectbase.adapter.RefreshableAdapter;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public abstract class PullRefreshListFragment extends NetworkFragment  {
    protected RecyclerView recyclerView;

    private TextView titleView;

    public PullRefreshListFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycleview_have_pull_to_refresh;
    }

    @Override
    protected void initViews() {
        titleView = rootView.findViewById(R.id.title_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_data);
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
        // The layout manager is set before the adapter. Both factory methods run on each initViews
        // call, so a retry gets whatever new instances the subclass returns.
        recyclerView.setLayoutManager(createLayoutManager());
        recyclerView.setAdapter(createAdapter());
        if (isPullToRefreshEnabled()) {
            setupPullToRefresh((SwipeRefreshLayout) rootView.findViewById(R.id.view_pull_to_refresh),
                    recyclerView);
        } else {
            // With refresh disabled, the swipe layout is disabled so the gesture does nothing.
            rootView.findViewById(R.id.view_pull_to_refresh).setEnabled(false);
        }
    }

    /**
     * Does nothing if either view is missing.
     */
    public void setupPullToRefresh(final SwipeRefreshLayout swipeRefreshLayout, final RecyclerView recyclerView) {
        if (swipeRefreshLayout != null && recyclerView != null) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.background_progress_pull_refresh);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshList();
                    // The spinner is hidden as soon as refreshList returns, without waiting for
                    // any reload the adapter starts.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * A RefreshableAdapter is refreshed, a plain LoadMoreAdapter has its items cleared, and other
     * adapters are left alone. An adapter of both kinds is only refreshed, because that check
     * comes first.
     */
    protected void refreshList() {
        if (recyclerView.getAdapter() != null) {
            if (recyclerView.getAdapter() instanceof RefreshableAdapter) {
                ((RefreshableAdapter) recyclerView.getAdapter()).refresh();

            } else if (recyclerView.getAdapter() instanceof LoadMoreAdapter) {
                ((LoadMoreAdapter) recyclerView.getAdapter()).clearItems();
            }
        }
    }

    /**
     * Subclasses return true to enable the swipe gesture.
     */
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    protected abstract RecyclerView.Adapter<?> createAdapter();

    protected abstract RecyclerView.LayoutManager createLayoutManager();
}
