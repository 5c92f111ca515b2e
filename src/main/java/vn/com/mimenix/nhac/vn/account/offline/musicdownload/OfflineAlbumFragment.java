/*
 * Lists the last-login account's downloaded albums that still have at least one song, in reverse
 * of the order Realm returns them. initViews registers a "media_deleted" receiver on the activity
 * before the base setup, and onDetach unregisters it. On each broadcast, every album's song list
 * is reloaded. An album that is not on the device and has no songs left is dropped from the list,
 * and its database entries and cover file are removed. Rows are read from Realm in queryAlbums and
 * copied into plain Album objects before the Realm is closed.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import io.realm.RealmResults;
import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.AlbumInfoRealm;
import vn.com.mimenix.nhac.vn.database.AlbumRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class OfflineAlbumFragment extends OfflineListFragment {
    private BroadcastReceiver albumRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (adapter != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    Album album = (Album) adapter.getItems().get(i);
                    ((Album) adapter.getItems().get(i)).listSongOffline = NhacApplication.getOfflineDatabase().getAlbumSongs(album.id);

                    // Albums marked as on the device stay even when their database song list is
                    // empty.
                    if (!album.isInDevice && NhacApplication.getOfflineDatabase().getAlbumSongs(album.id).size() == 0) {
                        adapter.removeItem(i);
                        // Index i is checked again, since the next album moves into it once the
                        // current one is removed; without this, that album would be skipped.
                        i--;
                        removeAlbumOffline(album);
                    }


                }

                // Called once after the loop, so reloaded song lists show even for albums that
                // were kept.
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void initViews() {
        // Registered before super.initViews, which fills the list and builds the adapter the
        // receiver works on.
        IntentFilter intentFilter = new IntentFilter("media_deleted");
        ((MainActivity) getContext()).registerReceiver(albumRemovedReceiver, intentFilter);
        super.initViews();
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    /**
     * Removes the album's database entries and its cover, stored at files/<last-login user
     * id>/Album/<album id>.png, for example files/42/Album/7.png. A cover file that does not exist
     * is skipped.
     */
    private void removeAlbumOffline(Album album) {
        String relativePath = LoginStorage.getLastLoginId((MainActivity) getContext()) + "/Album/" + album.id + ".png";
        String filePath = (((MainActivity) getContext()).getFilesDir()) + "/" + relativePath;
        File file = new File(filePath);
        // Both database entries are removed whether or not the cover file exists.
        NhacApplication.getOfflineDatabase().removeAlbum(album);
        NhacApplication.getOfflineDatabase().removeAlbumInfo(album);
        if (file.exists()) {
            file.delete();
        }
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // Wraps the shared items list that OfflineListFragment.initViews fills; paging is switched
        // off.
        adapter = new LoadMoreAdapter(getActivity(), items);
        adapter.setHasMore(false).setNoDataText("Bạn chưa tải album nào").setMarginTop(getResources().getDimensionPixelSize(R.dimen.padding_half_small)).setMarginBottom(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return adapter;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering a receiver that was never registered throws, so the exception is caught
        // and printed.
        try {
            ((MainActivity) getContext()).unregisterReceiver(albumRemovedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected ArrayList<RecyclerItem> getOfflineItems() {

        // The last-login id is expected to be numeric; a missing id yields null, which the base
        // class treats as no items.
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))){
            return queryAlbums(Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext())));
        }else{
            return null;
        }
    }

    private ArrayList<RecyclerItem> queryAlbums(int idAccount) {
        ArrayList<RecyclerItem> songs;
        Realm realm = null;
        try {


            songs = new ArrayList<>();


            realm = Realm.getDefaultInstance();

            RealmResults albumRealms = realm.where(AlbumRealm.class).equalTo("idAccount", idAccount).findAll();


            if (albumRealms.size() > 0) {

                // Walks backwards, so rows A, B, C from the query are listed as C, B, A.
                for (int i = albumRealms.size() - 1; i >= 0; i--) {
                    // Albums without downloaded songs are left out.
                    if (NhacApplication.getOfflineDatabase().getAlbumSongs(((AlbumRealm) albumRealms.get(i)).realmGet$id()).size() > 0) {
                        Album album = new Album();

                        album.setViewType(R.string.item_album_offline);

                        album.id = ((AlbumRealm) albumRealms.get(i)).realmGet$id();
                        album.title = ((AlbumRealm) albumRealms.get(i)).realmGet$albumTitle();
                        album.isOffline = true;
                        album.isInDevice = false;

                        album.artistName = ((AlbumRealm) albumRealms.get(i)).realmGet$artistName();
                        album.artistId = ((AlbumRealm) albumRealms.get(i)).realmGet$artistId();

                        album.listSongOffline = NhacApplication.getOfflineDatabase().getAlbumSongs((((AlbumRealm) albumRealms.get(i)).realmGet$id()));
                        try {
                            // The description is matched on both album id and the last-login
                            // account; any failure here only leaves the description unset.
                            AlbumInfoRealm albumInfoRealm = realm.where(AlbumInfoRealm.class).equalTo("id", ((AlbumRealm) albumRealms.get(i)).realmGet$id()).equalTo("idAccount", Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()))).findFirst();
                            if (albumInfoRealm != null) {
                                // An empty stored description keeps the Album's own default.
                                if (!albumInfoRealm.getDescription().equals(""))
                                    album.description = albumInfoRealm.getDescription();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        songs.add(album);
                    }
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the whole result is null, which callers treat the same as no items.
            songs = null;
        } finally {
            // Closed in finally so the Realm is released on both success and failure.
            if (realm != null) {
                realm.close();
            }
        }

        return songs;
    }


}
