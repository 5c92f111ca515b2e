package vn.com.mimenix.nhac.vn.songPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.popupnew.SongPopupCompactFragment;
import vn.com.mimenix.nhac.vn.popupnew.SongSharePopup;

import static org.junit.Assert.assertTrue;

/** The full player's cover page buttons, for a logged-in account: like, download, the menus. */
@RunWith(RobolectricTestRunner.class)
public class CoverPageTest {
    private final PlayerScreens p = new PlayerScreens();

    @After
    public void tearDown() {
        p.close();
    }

    private String log() {
        return ServerStandIn.start().log.toString();
    }

    @Test
    public void likeAndDownloadReachTheServer() throws Exception {
        p.play("Chiều Mưa", true);
        p.cover(R.id.bt_status_song).performClick();
        Screens.settle(800);
        assertTrue(log(), log().contains("song/favourite"));
        p.cover(R.id.bt_download).performClick();
        Screens.settle(1500);
        assertTrue(log(), log().contains("song/download"));
    }

    @Test
    public void theMenusOpenForTheCurrentSong() throws Exception {
        p.play("Chiều Mưa", true);
        p.cover(R.id.bt_popup_player).performClick();
        Screens.settle(500);
        SongPopupCompactFragment menu = LibraryScreens.find(p.main, SongPopupCompactFragment.class);
        assertTrue(menu != null);
        assertTrue(Screens.texts(menu.getView()).toString(), Screens.texts(menu.getView()).contains("Chiều Mưa"));
        p.cover(R.id.bt_setting).performClick();
        Screens.settle(500);
        assertTrue(LibraryScreens.find(p.main, SongSharePopup.class) != null);
    }
}
