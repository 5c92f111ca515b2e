/*
 * Lists the user's recently played songs in a vertical list, paged from "song/recent" by
 * LoadMoreAdapter with pull-to-refresh. Two receivers live between onAttach and onDetach: one
 * reloads the list on the "meida_clear" broadcast, the other reacts to finished system downloads
 * by looking up the matching SongRealm record for the current account and redrawing that song's
 * rows.
 */
package vn.com.mimenix.nhac.vn.account;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customlayout.CustomLinearLayoutManager;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.PlayAll;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class RecentSongsFragment extends LoadingListFragment {

    protected LoadMoreAdapter adapter ;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {

        ArrayList<RecyclerItem> listpaly = new ArrayList<>();
        // The adapter is seeded with a PlayAll row as its initial items.
        listpaly.add(new PlayAll());

        adapter = new LoadMoreAdapter(getActivity(),listpaly);
        adapter.setTypeResolver(new ModelTypeFactory() {
            @Override
            public int getViewType(ListItem item) {
                return R.string.type_song_image;
            }

            @Override
            public Class getItemClass(JSONObject jsonObject) {
                return Song.class;
            }

        }).setApiMethod("song/recent").setItemClickListener(this);

        // listpaly still holds only the PlayAll object here, so its size is 1, the check holds and
        // that row is removed from the adapter's items before any song loads.
        if(listpaly.size() < 2)
            adapter.getItems().removeAll(listpaly);

        adapter.setNoDataText(getString(R.string.you_not_listen_song));

        return adapter;

    }
    /**
     * Same history-cleared reload as the other recent lists.
     */
    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    } ;

    // Refreshes the row of the song whose download just completed.
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The Handler binds to the thread running onReceive, the main thread for receivers
            // registered without a handler, so the lookup and row updates run there 200 ms later.
            final Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Reads the id DownloadManager puts in EXTRA_DOWNLOAD_ID; -1 when the extra is
                    // absent.
                    long downloadId = intent.getLongExtra("extra_download_id", -1);

                    Realm realm = Realm.getDefaultInstance();
                    try {
                    // The record must match both the download id and the current account; a null
                    // result leaves the list unchanged.
                    SongRealm song = realm.where(SongRealm.class).equalTo("idDownloadManeger", downloadId)
                            .equalTo("idAccount", NhacApplication.getAccount().id)
                            .findFirst();
                    if(null != adapter && null != song){
                        // Every position holding a Song with the stored id is notified, so
                        // duplicate rows all redraw; other item types are skipped.
                        for (int i = 0; i < adapter.getItems().size(); i++) {

                            if(adapter.getItem(i) instanceof Song){
                                if(  ((Song)adapter.getItems().get(i)).id == song.realmGet$id() ){
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        }
                    }
                    } finally {
                        // Closing in finally releases the Realm instance even when the query or
                        // the notify loop throws.
                        realm.close();
                    }


                }
            }, 200);
        }
    } ;


    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new CustomLinearLayoutManager(getActivity());
    }
    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding( rootView,getActivity());
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((MainActivity)getContext()).registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // Registered once, so clearing the history reloads the list without a manual refresh.
        ((MainActivity)getContext()).registerReceiver(clearReceiver, new IntentFilter("meida_clear"));
    }

    @Override
    public void onDetach() {
        // Each unregister has its own try block, so a failure on the download receiver still lets
        // the clear receiver be removed.
        try{
            ((MainActivity)getContext()).unregisterReceiver(downloadReceiver);

        }catch (Exception error){
            error.printStackTrace();
        }
        try{
            ((MainActivity)getContext()).unregisterReceiver(clearReceiver);
        }catch (Exception error){
            error.printStackTrace();
        }
        super.onDetach();
    }
}
