/*
 * Shows the "new" song chart for one nation as a vertical paged list and keeps its rows current.
 * createAdapter builds a LoadMoreAdapter that pages through "song/listbycategory" using
 * buildParams, with this fragment as page listener. initViews registers a favourite-change
 * receiver and a download-complete receiver on the host MainActivity, and onDetach removes them.
 * Both receivers use the shared adapter field and redraw only the rows whose song id matches the
 * broadcast.
 */
package vn.com.mimenix.nhac.vn.song;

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
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.chart.BaseChartFragment;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;

public class SongNewFragment extends BaseChartFragment {
    /**
     * Assigned in createAdapter; both receivers do nothing while it is still null.
     */
    LoadMoreAdapter adapter;
    /**
     * On an "album_change" broadcast, copies the favourite flag from the SongPut extra to each
     * loaded Song whose id matches and redraws that row.
     */
    private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut songPut = (SongPut) intent.getSerializableExtra("song");
            if (songPut != null) {

                if (adapter != null) {
                    Song song;
                    // Checks every position, so duplicate entries of one song are all updated;
                    // non-Song items are skipped.
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        if (adapter.getItem(i) instanceof Song) {
                            song = (Song) adapter.getItems().get(i);
                            if (song.id == songPut.id) {
                                // The adapter's own Song object is changed, so the flag is kept
                                // when the row is rebound later.
                                song.favourite = songPut.favorite;
                                adapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
            }
        }
    };
    // Refreshes the row of a song whose download has just finished
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // onReceive runs on the main thread, so the delayed lookup also runs there, 200 ms
            // after the broadcast.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Falls back to -1 when the intent has no download id.
                    long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (context != null) {
                        // Setting the default configuration first makes getDefaultInstance open
                        // the app's database.
                        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));
                        Realm realm = Realm.getDefaultInstance();
                        // Looks up the song saved for this DownloadManager id and the signed-in
                        // account; null means the download is not one of its songs and no row
                        // changes.
                        SongRealm songDownloadRealm = realm.where(SongRealm.class).equalTo("idDownloadManeger", downLoadId).equalTo("idAccount", NhacApplication.getAccount().id).findFirst();
                        if (adapter != null && songDownloadRealm != null) {
                            for (int i = 0; i < adapter.getItems().size(); i++) {
                                if (adapter.getItem(i) instanceof Song) {
                                    if (((Song) adapter.getItems().get(i)).id == songDownloadRealm.realmGet$id()) {
                                        adapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                        // Closes the instance opened above once the rows have been notified.
                        realm.close();
                    } else {
                        // Without a context no lookup is possible, so all rows are redrawn.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }, 200);
        }


    };

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {

        adapter = new LoadMoreAdapter(getActivity());
        // All items share one view type, and the parameters are fixed when the adapter is created.
        adapter.setApiMethod("song/listbycategory")
                .setPageListener(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_song_image;
                    }
                })
                .setParams(buildParams())
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    /**
     * The cast assumes the host is a MainActivity; receivers registered on it must be removed in
     * onDetach.
     */
    @Override
    protected void initViews() {
        ((MainActivity) getContext()).registerReceiver(albumChangeReceiver, new IntentFilter("album_change"));
        ((MainActivity) getContext()).registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        super.initViews();
    }

    @Override
    public void onDetach() {
        // Separate try blocks let the second unregister run even if the first throws.
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadCompleteReceiver);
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

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        return RequestManager.toMap(StringPair.of("type", getChartType()), StringPair.of("id", nation.id));
    }

    @Override
    protected String getChartType() {
        // buildParams sends this as the "type" parameter, which separates this list from the hot
        // chart.
        return "new";
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
}
