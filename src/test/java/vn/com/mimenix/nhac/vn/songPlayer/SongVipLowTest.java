package vn.com.mimenix.nhac.vn.songPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.payment.PackageListFragment;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.popupnew.SongVipLowPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Without a package, a VIP song open in low quality: its popup offers the packages. */
@RunWith(RobolectricTestRunner.class)
public class SongVipLowTest {
    private MainActivity main;

    @After
    public void tearDown() {
        HomeRows.leave(main);
        SongPlayerManager.release();
    }

    @Test
    public void aLowQualitySongShowsTheLowPopupWhoseRegisterOpensThePackages() throws Exception {
        main = LibraryScreens.startLoggedIn(null);
        HomeRows.clickItem(HomeRows.row(main, "Bài hát mới"), "Mây Trắng");
        Screens.settle(1000);
        SongVipLowPopup popup = LibraryScreens.find(main, SongVipLowPopup.class);
        assertNotNull(popup);
        String texts = Screens.texts(popup.getView()).toString();
        assertTrue(texts, texts.contains("Mây Trắng") && texts.contains("Nghe chất lượng thấp"));
        assertEquals(null, SongPlayerManager.getCurrentSong());
        popup.getView().findViewById(R.id.tv_register).performClick();
        Screens.settle(800);
        assertNotNull(LibraryScreens.find(main, PackageListFragment.class));
    }
}
