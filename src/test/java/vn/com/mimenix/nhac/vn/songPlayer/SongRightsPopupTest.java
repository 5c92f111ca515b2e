package vn.com.mimenix.nhac.vn.songPlayer;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A logged-in account without a package taps songs it may not play: the stand-in's rights choose the popup. */
@RunWith(RobolectricTestRunner.class)
public class SongRightsPopupTest {
    private MainActivity main;

    @After
    public void tearDown() {
        HomeRows.leave(main);
        SongPlayerManager.release();
    }

    private void tapNewSong(String title) throws Exception {
        main = LibraryScreens.startLoggedIn(null);
        View row = HomeRows.row(main, "Bài hát mới");
        HomeRows.clickItem(row, title);
        Screens.settle(1000);
    }

    @Test
    public void aVipSongShowsTheVipPopupAndDoesNotPlay() throws Exception {
        tapNewSong("Tình Ca");
        SongVipBlockPopup popup = LibraryScreens.find(main, SongVipBlockPopup.class);
        assertTrue(popup != null);
        assertTrue(Screens.texts(popup.getView()).contains("Tình Ca"));
        assertEquals(null, SongPlayerManager.getCurrentSong());
    }

    @Test
    public void aSongOfAnUnboughtPricedAlbumShowsTheAlbumPopup() throws Exception {
        tapNewSong("Hạ Trắng");
        SongVipBlockPopup2 popup = LibraryScreens.find(main, SongVipBlockPopup2.class);
        assertTrue(popup != null);
        List<String> texts = Screens.texts(popup.getView());
        assertTrue(texts.toString(), texts.toString().contains("Tuyển Tập Rock"));
        assertEquals(null, SongPlayerManager.getCurrentSong());
    }
}
