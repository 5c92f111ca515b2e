/*
 * Shows the albums saved for offline listening under the last login account, and removes an album
 * once a deletion leaves it with no songs. getItems builds Album items from the account's
 * AlbumRealm rows, keeping only those that still have songs in the offline database and adding a
 * non-empty description from AlbumInfoRealm. loadItems instead returns the albums that
 * LocalMediaReader finds on the device. A "media_deleted" receiver, registered in initViews and
 * unregistered in onDetach, refreshes each listed album's song list and deletes the records and
 * cover file of any album, not on the device, that is left empty.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdevice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import vn.com.mimenix.nhac.vn.util.LocalMediaReader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class OfflineAlbumFragment  extends OfflineListFragment {

  @Override
  protected ArrayList<RecyclerItem> loadItems() {
    ArrayList items;
    items = new LocalMediaReader(getActivity()).loadAlbums();
    return new ArrayList<RecyclerItem>(items);
  }

  @Override
  protected void initViews() {
    final IntentFilter filter = new IntentFilter("media_deleted");
    MainActivity mainActivity = (MainActivity) getContext();
    mainActivity.registerReceiver(mediaDeletedReceiver, filter);
    super.initViews();
  }

  @Override
  protected boolean isNetworkRequired() {
    return false; // Không cần lấy dữ liệu từ internet
  }

  private BroadcastReceiver mediaDeletedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Refreshes every album's listSongOffline and removes albums that are not on the device and
      // have no songs left. The i-- makes sure the item that slides into the freed slot is
      // checked: with [A, B, C] and B empty, B is removed at 1, i drops to 0 and then returns to 1
      // for C.
      if (adapter != null) {

        for (int i = 0; i < adapter.getItems().size(); i++) {
          Album album = (Album) adapter.getItems().get(i);
          ((Album)adapter.getItems().get(i)).listSongOffline = NhacApplication.getOfflineDatabase().getAlbumSongs(album.id);
          if (!album.isInDevice && NhacApplication.getOfflineDatabase().getAlbumSongs(album.id).size() == 0){
            adapter.removeItem(i);
            i--;
            deleteOfflineAlbum(album);
          }
        }
        adapter.notifyDataSetChanged();
      }
    }
  };

  /**
   * Uses the logged-in account id, or the last login id when there is none, to find the cover
   * file. It removes the album-info and album records and then deletes the file if it exists.
   */
  private void deleteOfflineAlbum(Album album){
    String userId = NhacApplication.getAccount() != null ? String.valueOf(NhacApplication.getAccount().id) : LoginStorage.getLastLoginId((MainActivity) getContext());
    String path = userId + "/Album/" + album.id + ".png";
    String fullFilePath =  ((MainActivity)getContext()).getFilesDir() + "/" +  path;
    File fileToDelete = new File(fullFilePath);
    NhacApplication.getOfflineDatabase().removeAlbumInfo(album);
    NhacApplication.getOfflineDatabase().removeAlbum(album);

    if ( fileToDelete.exists()){
      fileToDelete.delete();
    }

  }

  @Override
  public void onDetach() {
    super.onDetach();
    // unregisterReceiver throws if the receiver was never registered, as when initViews did not
    // run; the catch absorbs that.
    try {
      ((MainActivity) getContext()).unregisterReceiver(mediaDeletedReceiver);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected ArrayList<RecyclerItem> getItems() {

    // Returns null when no login id is stored; otherwise the stored id must be numeric, or
    // Integer.valueOf throws.
    return TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext())) ? null : queryOfflineAlbums(Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext())));
  }

  /**
   * Iterates from the last Realm row to the first, so the list is in reverse result order. A
   * failure in the outer block returns null, and the finally closes the Realm on every path.
   */
  private ArrayList<RecyclerItem> queryOfflineAlbums(int idAccount) {

    ArrayList<RecyclerItem> albumsobject;
    Realm realm = null;
    try {

      albumsobject = new ArrayList<>();
      realm = Realm.getDefaultInstance();
      RealmResults albums = realm.where(AlbumRealm.class).equalTo("idAccount", idAccount).findAll();

      if (albums.size() > 0) {

        for (int i = albums.size()-1; i >=0; i--) {

          if(!(NhacApplication.getOfflineDatabase().getAlbumSongs(((AlbumRealm) albums.get(i)).realmGet$id()).size() > 0)){
            continue;
          }

          Album albumOnj = new Album();
          albumOnj.setViewType(R.string.item_album_offline);
          albumOnj.id = ((AlbumRealm) albums.get(i)).realmGet$id();
          albumOnj.title = ((AlbumRealm) albums.get(i)).realmGet$albumTitle();
          albumOnj.isOffline = true;
          albumOnj.isInDevice = false;
          albumOnj.artistName = ((AlbumRealm) albums.get(i)).realmGet$artistName();
          albumOnj.artistId = ((AlbumRealm) albums.get(i)).realmGet$artistId();
          albumOnj.listSongOffline = NhacApplication.getOfflineDatabase().getAlbumSongs(((AlbumRealm) albums.get(i)).realmGet$id());
          try {
            int idAccountLogin = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            AlbumInfoRealm albumInfo = realm.where(AlbumInfoRealm.class)
                    .equalTo("id", ((AlbumRealm) albums.get(i)).realmGet$id())
                    .equalTo("idAccount", idAccountLogin)
                    .findFirst();
            // A null description throws here. The inner catch absorbs it, so the album is still
            // added, just without a description.
            if (albumInfo != null && !albumInfo.getDescription().equals("")){
                albumOnj.description = albumInfo.getDescription();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }


          albumsobject.add(albumOnj);
        }
      }
    }
    catch (Exception e){
      e.printStackTrace();
      albumsobject = null;
    }
    finally {
      if (realm != null) {
        realm.close();
      }
    }
    return albumsobject;
  }

}
