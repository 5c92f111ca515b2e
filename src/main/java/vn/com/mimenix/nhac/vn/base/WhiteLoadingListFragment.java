/*
 * Same defaults as the loading list base: loader started before the list is built, no title, page
 * type 0, cacheable, analytics on. In addition, the list background is set to white after the
 * superclass creates the RecyclerView.
 */
package vn.com.mimenix.nhac.vn.base;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.util.AppUtils;

public abstract class WhiteLoadingListFragment extends TitledListFragment implements PageSettings {

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.statusBarPadding(rootView, getPageHost());
    }

    @Override
    protected void initViews() {
        createLoader().start();
        super.initViews();
        // This has to follow super.initViews, which assigns recyclerView.
        recyclerView.setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    protected boolean isPageFragment() {
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public int getPageType() {
        return 0;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return true;
    }
}
