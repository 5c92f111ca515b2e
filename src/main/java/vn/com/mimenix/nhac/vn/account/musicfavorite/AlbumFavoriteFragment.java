/*
 * Shows the account's favourite albums in a two-column staggered grid that a LoadMoreAdapter loads
 * 10 per page from "userFavourite/album". This fragment is the adapter's page listener. A local
 * "album_change" broadcast triggers refreshList. The receiver is registered in initViews and
 * removed in onDetach, so those two calls must stay paired. The loader comes from
 * AppUtils.zeroPadding, and analytics is off.
 */
package vn.com.mimenix.nhac.vn.account.musicfavorite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class AlbumFavoriteFragment extends LoadingListFragment {
  protected LoadMoreAdapter adapter;
  /**
   * Held in a field so that onDetach unregisters the same instance that initViews registered.
   */
  private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      refreshList();
    }
  };

  @Override protected RecyclerView.Adapter<?> createAdapter() {
    adapter = new LoadMoreAdapter(getActivity());
    adapter.setApiMethod("userFavourite/album")
        .setPageSize(10)
        .setTypeResolver(new ModelTypeFactory() {
          @Override public int getViewType(ListItem model) {
            return R.string.item_album_normal_horizon;
          }
        })
        .setPageListener(this)
        .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
    // layout_no_data is the empty-state view, and the second argument is null here.
    adapter.setNoDataView(R.layout.layout_no_data, null);
    return adapter;
  }

  /**
   * Registration happens before the base initViews runs.
   */
  @Override protected void initViews() {
    LocalBroadcastManager.getInstance(getContext())
        .registerReceiver(albumChangeReceiver, new IntentFilter("album_change"));
    super.initViews();
  }

  @Override public void onDetach() {
    // Any exception from unregistering is printed and swallowed, so super.onDetach still runs.
    try {
      LocalBroadcastManager.getInstance(getContext())
          .unregisterReceiver(albumChangeReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDetach();
  }

  @Override protected RecyclerView.LayoutManager createLayoutManager() {
    // Two spans, laid out vertically, giving a two-column grid.
    return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
  }

  @Override protected LoadingPresenter createLoader() {
    return AppUtils.zeroPadding(rootView, getActivity());
  }

  @Override public boolean isAnalyticsEnabled() {
    return false;
  }
}
