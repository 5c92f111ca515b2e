package vn.com.mimenix.nhac.vn.download;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;

import io.realm.Realm;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.offline.musicdownload.DownloadedMusicFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.downloadservice.DownloadCompleteService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.playlistdialog.SongPopupMenu;
import vn.com.mimenix.nhac.vn.popupnew.SongPopupFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Downloading a song from its popup, the framework's download manager finishing it, the downloaded-music page, delete. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class DownloadTest {

    private static ShadowDownloadManager manager() {
        return Shadows.shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** Taps "download" in the song's popup. */
    static void downloadFromPopup(MainActivity main, int songId) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Song song = new Song();
        song.id = songId;
        Bundle b = new Bundle();
        b.putSerializable("song_data", song);
        b.putBoolean("is_song_player", true);
        main.pushFragment(new SongPopupFragment(), b);
        Screens.settle(800);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, SongPopupFragment.class).getView(), "Tải về"));
        Screens.settle(1500);
    }

    @Test
    public void downloadedSongIsListedOnTheDownloadsPage() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        int before = manager().getRequestCount();
        downloadFromPopup(main, 101);
        assertEquals(before + 1, manager().getRequestCount());
        int account = NhacApplication.getAccount().id;
        SongRealm row = Realm.getDefaultInstance().where(SongRealm.class).equalTo("id", 101).equalTo("idAccount", account).findFirst();
        assertTrue(row.isDownloading());
        long id = row.getIdDownloadManeger();
        boolean started = false;
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            started |= DownloadCompleteService.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(started);
        // the framework writes the file and announces the end to the service the app started
        DownloadManager.Request request = manager().getRequest(id);
        File file = new File(Shadows.shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        new FileOutputStream(file).write(new byte[2048]);
        Shadows.shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Robolectric.buildService(DownloadCompleteService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Screens.settle(300);
        assertFalse(row.isDownloading());
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_song_download, 1000);
        DownloadedMusicFragment page = LibraryScreens.find(main, DownloadedMusicFragment.class);
        assertTrue(Screens.texts(page.getView()).toString(), Screens.texts(page.getView()).contains("Mùa Thu Xa"));
        // delete, from the downloaded song's popup
        Song downloaded = new Song();
        downloaded.id = 101;
        downloaded.title = "Mùa Thu Xa";
        downloaded.isOffline = true;
        Bundle b = new Bundle();
        b.putSerializable("song_data", downloaded);
        main.pushFragment(new SongPopupMenu(), b);
        Screens.settle(300);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, SongPopupMenu.class).getView(), "Xoá bài hát"));
        Screens.settle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        Screens.settle(500);
        assertFalse(file.exists());
        assertEquals(0, Realm.getDefaultInstance().where(SongRealm.class).equalTo("id", 101).equalTo("idAccount", account).count());
        assertFalse(Screens.texts(page.getView()).contains("Mùa Thu Xa"));
    }

    @Test
    public void vipSongIsRefusedWithoutAPackage() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        int before = manager().getRequestCount();
        downloadFromPopup(main, 106);
        assertEquals(before, manager().getRequestCount());
        assertEquals(0, Realm.getDefaultInstance().where(SongRealm.class).equalTo("id", 106)
                .equalTo("idAccount", NhacApplication.getAccount().id).count());
        boolean failBroadcast = false;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            failBroadcast |= "download_fail".equals(i.getAction());
        }
        assertTrue(failBroadcast);
    }
}
