/*
 * Shows the account's favourite songs in a vertical list loaded 10 per page from
 * "userFavourite/song". Two receivers are registered on the MainActivity in onAttach and removed
 * in onDetach. One handles the system DownloadManager completion broadcast. It looks up the
 * SongRealm for that download and the current account, then redraws each loaded row whose Song id
 * matches. The other handles "album_change" and calls refreshList.
 */
package vn.com.mimenix.nhac.vn.account.musicfavorite;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.realm.Realm;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class SongFavoriteFragment extends LoadingListFragment {

  protected LoadMoreAdapter adapter;

  @Override protected RecyclerView.Adapter<?> createAdapter() {
    adapter = new LoadMoreAdapter(getActivity());
    adapter.setApiMethod("userFavourite/song").setPageSize(10).setTypeResolver(
        new ModelTypeFactory() {
          @Override public int getViewType(ListItem model) {
            return R.string.type_song_image_no_divider;
          }
        }).setPageListener(this).setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
    adapter.setNoDataView(R.layout.layout_no_data, null);
    return adapter;
  }

  @Override protected RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  /**
   * Kept as a field so onDetach can unregister the same instance.
   */
  private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

    @Override public void onReceive(Context context, final Intent intent) {
      // The lookup runs 200 ms after the broadcast, on the looper of the thread that received it.
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          // Falls back to -1 if the broadcast carries no download id.
          long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
          // The instance opened here is closed in the finally block, so it is released even if the
          // query or the loop throws.
          Realm realm = Realm.getDefaultInstance();
          try {
          // findFirst returns null when no record matches both the download id and the current
          // account id. The null check below covers that case.
          SongRealm songDownloading = realm
              .where(SongRealm.class)
              .equalTo("idDownloadManeger", downloadId)
              .equalTo("idAccount", NhacApplication.getAccount().id)
              .findFirst();
          // The finished download may not belong to a song of the current account
          if (adapter != null && songDownloading != null) {
            // The scan covers all loaded items, and every matching row is notified, not just the
            // first.
            for (int i = 0; i < adapter.getItems().size(); i++) {
              // The instanceof guard keeps non-Song items from being cast.
              if (adapter.getItem(i) instanceof Song
                  && ((Song) adapter.getItems().get(i)).id == songDownloading.realmGet$id()) {
                // Rebinds only this row rather than the whole list.
                adapter.notifyItemChanged(i);
              }
            }
          }
          } finally {
            realm.close();
          }
        }
      }, 200);
    }
  };
  private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
    @Override public void onReceive(Context context, Intent intent) {
      refreshList();
    }
  };

  /**
   * Uses context-level receivers rather than LocalBroadcastManager, because DownloadManager's
   * completion broadcast is a system broadcast. The cast needs a MainActivity host; any other host
   * throws ClassCastException.
   */
  @Override public void onAttach(Context context) {
    super.onAttach(context);
    ((MainActivity) getContext()).registerReceiver(downloadReceiver,
        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    ((MainActivity) getContext()).registerReceiver(albumChangeReceiver,
        new IntentFilter("album_change"));
  }

  @Override public void onDetach() {
    // Each unregister has its own try block, because unregisterReceiver throws for a receiver that
    // is not registered. A failure on the first one still lets the second run.
    try {
      ((MainActivity) getContext()).unregisterReceiver(downloadReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      ((MainActivity) getContext()).unregisterReceiver(albumChangeReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onDetach();
  }

  @Override protected LoadingPresenter createLoader() {
    return AppUtils.zeroPadding(rootView, getActivity());
  }

  @Override public boolean isAnalyticsEnabled() {
    return false;
  }
}
