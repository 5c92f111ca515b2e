package vn.com.mimenix.nhac.vn.account.offline;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.LocalMusicFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.OfflinePlaylistFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.PlaylistRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.EditPlaylistFragment;
import vn.com.mimenix.nhac.vn.account.online.SongDragCallback;
import vn.com.mimenix.nhac.vn.base.OfflineDatabase;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.playlistdialog.AddSongToPlaylistPopup;
import vn.com.mimenix.nhac.vn.playlistdialog.AlbumOptionsDialog;
import vn.com.mimenix.nhac.vn.playlistdialog.CreatePlaylistDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account's playlists on this device (Realm), from the Account tab's "music on the device" row. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class OfflinePlaylistTest {

    /** The "music on the device" page of the Account tab, at one of its tabs (0 songs, 1 albums, 2 playlists, 3 videos). */
    static LocalMusicFragment openDeviceMusic(MainActivity main, int tab) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_music_in_device, 800);
        LocalMusicFragment page = LibraryScreens.find(main, LocalMusicFragment.class);
        ((ViewPager) page.getView().findViewById(R.id.page_chart)).setCurrentItem(tab, false);
        Screens.settle(500);
        return page;
    }

    @Test
    public void createFromTheDevicePageRefusesPunctuationAndListsTheNewPlaylist() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        LocalMusicFragment page = openDeviceMusic(main, 2);
        OfflinePlaylistFragment playlists = LibraryScreens.find(main, OfflinePlaylistFragment.class);
        LibraryScreens.click(playlists, R.id.iv_add_playlist, 500);
        CreatePlaylistDialog popup = LibraryScreens.find(main, CreatePlaylistDialog.class);
        EditText name = (EditText) popup.getView().findViewById(R.id.edt_add_playlist);
        name.setText("Tiếng Hát!");
        LibraryScreens.click(popup, R.id.iv_ok, 500);
        assertEquals(main.getString(R.string.playlist_name_error), ShadowToast.getTextOfLatestToast());
        // "ế" and "ý" are letters of the name check
        name.setText("Tiếng Hát Xe Buýt");
        LibraryScreens.click(popup, R.id.iv_ok, 500);
        int id = NhacApplication.getAccount().id;
        assertEquals(1, Realm.getDefaultInstance().where(PlaylistRealm.class).equalTo("idAccount", id).count());
        assertTrue(Screens.texts(playlists.getView()).toString(), Screens.texts(playlists.getView()).contains("Tiếng Hát Xe Buýt"));
    }

    @Test
    public void downloadedSongGoesIntoANewPlaylistFromItsPopupAndDeleteRemovesIt() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        OfflineDatabase db = NhacApplication.getOfflineDatabase();
        Song song = new Song();
        song.id = 103;
        song.title = "Bên Sông";
        db.addDownload(song, Uri.parse("http://127.0.0.1/103.mp3"), 7L, false);
        db.addDownloadRecord(song, Uri.parse("http://127.0.0.1/103.mp3"), 7L, false);
        Bundle b = new Bundle();
        b.putSerializable("song_data", song);
        main.pushFragment(new AddSongToPlaylistPopup(), b);
        Screens.settle(300);
        AddSongToPlaylistPopup popup = LibraryScreens.find(main, AddSongToPlaylistPopup.class);
        LibraryScreens.click(popup, R.id.layout_creat_playlist, 100);
        ((EditText) popup.getView().findViewById(R.id.edt_playlist)).setText("Chạy bộ");
        LibraryScreens.click(popup, R.id.iv_ok, 300);
        PlaylistRealm created = Realm.getDefaultInstance().where(PlaylistRealm.class)
                .equalTo("idAccount", NhacApplication.getAccount().id).findFirst();
        assertEquals("Chạy bộ", created.realmGet$playlistTitle());
        int id = (int) created.realmGet$id();
        assertEquals("Bên Sông", db.getPlaylistSongs(id).get(0).title);

        openDeviceMusic(main, 2);
        OfflinePlaylistFragment playlists = LibraryScreens.find(main, OfflinePlaylistFragment.class);
        assertTrue(Screens.texts(playlists.getView()).contains("Chạy bộ"));
        Album album = new Album(id);
        album.title = "Chạy bộ";
        Bundle a = new Bundle();
        a.putSerializable("album_data", album);
        main.pushFragment(new AlbumOptionsDialog(), a);
        Screens.settle(300);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, AlbumOptionsDialog.class).getView(), "Xoá playlist"));
        Screens.settle(300);
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.txt_ok).performClick();
        Screens.settle(300);
        assertEquals(0, db.getPlaylistSongs(id).size());
        assertEquals(0, Realm.getDefaultInstance().where(PlaylistRealm.class).equalTo("id", (long) id).count());
        assertTrue(!Screens.texts(playlists.getView()).contains("Chạy bộ"));
    }

    @Test
    public void editRenamesAndDragReordersThePlaylist() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        OfflineDatabase db = NhacApplication.getOfflineDatabase();
        int account = NhacApplication.getAccount().id;
        Song first = new Song();
        first.id = 104;
        first.title = "Ngày Nắng";
        Song second = new Song();
        second.id = 105;
        second.title = "Đêm Trăng";
        db.addDownloadRecord(first, Uri.parse("http://127.0.0.1/104.mp3"), 11L, false);
        db.addDownloadRecord(second, Uri.parse("http://127.0.0.1/105.mp3"), 12L, false);
        db.createPlaylist("Tối", account, true, first);
        int id = (int) Realm.getDefaultInstance().where(PlaylistRealm.class).equalTo("idAccount", account).findFirst().realmGet$id();
        db.addSongToPlaylist(second, id);
        Album album = new Album(id);
        album.title = "Tối";
        Bundle a = new Bundle();
        a.putSerializable("album_data", album);
        main.pushFragment(new AlbumOptionsDialog(), a);
        Screens.settle(300);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, AlbumOptionsDialog.class).getView(), "Sửa playlist"));
        Screens.settle(500);
        EditPlaylistFragment edit = LibraryScreens.find(main, EditPlaylistFragment.class);
        ((EditText) edit.getView().findViewById(R.id.tv_album_title)).setText("Tối muộn");
        edit.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.save));
        assertEquals("Tối muộn", Realm.getDefaultInstance().where(PlaylistRealm.class).equalTo("id", (long) id)
                .findFirst().realmGet$playlistTitle());
        // drag the first song below the second, as the list's touch helper does
        RecyclerView list = (RecyclerView) edit.getView().findViewById(R.id.list_data);
        new SongDragCallback((LoadMoreAdapter) list.getAdapter(), main, album).onMove(list,
                list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        assertEquals("Đêm Trăng", db.getPlaylistSongs(id).get(0).title);
        assertEquals("Ngày Nắng", db.getPlaylistSongs(id).get(1).title);
    }
}
