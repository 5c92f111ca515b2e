package vn.com.mimenix.nhac.vn.category;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.popupnew.NationPopup;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A nation's category page, from the nation chooser of the home feed's albums page: its songs, albums and videos. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    @Test
    public void aNationOpensItsCategoryPage() throws Exception {
        main = Screens.startMain();
        HomeRows.seeAll(main, "Album nổi bật").onOptionsItemSelected(new RoboMenuItem(R.id.menu_type));
        Screens.settle(500);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, NationPopup.class).getView(), "Âu Mỹ"));
        Screens.settle(1500);
        Fragment page = HomeRows.page(main);
        assertTrue(String.valueOf(page), page instanceof CategoryFragment);
        // the second nation's song, album and video; not the first nation's
        List<String> texts = HomeRows.scrollThrough(HomeRows.list(page.getView()));
        assertTrue(texts.toString(), texts.contains("Chiều Mưa"));
        assertTrue(texts.toString(), texts.contains("Những Bài Hát Hay"));
        assertFalse(texts.toString(), texts.contains("Mùa Thu Xa"));
    }
}
