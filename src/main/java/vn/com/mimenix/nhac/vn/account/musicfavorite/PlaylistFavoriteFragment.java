/*
 * Shows the account's favourite playlists in a two-column staggered grid. It uses the same
 * "userFavourite/album" API method as the album tab, adds the request parameter type=playlist, and
 * loads 10 per page. The "album_change" local broadcast triggers refreshList. It is registered in
 * initViews and removed in onDetach, so the same broadcast refreshes both this tab and the album
 * tab.
 */
package vn.com.mimenix.nhac.vn.account.musicfavorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class PlaylistFavoriteFragment extends LoadingListFragment{
    protected LoadMoreAdapter adapter;
    /**
     * Despite its name, this receiver reloads this playlist list. It is kept as a field so the
     * same instance is unregistered.
     */
    private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override protected RecyclerView.Adapter<?> createAdapter() {
        // LinkedHashMap keeps the parameters in insertion order; only one key is set here.
        LinkedHashMap<String,String> params =new LinkedHashMap<>();
        params.put("type","playlist");
        adapter = new LoadMoreAdapter(getActivity());
        // The type parameter is the only request difference, shown in this code, between this tab
        // and the album tab.
        adapter.setApiMethod("userFavourite/album").setPageSize(10).setParams(params).setTypeResolver(new ModelTypeFactory() {
            @Override public int getViewType(ListItem model) {
                return R.string.item_playlist_horizon;
            }
        }).setPageListener(this).setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        // layout_no_data is the empty-state view.
        adapter.setNoDataView(R.layout.layout_no_data,null);
        return adapter;
    }

    @Override protected void initViews() {
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(albumChangeReceiver, new IntentFilter("album_change"));
        super.initViews();
    }

    @Override public void onDetach() {
        // Failures here are printed and ignored, so super.onDetach always runs.
        try {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(albumChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    @Override protected RecyclerView.LayoutManager createLayoutManager() {
        // Two vertical columns.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
    @Override protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override public boolean isAnalyticsEnabled() {
        return false;
    }

}
