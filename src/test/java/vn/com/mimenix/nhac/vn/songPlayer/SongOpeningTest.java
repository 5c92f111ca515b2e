package vn.com.mimenix.nhac.vn.songPlayer;

import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.search.SearchFragment;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.SongOpeningFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A song the server marks with an active message (found by search) opens its message page instead of playing. */
@RunWith(RobolectricTestRunner.class)
public class SongOpeningTest {
    private MainActivity main;

    @After
    public void tearDown() {
        HomeRows.leave(main);
        SongPlayerManager.release();
    }

    @Test
    public void aSongWithAnActiveMessageOpensItsMessagePage() throws Exception {
        main = LibraryScreens.startMain();
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.tabs_chart);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        Screens.settle(300);
        main.findViewById(R.id.layout_search).performClick();
        Screens.settle(300);
        EditText input = (EditText) LibraryScreens.find(main, SearchFragment.class).getView().findViewById(R.id.edt_search);
        input.setText("Khúc Hát Riêng");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(1000);
        HomeRows.clickItem(LibraryScreens.find(main, SearchFragment.class).getView(), "Khúc Hát Riêng");
        Screens.settle(1000);
        SongOpeningFragment page = LibraryScreens.find(main, SongOpeningFragment.class);
        assertTrue(page != null);
        assertTrue(Screens.texts(page.getView()).toString(),
                Screens.texts(page.getView()).contains("Bài hát tạm ngừng phát theo yêu cầu của chủ sở hữu"));
        assertEquals(null, SongPlayerManager.getCurrentSong());
    }
}
