/*
 * Shows the "hot" song chart for one nation as a vertical paged list and keeps its rows in step
 * with two broadcasts. createAdapter builds a LoadMoreAdapter that loads pages from
 * "song/listbycategory" with the parameters from buildParams, and the fragment acts as its page
 * listener. initViews registers a favourite-change receiver and a download-complete receiver on
 * the host MainActivity, and onDetach unregisters both. Both receivers share the adapter field,
 * find rows by song id and redraw only those rows.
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

public class SongHotFragment extends BaseChartFragment {
    /**
     * Set in createAdapter; the receivers check it for null, so a broadcast that arrives while it
     * is unset changes nothing.
     */
    LoadMoreAdapter adapter;
    /**
     * Handles "album_change" broadcasts by copying the favourite flag from the SongPut extra onto
     * each loaded Song with the same id.
     */
    private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut songPut = (SongPut) intent.getSerializableExtra("song");
            if (songPut != null) {
                if (adapter != null) {
                    Song song;
                    // The loop does not stop at the first match, so every entry of the same song
                    // is updated; items that are not a Song are skipped.
                    for (int i = 0; i < adapter.getItems().size(); i++) {
                        if (adapter.getItem(i) instanceof Song) {
                            song = (Song) adapter.getItems().get(i);
                            if (song.id == songPut.id) {
                                // Changes the Song object the adapter holds, so the flag also
                                // survives later rebinding of the row.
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
            // onReceive runs on the main thread, so this Handler posts the lookup back to that
            // thread 200 ms later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // -1 is the fallback when the intent carries no download id.
                    long downLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (context != null) {
                        // The default configuration is set before getDefaultInstance so the query
                        // below runs against the app's database.
                        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));
                        Realm realm = Realm.getDefaultInstance();
                        // findFirst returns null when the finished download is not a stored song
                        // of the signed-in account, and then no row is touched.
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
                        // Closes the instance opened above; songDownloadRealm is not read after
                        // this.
                        realm.close();
                    } else {
                        // With no context there is nothing to query, so every row is redrawn.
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
        // All items get the same song-with-image view type, and the request parameters are taken
        // once, when the adapter is built.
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
     * The cast requires a MainActivity host; the receivers live on the activity, so onDetach must
     * remove them.
     */
    @Override
    protected void initViews() {
        ((MainActivity) getContext()).registerReceiver(albumChangeReceiver, new IntentFilter("album_change"));
        ((MainActivity) getContext()).registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        super.initViews();
    }

    @Override
    protected LinkedHashMap<String, String> buildParams() {
        return RequestManager.toMap(StringPair.of("type", getChartType()), StringPair.of("id", nation.id));
    }

    @Override
    public void onDetach() {
        // Each unregister sits in its own try, so an exception from the first still lets the
        // second run before super.onDetach.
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
    protected String getChartType() {
        // Sent as the "type" request parameter by buildParams.
        return "hot";
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }
}
