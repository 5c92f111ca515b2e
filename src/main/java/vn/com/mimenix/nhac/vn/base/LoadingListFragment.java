/*
 * Base for list pages that start a loading presenter before the list views are built. It answers
 * PageSettings with fixed defaults: no title, page type 0, cacheable, and analytics on.
 */
package vn.com.mimenix.nhac.vn.base;

import vn.com.mimenix.nhac.vn.util.AppUtils;

public abstract class LoadingListFragment extends TitledListFragment implements PageSettings {

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.statusBarPadding(rootView, getPageHost());
    }

    @Override
    protected void initViews() {
        // The loader starts before super.initViews, so it runs before the adapter and layout
        // manager are created.
        createLoader().start();
        super.initViews();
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
