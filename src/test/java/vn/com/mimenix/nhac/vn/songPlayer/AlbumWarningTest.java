package vn.com.mimenix.nhac.vn.songPlayer;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;

import static org.junit.Assert.assertEquals;

/** A package account plays a song of a retail album it did not buy: downloading it shows the album label for 3 s. */
@RunWith(RobolectricTestRunner.class)
public class AlbumWarningTest {
    private final PlayerScreens p = new PlayerScreens();

    @After
    public void tearDown() {
        p.close();
    }

    @Test
    public void downloadingARetailAlbumSongShowsTheAlbumLabel() throws Exception {
        p.play("Bài hát mới", "Hạ Trắng", "1");
        assertEquals(111, SongPlayerManager.getCurrentSong().id);
        View label = p.view(R.id.tv_album_warning);
        assertEquals(View.GONE, label.getVisibility());
        p.cover(R.id.bt_download).performClick();
        // settle runs the looper's clock ahead of real time: watch in short steps
        for (int i = 0; i < 40 && label.getVisibility() != View.VISIBLE; i++) {
            Screens.settle(20);
        }
        assertEquals(View.VISIBLE, label.getVisibility());
        Screens.settle(1000);
        assertEquals(View.GONE, label.getVisibility());
    }
}
