package vn.com.mimenix.nhac.vn.download;

import android.app.DownloadManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

import io.realm.Realm;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.offline.musicdownload.DownloadedMusicFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.piechart.MyGraphview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The downloaded-music page's storage chart counts the files where the download manager wrote them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class StorageChartTest {

    /** A new process starts without the downloads the earlier tests' screens remembered as started. */
    public static void forgetStartedDownloads() throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("downloadedPaths");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void storageChartCountsTheDownloadedSongs() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        forgetStartedDownloads();
        DownloadTest.downloadFromPopup(main, 101);
        long id = Realm.getDefaultInstance().where(SongRealm.class).equalTo("id", 101)
                .equalTo("idAccount", NhacApplication.getAccount().id).findFirst().getIdDownloadManeger();
        DownloadManager.Request request = Shadows.shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
        // the framework writes 3 MB where the app asked it to
        File file = new File(Shadows.shadowOf(request).getDestination().getPath());
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[3 * 1024 * 1024]);
        out.close();
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_song_download, 1000);
        DownloadedMusicFragment page = LibraryScreens.find(main, DownloadedMusicFragment.class);
        assertEquals("3 MB", ((TextView) page.getView().findViewById(R.id.txt_size_song_download)).getText().toString());
        ViewGroup chart = (ViewGroup) page.getView().findViewById(R.id.linear);
        assertTrue(chart.getChildAt(chart.getChildCount() - 1) instanceof MyGraphview);
        file.delete();
        forgetStartedDownloads();
    }
}
