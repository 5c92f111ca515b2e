/*
 * Base for the offline list screens, which load items from local storage instead of the network
 * and have pull-to-refresh turned off. On the first initViews, the shared items list is created
 * and filled from the subclass's getOfflineItems. initViews then calls itself once more, and that
 * second call reaches the LoadingListFragment setup. createAdapter wraps the same items list with
 * paging off, so subclasses that use items see whatever was loaded.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdownload;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customlayout.CustomLinearLayoutManager;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public abstract class OfflineListFragment extends LoadingListFragment {
    /**
     * Null until the first initViews; afterwards it is the list that the adapters built from it
     * show.
     */
    public ArrayList<RecyclerItem> items;
    protected LoadMoreAdapter adapter;
    @Override
    protected boolean isPullToRefreshEnabled() {
        return false;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getBaseActivity());
    }

    @Override
    protected void initViews() {
        // Nothing runs while the fragment is not attached to an activity.
        if(isAdded()){
            if (items == null) {
                items = new ArrayList<>();
                // Items load when an account is set, or, with no account, only when the last
                // logout id is not "1". Otherwise the list stays empty.
                if (NhacApplication.getAccount() != null) {
                    // getOfflineItems may run up to twice here, and each call is a fresh query; a
                    // null or empty result adds nothing.
                    if (getOfflineItems() != null && getOfflineItems().size() > 0) {
                        items.addAll(getOfflineItems());
                    }
                } else {
                    if (!"1".equals(LoginStorage.getLastLogoutId((MainActivity) getContext()))) {
                        if (getOfflineItems() != null && getOfflineItems().size() > 0) {
                            items.addAll(getOfflineItems());
                        }
                    }
                }
                // items are loaded now, so this call goes on to the base setup
                initViews();
            } else {
                super.initViews();
            }
        }

    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity(), items);

        adapter.setHasMore(false).setMarginTop(0).setMarginBottom(0);

        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new CustomLinearLayoutManager(getActivity());
    }


    /**
     * Returns this screen's items, or null when there are none to load or the query fails.
     */
    protected abstract ArrayList<RecyclerItem> getOfflineItems();
}
