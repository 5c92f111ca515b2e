package vn.com.mimenix.nhac.vn.album;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.HashMap;
import java.util.List;

import io.realm.Realm;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.downloadservice.DownloadCompleteService;
import vn.com.mimenix.nhac.vn.download.StorageChartTest;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.popupnew.AlbumCheckPopup;
import vn.com.mimenix.nhac.vn.popupnew.AlbumDownloadPopup;
import vn.com.mimenix.nhac.vn.popupnew.SongSharePopup;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** An album's page, logged in: like, share, download all, and the rights popups the stand-in's rights choose. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class AlbumActionsTest {

    private MainActivity main;

    @After
    public void leavePages() throws Exception {
        HomeRows.leave(main);
        StorageChartTest.forgetStartedDownloads();
    }

    /** Opens an album's page as a list row does (logged in with a fresh account first). */
    private Fragment open(int id, String title) throws Exception {
        if (main == null) {
            main = LibraryScreens.startLoggedIn();
        }
        Album album = new Album();
        album.id = id;
        album.title = title;
        album.type = "album";
        album.showDetailNew(main);
        Screens.settle(2000);
        return HomeRows.page(main);
    }

    @Test
    public void likeStoresTheAlbumAmongTheFavourites() throws Exception {
        Fragment page = open(1, "Mùa Thu");
        page.getView().findViewById(R.id.iv_like_album).performClick();
        Screens.settle(800);
        JsonObject favourites = LibraryScreens.post("userFavourite/album", new HashMap<String, String>());
        assertTrue(favourites.toString(), favourites.toString().contains("\"Mùa Thu\""));
    }

    @Test
    public void shareCopiesAShortLinkOfTheAlbum() throws Exception {
        Fragment page = open(1, "Mùa Thu");
        page.getView().findViewById(R.id.iv_share).performClick();
        Screens.settle(500);
        SongSharePopup share = LibraryScreens.find(main, SongSharePopup.class);
        assertTrue(LibraryScreens.clickRow(share.getView(), "Sao chép liên kết"));
        Screens.settle(500);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("https://links.example/"));
    }

    @Test
    public void downloadAllGetsTheAlbumsSongsOneByOne() throws Exception {
        Fragment page = open(1, "Mùa Thu");
        // a row tap first copies the song's detail (song/view) into the album's song; back to the album
        HomeRows.clickItem(page.getView(), "Chiều Mưa");
        Screens.settle(1000);
        main.getSupportFragmentManager().popBackStackImmediate();
        StorageChartTest.forgetStartedDownloads();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager manager = Shadows.shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        int before = manager.getRequestCount();
        page.getView().findViewById(R.id.btn_download_all).performClick();
        Screens.settle(1500);
        assertEquals(before + 1, manager.getRequestCount());
        SongRealm first = Realm.getDefaultInstance().where(SongRealm.class).equalTo("id", 101)
                .equalTo("idAccount", NhacApplication.getAccount().id).findFirst();
        assertTrue(first.isDownloading());
        // the first song ends: the queue goes on to the next
        Shadows.shadowOf(manager.getRequest(first.getIdDownloadManeger())).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        Robolectric.buildService(DownloadCompleteService.class).create();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, first.getIdDownloadManeger()));
        Screens.settle(500);
        assertEquals(before + 2, manager.getRequestCount());
    }

    @Test
    public void rightsPopupsOfferAPackageOrTheAlbum() throws Exception {
        // a VIP song on an album's page, without a package: the popup offers the packages
        Fragment page = open(2, "Những Bài Hát Hay");
        HomeRows.clickItem(page.getView(), "Con Đường Cũ");
        Screens.settle(1000);
        assertNotNull(LibraryScreens.find(main, AlbumDownloadPopup.class));
        // a priced album not bought: its buy tutorial shows once; downloading it asks to buy it, at its price
        PreferencesUtils.putBoolean(main, "show tutorial album", true);
        page = open(3, "Tuyển Tập Rock");
        main.findViewById(R.id.layout_tutorial).performClick();
        page.getView().findViewById(R.id.btn_download_all).performClick();
        Screens.settle(500);
        AlbumCheckPopup buy = LibraryScreens.find(main, AlbumCheckPopup.class);
        List<String> texts = Screens.texts(buy.getView());
        assertTrue(texts.toString(), texts.toString().contains("10.000VNĐ"));
    }
}
