/*
 * Shows one list page whose adapter and layout manager arrive together as a PageData under the
 * "data for page" argument. initViews reads that object, makes this fragment the adapter's page
 * listener, lets the superclass build the list from it, then clears the argument. onNewArguments
 * reuses the fragment for a new PageData with the same pageId and rebuilds only when the adapter's
 * request differs.
 */
package vn.com.mimenix.nhac.vn.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

public class DataPageFragment extends LoadingListFragment {
    private PageData pageData;

    @Override
    protected void initViews() {
        pageData = (PageData) getArguments().getSerializable("data for page");

        if (pageData != null) {
            pageData.adapter.setPageListener(this);
            super.initViews();
            // The entry is cleared after use, so a later initViews call with no new PageData sets
            // pageData to null and skips all setup.
            getArguments().putSerializable("data for page", null);
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        return pageData.adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return pageData.layoutManager;
    }

    @Override
    public boolean onNewArguments(Bundle data) {
        PageData info = (PageData) data.getSerializable("data for page");
        // A different pageId, or no page shown yet, returns false so the caller can handle the
        // arguments another way. When pageData is set, data must carry a PageData.
        if (pageData != null && pageData.pageId == info.pageId) {
            // The same request keeps the current list untouched. Otherwise the new PageData is
            // stored and initViews rebuilds the list from it.
            if (pageData.adapter.isSameRequest(info.adapter)) {
                return true;
            }
            getArguments().putSerializable("data for page", info);
            initViews();
            return true;
        }
        return false;
    }

    @Override
    public String getTitle() {
        // pageId doubles as the string resource id of the title. Before a PageData is loaded, the
        // "page_title" argument is used.
        return pageData != null ? getResources().getString(pageData.pageId)
                : getArguments().getString("page_title");
    }



}
