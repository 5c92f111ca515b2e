/*
 * Lists song results for the keyword passed in its arguments, in a vertical list. Pages come from
 * the "search" API call with type "song", loaded through a load-more adapter. While the fragment
 * is attached, two broadcast receivers registered on the hosting MainActivity keep the shown rows
 * current. One copies a changed favourite flag into matching songs, and the other refreshes a
 * song's row after a system download completes. Both are registered in initViews, unregistered in
 * onDetach, and use the adapter field that createAdapter sets.
 */
package vn.com.mimenix.nhac.vn.search;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.realm.Realm;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.base.PullRefreshListFragment;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class SongSearchFragment2 extends PullRefreshListFragment {
    private String keyword;
    LoadMoreAdapter adapter;

    @Override
    protected void initViews() {
        ((MainActivity) getContext()).registerReceiver(albumReceiver, new IntentFilter("album_change"));
        ((MainActivity) getContext()).registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The keyword must be set before createAdapter builds the request parameters from it.
        keyword = getArguments().getString("keyword search");
        super.initViews();
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        // Every item is parsed as Song and drawn with one view type, whatever the JSON holds.
        adapter.setApiMethod("search")
            .setParams(RequestManager.toMap(StringPair.of("keyword", keyword), StringPair.of
                ("type", "song")))
            .setTypeResolver(new ModelTypeFactory() {
                @Override
                public int getViewType(ListItem listItem) {
                    return R.string.type_song_image_no_divider;
                }

                @Override
                public Class getItemClass(JSONObject object) {
                    return Song.class;
                }
            })
            .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    protected boolean isHeaderEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each unregister sits in its own try, so if the first throws (for example, because the
        // receiver is not registered) the second still runs.
        try {
            ((MainActivity) getContext()).unregisterReceiver(albumReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver albumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut song = (SongPut) intent.getSerializableExtra("song");
            if (song != null && adapter != null) {
                // Every row whose Song id equals the broadcast song's id gets the new favourite
                // value. The loop does not stop at the first match, so duplicate rows are all
                // updated.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItem(i) instanceof Song && ((Song) adapter.getItems().get(i)).id == song.id) {
                        ((Song) adapter.getItems().get(i)).favourite = song.favorite;
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
    };
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The lookup runs 200 ms later on the handler of the thread that received the
            // broadcast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A missing download id yields -1, which the query below then matches against.
                    long downloadId = intent.getLongExtra(DownloadManager
                        .EXTRA_DOWNLOAD_ID, -1);
                    // The default Realm configuration is reset on every broadcast before an
                    // instance is opened; that instance is closed at the end of the run.
                    Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));
                    Realm realm = Realm.getDefaultInstance();
                    // With no signed-in account, the query uses account id 0.
                    int idAccount = NhacApplication.getAccount() != null ? NhacApplication
                        .getAccount().id : 0;
                    SongRealm song = realm.where(SongRealm.class).equalTo
                        ("idDownloadManeger", downloadId).equalTo("idAccount",
                        idAccount).findFirst();
                    if (adapter != null && song != null) {
                        for (int i = 0; i < adapter.getItems().size(); i++)
                            if (adapter.getItem(i) instanceof Song) {
                                if (((Song) adapter.getItems().get(i)).id ==
                                    song.realmGet$id()) {
                                    // Only a rebind is requested; no item field is changed here.
                                    adapter.notifyItemChanged(i);
                                }
                            }
                    }
                    realm.close();
                }
            }, 200);
        }
    };
}
