package vn.com.mimenix.nhac.vn.topic;

import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertTrue;

/** A topic's page, opened from the home feed's topic section: its first album's songs and its other albums. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    @Test
    public void topicCardOpensItsAlbumsAndSongs() throws Exception {
        main = Screens.startMain();
        HomeRows.clickItem(HomeRows.row(main, "Chủ đề"), "Nhạc Cho Ngày Mưa");
        Screens.settle(2500);
        Fragment page = HomeRows.page(main);
        assertTrue(String.valueOf(page), page instanceof TopicFragment);
        List<String> texts = HomeRows.scrollThrough(HomeRows.list(page.getView()));
        // album 1's songs, and (as the list's end shows) the topic's other album
        assertTrue(texts.toString(), texts.contains("Mùa Thu Xa"));
        assertTrue(texts.toString(), texts.contains("Những Bài Hát Hay"));
    }
}
