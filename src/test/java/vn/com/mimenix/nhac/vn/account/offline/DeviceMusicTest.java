package vn.com.mimenix.nhac.vn.account.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Music on the device: the account's downloads and the device's own songs (media store) in one list. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class DeviceMusicTest {

    /** The device's media store, holding one song: this file. */
    public static class MediaStoreWithASong extends ContentProvider {
        static final File FILE = new File(System.getProperty("java.io.tmpdir"), "bai-ca.mp3");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                c.addRow(new Object[]{5, "Bài Ca Trên Máy", FILE.getPath(), "Ca Sĩ Nhà", "Tự thu", 200000, 0, 1});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The main screen, logged in, on a device whose media store holds one song. */
    private static MainActivity startWithASongOnTheDevice() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(MediaStoreWithASong.class));
        return main;
    }

    @Test
    public void songsTabMixesTheDownloadsWithTheDeviceSongs() throws Exception {
        MainActivity main = startWithASongOnTheDevice();
        Song song = new Song();
        song.id = 104;
        song.title = "Ngày Nắng";
        NhacApplication.getOfflineDatabase().addDownload(song, Uri.parse("http://127.0.0.1/104.mp3"), 9L, false);
        List<String> texts = Screens.texts(OfflinePlaylistTest.openDeviceMusic(main, 0).getView());
        assertTrue(texts.toString(), texts.contains("Ngày Nắng") && texts.contains("Bài Ca Trên Máy"));
    }

    @Test
    public void aDeviceSongRowPlaysItsFileWithNoServerCall() throws Exception {
        MainActivity main = startWithASongOnTheDevice();
        MediaStoreWithASong.FILE.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaStoreWithASong.FILE.getPath()),
                new ShadowMediaPlayer.MediaInfo(200000, 10));
        View page = OfflinePlaylistTest.openDeviceMusic(main, 0).getView();
        List<String> log = ServerStandIn.start().log;
        int before = log.size();
        assertTrue(LibraryScreens.clickRow(page, "Bài Ca Trên Máy"));
        Screens.settle(500);
        ServiceController<PlayerService> player = null;
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (PlayerService.class.getName().equals(i.getComponent().getClassName())) {
                player = Robolectric.buildService(PlayerService.class, i).create().startCommand(0, 1);
            }
        }
        Screens.settle(500);
        String calls = log.subList(before, log.size()).toString();
        assertTrue(calls, !calls.contains("api/song/"));
        assertEquals("Bài Ca Trên Máy", SongPlayerManager.getCurrentSong().title);
        assertTrue(SongPlayerManager.isPlaying());
        player.destroy();
        SongPlayerManager.release();
    }
}
