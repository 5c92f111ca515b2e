/*
 * Lists the downloaded songs of the last logged-in account from Realm and then appends songs found
 * on the device, using OfflineListFragment's two-step load. getItems supplies the Realm songs on
 * the first initViews pass, and loadItems, run by the background task, supplies the device songs.
 * A "media_deleted" broadcast, registered with the host activity, removes songs that are neither
 * in Realm for the account nor on the device. The receiver is unregistered in onDetach.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.database.RealmInt;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.LocalMediaReader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class OfflineSongFragment extends OfflineListFragment {
    @Override
    protected ArrayList<RecyclerItem> loadItems() {
        // Runs on the background task's thread, so it must not touch views. The reader's raw list
        // is copied as RecyclerItem elements.
        LocalMediaReader reader = new LocalMediaReader(getActivity());
        ArrayList songs = reader.loadSongs();
        return new ArrayList<>(songs);
    }


    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected void initViews() {
        // The "media_deleted" action must match the senders. It is registered with the host
        // activity on each initViews call and unregistered in onDetach.
        IntentFilter filter = new IntentFilter("media_deleted");
        ((MainActivity)getContext()).registerReceiver(mediaReceiver, filter);

        super.initViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            ((MainActivity)getContext()).unregisterReceiver(mediaReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Unlike the base adapter, this one uses a padding_half_small margin at both the top and
        // the bottom.
        adapter = new LoadMoreAdapter(getActivity(), items);
        adapter.setHasMore(false).setMarginTop(getResources().getDimensionPixelSize(R.dimen.padding_half_small))
                .setMarginBottom(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        adapter.setNoDataView(R.layout.layout_no_data, null);
        return adapter;
    }

    private BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                // After each removal the index steps back, so the item that shifted into slot i is
                // checked too. For example, removing index 2 of five songs moves the old index 3
                // into slot 2, and i-- makes the loop check slot 2 again.
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    Song item = (Song) adapter.getItems().get(i);
                    if (isSongMissing(item)) {
                        adapter.removeItem(i);
                        adapter.notifyItemChanged(i);
                        i--;
                    }
                }
            }
        }
    };

    /**
     * A song is missing only when no SongRealm row matches both its id and the current account and
     * the song is not a device song. Each call opens and closes its own Realm instance and parses
     * the stored login id as the account id.
     */
    private boolean isSongMissing(Song item) {
        Realm realm = Realm.getDefaultInstance();
        try {
            int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            SongRealm song = (SongRealm) realm.where(SongRealm.class).equalTo("id", item.id).equalTo("idAccount", idAccount).findFirst();
            return song == null && !item.isInDevice;
        } finally {
            realm.close();
        }
    }

    @Override
    protected ArrayList<RecyclerItem> getItems() {
        // Returns null when no login id is stored; a non-numeric id throws here, before loadSongs
        // runs.
        return !TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext())) ? loadSongs(Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()))) : null;
    }

    /**
     * Reads only the account's finished downloads (isDownloading false), walking the results from
     * last to first. Each song takes its lyric from the RealmInt row with the same song id, when
     * that row exists. Any exception returns null instead of a partial list, and Realm is closed
     * in finally.
     */
    private ArrayList<RecyclerItem> loadSongs(int idAccount) {
        ArrayList<RecyclerItem> songs = null;
        Realm realm = null;
        try {
            songs = new ArrayList<>();
            realm = Realm.getDefaultInstance();
            RealmResults songRealmRealm = realm.where(SongRealm.class).equalTo("idAccount",idAccount).equalTo("isDownloading", false).findAll();
            if (songRealmRealm.size() > 0) {
                for (int i = songRealmRealm.size() - 1; i >= 0; i--) {
                    Song song = new Song();
                    song.setViewType(R.string.type_song_image_offline);
                    song.id = ((SongRealm) songRealmRealm.get(i)).realmGet$id();
                    song.title = ((SongRealm) songRealmRealm.get(i)).realmGet$titleSong();
                    song.artistName = ((SongRealm) songRealmRealm.get(i)).realmGet$artistName();
                    song.cached_file_path = ((SongRealm) songRealmRealm.get(i)).realmGet$cached_file_path();
                    song.isOffline = true;
                    RealmInt an_int=(RealmInt) realm.where(RealmInt.class).equalTo("idSong", ((SongRealm) songRealmRealm.get(i)).realmGet$id()).findFirst();
                    if(an_int!= null){
                        song.lyric = an_int.realmGet$lyric();
                    }
                    songs.add(song);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            songs = null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return songs;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
