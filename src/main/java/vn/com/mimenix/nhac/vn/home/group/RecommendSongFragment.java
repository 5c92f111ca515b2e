/*
 * Shows a list of recommended songs. The list is fetched once from song/recommend with a limit of
 * 100 and no paging parameters, and every row uses the song image view type. When a load-more
 * result arrives, each loaded song gets songWhere set to 1 and further paging stops. Two broadcast
 * receivers keep rows up to date. One copies favourite changes from "album_change" broadcasts, and
 * the other refreshes rows when a DownloadManager download completes. Both are registered in
 * initViews and unregistered in onDetach, through a context that must be a MainActivity.
 */
package vn.com.mimenix.nhac.vn.home.group;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import io.realm.Realm;

import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class RecommendSongFragment extends LoadingListFragment {
    /**
     * Set in createAdapter and read by both receivers, which check it for null before using it.
     */
    protected LoadMoreAdapter adapter;

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        // Paging parameters are left off, so only the limit parameter from getParams goes with the
        // request.
        adapter.setApiMethod("song/recommend")
                .setSendPagingParams(false)
                .setParams(getParams())
                .setItemClickListener(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem listItem) {
                        return R.string.type_song_image;
                    }
                })
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));

        adapter.setPageListener(new PageLoadListener() {
            @Override
            public void onPageResult(boolean isLoadMore, int page, ApiResponse response) {
                // Only a load-more result changes items. It marks every loaded Song, skipping
                // nulls, and then stops further loading. A first-page result passes through
                // untouched.
                if (isLoadMore) {
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        RecyclerItem item = (RecyclerItem) adapter.getItems().get(i);
                        if (item != null && item instanceof Song) {
                            ((Song) item).songWhere = 1;
                        }
                    }
                    adapter.setHasMore(false);
                }
            }
        });
        return adapter;
    }

    @Override
    protected void initViews() {
        // The receivers are registered on the activity, not on the fragment, so they outlive the
        // view until onDetach removes them.
        super.initViews();
        ((MainActivity) getContext()).registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ((MainActivity) getContext()).registerReceiver(songUpdateReceiver, new IntentFilter("album_change"));
    }

    /**
     * Receives "album_change" broadcasts carrying a SongPut under "song". Each Song row with the
     * same id gets its favourite flag copied from it.
     */
    private BroadcastReceiver songUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a SongPut is ignored.
            SongPut songPut = (SongPut) intent.getSerializableExtra("song");
            if (songPut != null) {
                if (adapter != null) {
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        if (adapter.getItem(i) instanceof Song) {
                            // Compares ids with ==. Every row that matches is updated, not just
                            // the first.
                            if (((Song) adapter.getItems().get(i)).id == songPut.id) {
                                ((Song) adapter.getItems().get(i)).favourite = songPut.favorite;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs when DownloadManager reports a finished download, and redraws the row of the song tied
     * to that download.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Waits 200 ms before it reads the download record in the database.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses -1 when the broadcast carries no download id.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (getActivity() != null && NhacApplication.getAccount() != null) {
                        // Sets the default Realm configuration for the current activity, then
                        // opens an instance that is closed once the lookup is done.
                        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
                        Realm realm = Realm.getDefaultInstance();
                        // Finds the stored song for this download id and the signed-in account. If
                        // no record matches, no row is refreshed.
                        SongRealm songRealm = realm.where(SongRealm.class).equalTo("idDownloadManeger", Long.valueOf(downloadId)).equalTo("idAccount", Integer.valueOf(NhacApplication.getAccount().id)).findFirst();
                        if (adapter != null && songRealm != null) {
                            for (int i = 0; i < adapter.getItems().size(); i++) {
                                if (adapter.getItem(i) instanceof Song) {
                                    if (((Song) adapter.getItems().get(i)).id == songRealm.realmGet$id()) {
                                        // Redraws only the rows whose song id matches the
                                        // downloaded record.
                                        adapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                        realm.close();
                    } else {
                        // With no activity or no signed-in account, the whole list is redrawn.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, 200);
        }
    };

    @Override
    public void onDetach() {
        // Each unregister sits in its own try block, because unregisterReceiver throws for a
        // receiver that isn't registered. A failure on the first one still lets the second run.
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(songUpdateReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDetach();
    }

    protected LinkedHashMap<String, String> getParams() {
        // The only request parameter is limit=100.
        return RequestManager.toMap(StringPair.of("limit", "100"));
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public String getTitle() {
        return "Hôm nay bạn nghe gì?";
    }
}
