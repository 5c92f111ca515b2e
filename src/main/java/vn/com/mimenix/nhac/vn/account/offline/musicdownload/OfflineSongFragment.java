/*
 * Lists the last-login account's finished downloads, rows with isDownloading false, sorted by
 * title from A to Z, with lyrics attached where a RealmInt row exists. initViews registers a
 * "media_deleted" receiver on the activity before the base setup, and onDetach unregisters it. On
 * each broadcast, the list is walked from the end, and any song that has no Realm row for the
 * account and is not on the device is removed. Both Realm reads set the default configuration from
 * RealmConfigProvider before opening the default instance, and they close it after copying values.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;

import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.Realm;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.database.RealmInt;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class OfflineSongFragment extends OfflineListFragment {

    private BroadcastReceiver songChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (adapter != null) {
                // Walking backwards means a removal only shifts items that have already been
                // checked.
                for (int i = adapter.getItems().size() - 1; i >= 0; i--) {
                    Song song = (Song) adapter.getItems().get(i);
                    if (isSongNotDownloaded(song)) {
                        adapter.removeItem(i);
                    }
                }
            }
        }
    };

    @Override
    protected void initViews() {
        IntentFilter intentFilter = new IntentFilter("media_deleted");
        ((MainActivity) getContext()).registerReceiver(songChangeReceiver, intentFilter);

        super.initViews();
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            ((MainActivity) getContext()).unregisterReceiver(songChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private boolean isSongNotDownloaded(Song song) {
        boolean result = false;
        // Returns false while detached, so songs are kept when there is no activity.
        if (getActivity() != null) {

            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();


            // Stays 0 when the last-login id is missing or not numeric, since Integer.valueOf
            // throws NumberFormatException for both cases.
            int idAccount = 0;
            try {
                idAccount = Integer.valueOf(LoginStorage.getLastLoginId(getActivity()));
            } catch (NumberFormatException e) {
            }
            SongRealm songRealm = realm.where(SongRealm.class).equalTo("id", song.id).equalTo("idAccount", idAccount).findFirst();


            // True only when the account has no row for the song and the song is not on the
            // device.
            if (songRealm == null && !song.isInDevice) {
                result = true;
            }
            realm.close();
        }
        return result;
    }

    @Override
    protected ArrayList<RecyclerItem> getOfflineItems() {
        // The last-login id is expected to be numeric; a missing id yields null, which the base
        // class treats as no items.
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            return querySongs(Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext())));
        } else {
            return null;
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Wraps the shared items list that OfflineListFragment.initViews fills; paging is switched
        // off.
        adapter = new LoadMoreAdapter(getActivity(), items);
        adapter.setHasMore(false).setNoDataText("Bạn chưa tải bài hát nào").setMarginTop(getResources().getDimensionPixelSize(R.dimen.padding_half_small)).setMarginBottom(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    private ArrayList<RecyclerItem> querySongs(int idAccount) {
        ArrayList<RecyclerItem> songs;
        try {
            songs = new ArrayList<>();

            // Without an activity, the result is an empty list rather than null.
            if (getActivity() != null) {
                Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
                Realm realm = Realm.getDefaultInstance();

                // Rows still downloading are left out, and the rest are sorted by titleSong in
                // ascending order.
                RealmResults realmProxies = realm.where(SongRealm.class).equalTo("idAccount", idAccount).equalTo("isDownloading", false).findAllSorted("titleSong", Sort.ASCENDING);


                if (realmProxies.size() > 0) {

                    for (int i = 0; i < realmProxies.size(); i++) {
                        Song song = new Song();

                        song.setViewType(R.string.type_song_image_offline);
                        song.id = ((SongRealm) realmProxies.get(i)).realmGet$id();
                        song.title = ((SongRealm) realmProxies.get(i)).realmGet$titleSong();
                        song.artistName = ((SongRealm) realmProxies.get(i)).realmGet$artistName();
                        song.cached_file_path = ((SongRealm) realmProxies.get(i)).realmGet$cached_file_path();
                        song.idProfileDownload = ((SongRealm) realmProxies.get(i)).realmGet$idProfileDownload();
                        song.albumId = ((SongRealm) realmProxies.get(i)).getIdAlbum();
                        song.isOffline = true;
                        // Lyrics are matched by song id only, not by account.
                        RealmInt realmInt = realm.where(RealmInt.class).equalTo("idSong", ((SongRealm) realmProxies.get(i)).realmGet$id()).findFirst();


                        if (realmInt != null) {
                            song.lyric = ((RealmInt) realmInt).realmGet$lyric();
                        }
                        songs.add(song);

                    }
                }
                // Closed after every value has been copied into the Song objects.
                realm.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("errorRealm", String.valueOf(e.getMessage()));
            // Any failure is logged under "errorRealm" and makes the whole result null.
            songs = null;
        }

        return songs;
    }

    @Override
    public void onResume() {
        super.onResume();

    }


}
