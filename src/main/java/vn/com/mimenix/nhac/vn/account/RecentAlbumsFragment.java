/*
 * Lists the user's recently played albums in a two-column staggered grid, paged from the
 * "album/recent" API by LoadMoreAdapter with pull-to-refresh. The base LoadingListFragment calls
 * the create methods; this class only supplies adapter, layout manager and loader. A receiver
 * registered in onAttach and removed in onDetach listens for the "meida_clear" broadcast sent
 * after the history is cleared and reloads the list.
 */
package vn.com.mimenix.nhac.vn.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class RecentAlbumsFragment extends LoadingListFragment {

    LoadMoreAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        // Every item is built as an Album and drawn with the horizontal album layout, whatever its
        // JSON holds; the string resource id serves as the view type.
        adapter.setTypeResolver(new ModelTypeFactory() {
            @Override
            public int getViewType(ListItem item) {
                return R.string.item_album_normal_horizon;
            }

            @Override
            public Class getItemClass(JSONObject jsonObject) {
                return Album.class;
            }
        })
                .setApiMethod("album/recent")
                .setItemClickListener(this)
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        adapter.setNoDataText(getString(R.string.you_not_listen_album));
        return adapter;
    }
    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
    // Registered once, so clearing the history reloads the list without a manual refresh.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity)getContext()).registerReceiver(clearReceiver, new IntentFilter("meida_clear"));
    }
    /**
     * Reloads through the base class's refreshList when the history-cleared broadcast arrives.
     */
    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    } ;

    @Override
    public void onDetach() {
        // Unregistering is wrapped so an exception, such as for a receiver that was never
        // registered, is printed instead of breaking detach.
        try{
            ((MainActivity)getContext()).unregisterReceiver(clearReceiver);
        }catch (Exception error){
            error.printStackTrace();
        }
        super.onDetach();
    }



    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView,getActivity());
    }
}
