/*
 * Shows the song chart as a paged list and keeps its rows in step with download and favourite
 * events. createAdapter builds a load-more adapter for the chart API with parameters from
 * buildParams and a page size of 20. Once a page brings items, it stops further paging and
 * broadcasts the first song's artist image locally. onAttach registers two receivers on the host
 * activity and onDetach unregisters them; both receivers act on the adapter field that
 * createAdapter fills.
 */
package vn.com.mimenix.nhac.vn.chart;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import io.realm.Realm;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class SongChartFragment extends BaseChartFragment {
    /**
     * Kept as a field so the receivers below can reach the rows; it is null until createAdapter
     * runs, which is why both receivers check it.
     */
    protected LoadMoreAdapter adapter;
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("chart")
                .setItemClickListener(this)
                .setPageSize(20)
                .setParams(buildParams())
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem model) {
                        return R.string.item_song_chart;
                    }
                });
        adapter.setPageListener(new PageLoadListener() {
            @Override
            public void onPageResult(boolean isFirstpage, int totalItemsAvailable, ApiResponse response) {
                // isAdded guards the getContext call below, which needs an attached fragment; an
                // empty result sends nothing.
                if (isAdded() && adapter.getItems().size() > 0) {
                    // Clears the adapter's has-more flag as soon as a page brings items, so the
                    // chart is not paged further.
                    adapter.setHasMore(false);
                    // The action and the extra key are the same string, and the video chart sends
                    // on this action with a different inner key, so a receiver can tell a song
                    // image from a video thumbnail.
                    Intent i = new Intent("bundle type link image");
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle image song", ((Song) adapter.getItems().get(0)).getArtistImageUrl());
                    i.putExtra("bundle type link image", bundle);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                }
            }
        });
        return adapter;
    }
    @Override
    protected String getChartType() {
        return "song";
    }

    @Override
    public void onAttach(Context context) {
        // Registering on the activity rather than the local broadcast manager lets the system
        // DownloadManager completion broadcast reach this fragment; the cast requires a
        // MainActivity host.
        super.onAttach(context);
        ((MainActivity) getContext()).registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        ((MainActivity) getContext()).registerReceiver(favouriteReceiver, new IntentFilter("album_change"));
    }

    @Override
    public void onDetach() {
        // Each unregister has its own try, so a failure on the first, such as a receiver that was
        // never registered, does not skip the second.
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(favouriteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The work runs 200 ms later on the receiving thread's handler, so getActivity is
            // checked then, as the fragment may have been detached in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        // -1 is returned when the intent carries no download id.
                        long intExtra = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
                        Realm realm = Realm.getDefaultInstance();
                        // Matches both the DownloadManager id and the signed-in account's id.
                        SongRealm realmResults = realm.where(SongRealm.class)
                                .equalTo("idDownloadManeger", intExtra)
                                .equalTo("idAccount", NhacApplication.getAccount().id)
                                .findFirst();
                        // The finished download may not be a song stored for this account
                        if (adapter != null && realmResults != null) {
                            // The loop does not stop at the first match, so every row carrying
                            // that song id is redrawn.
                            for (int i = 0; i < adapter.getItems().size(); i++) {
                                if (adapter.getItem(i) instanceof Song && ((Song) adapter.getItems().get(i)).id == realmResults.realmGet$id()) {
                                    adapter.notifyItemChanged(i);
                                }
                            }
                        }
                        realm.close();
                    }
                }
            }, 200);
        }
    };
    /**
     * Copies the favourite flag from a SongPut broadcast onto matching rows; only the model fields
     * change, and rows show the new flag when next bound.
     */
    private BroadcastReceiver favouriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent without the song extra yields null and is ignored.
            SongPut songPut = (SongPut) intent.getSerializableExtra("song");
            if (songPut != null && adapter != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (adapter.getItem(i) instanceof Song && ((Song) adapter.getItems().get(i)).id == songPut.id) {
                        ((Song) adapter.getItems().get(i)).favourite = songPut.favorite;
                    }
                }
            }
        }
    };
}
