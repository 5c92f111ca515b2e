package vn.com.mimenix.nhac.vn.artist;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An artist's page, opened from the search tab's artist suggestions: songs, albums, follow and unfollow. */
@RunWith(RobolectricTestRunner.class)
public class ArtistDetailTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    @Test
    public void artistPageShowsItsWorkAndFollowIsStored() throws Exception {
        main = LibraryScreens.startLoggedIn();
        LibraryScreens.tab(main, 1);
        Screens.settle(800);
        HomeRows.clickItem(main.findViewById(R.id.listArtist), "Thu Hà");
        Screens.settle(2000);
        Fragment page = HomeRows.page(main);
        assertTrue(String.valueOf(page), page instanceof ArtistDetailFragment);
        List<String> texts = Screens.texts(page.getView());
        assertTrue(texts.toString(), texts.contains("Quan tâm"));
        int fans = fans(texts);
        RecyclerView list = HomeRows.list(page.getView());
        texts = HomeRows.scrollThrough(list);
        assertTrue(texts.toString(), texts.contains("Bên Sông"));
        assertTrue(texts.toString(), texts.contains("Tuyển Tập Rock"));
        list.scrollToPosition(0);
        Screens.settle(300);

        Screens.clickText(page.getView(), "Quan tâm");
        Screens.settle(1000);
        texts = Screens.texts(page.getView());
        assertTrue(texts.toString(), texts.contains("Đã quan tâm"));
        // the page reloads the count: one follower more; unfollowing takes it back
        assertEquals(fans + 1, fans(texts));
        Screens.clickText(page.getView(), "Đã quan tâm");
        // asked to confirm first
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        Screens.settle(1000);
        texts = Screens.texts(page.getView());
        assertTrue(texts.toString(), texts.contains("Quan tâm"));
        assertEquals(fans, fans(texts));
    }

    private static int fans(List<String> texts) {
        for (String t : texts) {
            if (t.endsWith(" người quan tâm")) {
                return Integer.parseInt(t.substring(0, t.indexOf(' ')));
            }
        }
        throw new AssertionError("no follower count in " + texts);
    }
}
