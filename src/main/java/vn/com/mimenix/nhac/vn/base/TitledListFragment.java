/*
 * Base for list pages that build a RecyclerView inside the pull-to-refresh layout from a
 * subclass's adapter and layout manager, and can show a title above the list. initViews looks up
 * both the title view and the list, so setTitle and refreshList only act after it has run. Before
 * that, setTitle prints the NullPointerException and refreshList returns without doing anything.
 */
package vn.com.mimenix.nhac.vn.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.projectbase.adapter.RefreshableAdapter;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public abstract class TitledListFragment extends NetworkFragment {
    protected RecyclerView recyclerView;

    private TextView titleView;

    public TitledListFragment() {
    }

    /**
     * Shows the title with the given text. If titleView is null, the exception is caught and
     * printed and nothing is displayed.
     */
    public void setTitle(String title) {
        try {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycleview_have_pull_to_refresh;
    }

    @Override
    protected void initViews() {
        titleView = rootView.findViewById(R.id.title_list);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_data);
        // The layout manager must be in place before the adapter is attached; both come fresh from
        // the subclass on every initViews call.
        recyclerView.setLayoutManager(createLayoutManager());

        recyclerView.setAdapter(createAdapter());
        if (isPullToRefreshEnabled()) {
            setupPullToRefresh((SwipeRefreshLayout) rootView.findViewById(R.id.view_pull_to_refresh),
                    recyclerView);
        } else {
            // Without pull to refresh, the swipe layout is disabled so swiping cannot trigger
            // refreshList.
            rootView.findViewById(R.id.view_pull_to_refresh).setEnabled(false);
        }
    }

    /**
     * Does nothing if either view is null. Otherwise each swipe runs refreshList and then clears
     * the spinner immediately.
     */
    public void setupPullToRefresh(final SwipeRefreshLayout swipeRefreshLayout, final RecyclerView recyclerView) {
        if (swipeRefreshLayout != null && recyclerView != null) {
            swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.background_progress_pull_refresh);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshList();
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * A RefreshableAdapter is refreshed, a LoadMoreAdapter has its items cleared, and other
     * adapters are untouched. A null recyclerView or adapter is ignored.
     */
    protected void refreshList() {
        if (recyclerView != null && recyclerView.getAdapter() != null) {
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
