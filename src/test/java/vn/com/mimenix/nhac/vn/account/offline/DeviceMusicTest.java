package vn.com.mimenix.nhac.vn.account.offline;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.List;

import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;

import static org.junit.Assert.assertTrue;

/** Music on the device: the account's downloads and the device's own songs (media store) in one list. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class DeviceMusicTest {

    /** The device's media store, holding one song. */
    public static class MediaStoreWithASong extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
                c.addRow(new Object[]{5, "Bài Ca Trên Máy", "/sdcard/Music/bai-ca.mp3", "Ca Sĩ Nhà", "Tự thu", 200000, 0, 1});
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

    @Test
    public void songsTabMixesTheDownloadsWithTheDeviceSongs() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(MediaStoreWithASong.class));
        Song song = new Song();
        song.id = 104;
        song.title = "Ngày Nắng";
        NhacApplication.getOfflineDatabase().addDownload(song, Uri.parse("http://127.0.0.1/104.mp3"), 9L, false);
        List<String> texts = Screens.texts(OfflinePlaylistTest.openDeviceMusic(main, 0).getView());
        assertTrue(texts.toString(), texts.contains("Ngày Nắng") && texts.contains("Bài Ca Trên Máy"));
    }
}
