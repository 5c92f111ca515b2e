package vn.com.mimenix.projectbase;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.RequestTag;

/**
 * Base page fragment. Subclasses inflate getLayoutResId() into rootView and build their views in
 * initViews(). It also listens to the pages and row taps of its lists.
 */
public abstract class BaseFragment extends Fragment implements RequestTag, PageLoadListener,
        LoadMoreAdapter.ItemClickListener {
    protected View rootView;

    protected abstract int getLayoutResId();

    /**
     * Builds the views once rootView is inflated.
     */
    protected void initViews() {
    }

    /** Runs once a page is created, before its views are built. */
    protected void loadData() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    /**
     * A page fragment fills the content frame of the host.
     */
    protected boolean isPageFragment() {
        return false;
    }

    /**
     * A clickable root keeps taps from reaching the page below when pages are stacked.
     */
    protected boolean isRootClickable() {
        return true;
    }

    /**
     * New arguments for a page already shown; returns true when the page took them.
     */
    public boolean onNewArguments(Bundle data) {
        return false;
    }

    public ActivitiBase getBaseActivity() {
        return (ActivitiBase) getActivity();
    }

    /**
     * The activity hosting this page; it shows the page title.
     */
    public ActivitiBase getPageHost() {
        return (ActivitiBase) getActivity();
    }

    public Context getFragmentContext() {
        return getActivity() != null ? getActivity() : getContext();
    }

    @Override
    public void onPageResult(boolean isSuccess, int size, ApiResponse response) {
    }

    /**
     * A tapped row opens the screen of its item.
     */
    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof BaseViewHolder) || !(getActivity() instanceof NhacActivityBase)) {
            return;
        }
        LoadMoreAdapter adapter = ((BaseViewHolder) holder).getAdapter();
        RecyclerItem item = adapter != null ? adapter.getItem(position) : null;
        if (item != null) {
            item.showDetailNew((NhacActivityBase) getActivity());
        }
    }
}
