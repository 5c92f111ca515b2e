package vn.com.mimenix.nhac.vn.account.offline.musicdevice;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customlayout.CustomLinearLayoutManager;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

/**
 * Fragment display list of items
 */
public abstract class OfflineListFragment extends LoadingListFragment {
    /**
     * Stays null until the first initViews call; that null check is what tells the first load,
     * which seeds the list and starts LoadTask, from later calls that go straight to
     * super.initViews.
     */
    public ArrayList<RecyclerItem> items;
    protected LoadMoreAdapter adapter;
    private LoadTask loadTask;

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
        // Nothing runs while the fragment is detached, since the steps below need getContext,
        // getString and the host activity.
        if (!isAdded())
            return;
        // The first pass fills items from getItems, then LoadTask appends loadItems results and
        // calls initViews again. Items is non-null by then, so the second pass reaches
        // super.initViews.
        if (items == null) {
            items = new ArrayList<>();
            if(NhacApplication.getAccount() != null){
                if(getItems() != null && getItems().size() > 0){
                    items.addAll(getItems());
                }
            } else {
                // The host must be a MainActivity. When NhacApplication.getAccount() is null, getItems is
                // used only if the last logout id is not "1".
                if (!"1".equals(LoginStorage.getLastLogoutId((MainActivity) getContext()))) {
                    if(getItems() != null && getItems().size() > 0){
                        items.addAll(getItems());
                    }
                }
            }
            // Items must exist before the task starts, because onItemsLoaded appends into this
            // same list.
            loadTask = new LoadTask();
            loadTask.execute();
        } else {
            super.initViews();
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling makes onItemsLoaded return early, so nothing touches the activity after
        // destroy.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * The default adds nothing; subclasses override this to supply extra items, and it runs on the
     * background thread.
     */
    protected ArrayList<RecyclerItem> loadItems() {
        return new ArrayList<>();
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity(), items);
        adapter.setHasMore(false).setMarginTop(0).setMarginBottom(0);
        adapter.setNoDataView(R.layout.layout_no_data, null);
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new CustomLinearLayoutManager(getActivity());
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<RecyclerItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure showing the dialog is ignored so the load still goes ahead.
            try {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    ((MainActivity) activity).showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the loading dialog backs out of this screen.
                            ActivitiBase baseActivity = getBaseActivity();
                            if (baseActivity != null) {
                                baseActivity.onBackPressed();
                            }
                        }
                    });
                }
            } catch (Exception ignored) {
            }
        }

        @Override
        protected ArrayList<RecyclerItem> doInBackground(Void... params) {
            return loadItemsInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<RecyclerItem> objects) {
            onItemsLoaded(objects);
        }

        protected ArrayList<RecyclerItem> loadItemsInBackground(Void... params) {
            ArrayList<RecyclerItem> objects = loadItems();
            // A null result tells onItemsLoaded there is nothing to add.
            return isCancelled() ? null : objects;
        }

        protected void onItemsLoaded(ArrayList<RecyclerItem> items) {
            if (isCancelled()) return;
            ((MainActivity) getActivity()).hideLoading();
            if (items != null && items.size() > 0) {
                // The parameter shadows the field, hence the qualified name; a null or empty
                // result leaves the field unchanged.
                OfflineListFragment.this.items.addAll(items);
            }

            // Re-enters initViews with items now non-null, so this call reaches super.initViews and
            // does not start another task.
            initViews();
        }
    }

    /**
     * May return null or an empty list; both are skipped when seeding items.
     */
    protected abstract ArrayList<RecyclerItem> getItems();
}
