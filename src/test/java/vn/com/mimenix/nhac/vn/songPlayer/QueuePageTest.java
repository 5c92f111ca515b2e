package vn.com.mimenix.nhac.vn.songPlayer;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.RemoveSongFragment;
import vn.com.mimenix.nhac.vn.popupnew.SongPopupFragment;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.SongListFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The queue page: a row's menu removes its song from the queue; the playing song stays. */
@RunWith(RobolectricTestRunner.class)
public class QueuePageTest {
    private final PlayerScreens p = new PlayerScreens();

    @After
    public void tearDown() {
        p.close();
    }

    private static List<Integer> queueIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Song s : SongPlayerManager.getPlaylist()) {
            ids.add(s.id);
        }
        return ids;
    }

    private void removeFromQueue(String title) throws Exception {
        View page = LibraryScreens.find(p.main, SongListFragment.class).getView();
        View row = HomeRows.list(page).getChildAt(0);
        for (int i = 0; !Screens.texts(row).contains(title); i++) {
            row = HomeRows.list(page).getChildAt(i + 1);
        }
        row.findViewById(R.id.listened_popup).performClick();
        Screens.settle(800);
        android.support.v7.widget.RecyclerView menu = HomeRows.list(LibraryScreens.find(p.main, SongPopupFragment.class).getView());
        assertTrue(HomeRows.scrollThrough(menu).toString(), HomeRows.scrollThrough(menu).contains("Xoá khỏi danh sách"));
        HomeRows.clickItem(menu, "Xoá khỏi danh sách");
        Screens.settle(500);
        LibraryScreens.find(p.main, RemoveSongFragment.class).getView().findViewById(R.id.tv_ok).performClick();
        Screens.settle(500);
    }

    @Test
    public void removingASongTakesItOutOfTheQueueAndThePage() throws Exception {
        p.play("Chiều Mưa");
        removeFromQueue("Mùa Thu Xa");
        assertEquals("[102, 103, 104, 105]", queueIds().toString());
        assertEquals(102, SongPlayerManager.getCurrentSong().id);
        assertFalse(Screens.texts(LibraryScreens.find(p.main, SongListFragment.class).getView()).contains("Mùa Thu Xa"));
    }
}
