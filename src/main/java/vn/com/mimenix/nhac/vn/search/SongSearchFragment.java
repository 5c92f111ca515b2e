/*
 * Shows song search results for a keyword and reports that keyword to the parent SearchFragment.
 * The list is built only once items is non-null; otherwise initViews takes the empty-state path
 * and leaves the list unbuilt. onNewArguments swaps in a new keyword by clearing the old list and
 * rerunning initViews. The download receiver is registered on attach and unregistered on detach.
 */
package vn.com.mimenix.nhac.vn.search;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SongSearchFragment extends LoadingListFragment {

    private String keyword;
    /**
     * Backing list shared with the adapter. Null means there are no results yet, which sends
     * initViews down the empty-state branch.
     */
    private ArrayList<RecyclerItem> items;
    private BroadcastReceiver receiver;
    LoadMoreAdapter adapter;

    @Override
    protected void initViews() {
        // Always re-read from the arguments; onNewArguments writes the new key there before
        // calling this.
        this.keyword = this.getArguments().getString("keyword search");
        if (items == null) {
            onEmptyState();
        } else {
            super.initViews();
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setPadding(0, 0, 0, 0);
        }
        // The parent receives the raw keyword from getTitle, not the formatted title set here, and
        // the cast requires this fragment to be nested in a SearchFragment.
        showTitle();
        if (!TextUtils.isEmpty(getTitle())) {
            ((SearchFragment) getParentFragment()).setKeyword(this.getTitle());
        }
    }

    private void showTitle() {
        String query = keyword;
        // Html.fromHtml followed by toString strips any markup from the title_search_page format,
        // leaving plain text with the keyword in place.
        setTitle(Html.fromHtml(String.format(getString(R.string.title_search_page), query)).toString());
    }

    @Override
    public String getTitle() {
        return keyword;
    }

    @Override
    public boolean onNewArguments(Bundle arguments) {
        String newKey = arguments.getString("keyword search");
        // An empty key or an unchanged keyword does nothing, but true is still returned, so the
        // arguments always count as handled.
        if (!TextUtils.isEmpty(newKey) && !newKey.equals(this.keyword)) {
            if (this.items != null) items.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            if (recyclerView != null) recyclerView.setVisibility(View.GONE);
            items = null;
            // Must come before initViews, which reads the keyword back from the arguments.
            getArguments().putString("keyword search", newKey);
            this.keyword = newKey;
            this.initViews();
        }
        return true;
    }

    private void onEmptyState() {

    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity(), items);
        // No paging: the adapter shows only what items holds.
        adapter.setHasMore(false);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity) getContext()).registerReceiver(
                receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public void onDetach() {
        // unregisterReceiver throws when the receiver was never registered, so the error is caught
        // to let detach finish.
        try {
            ((MainActivity) getContext()).unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDetach();
    }
}
