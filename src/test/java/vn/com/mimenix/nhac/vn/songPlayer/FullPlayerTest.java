package vn.com.mimenix.nhac.vn.songPlayer;

import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.customview.CircularSeekBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The full player's seek bar and shuffle mode, with a home song playing. */
@RunWith(RobolectricTestRunner.class)
public class FullPlayerTest {
    private final PlayerScreens p = new PlayerScreens();

    @After
    public void tearDown() {
        p.close();
    }

    @Test
    public void draggingTheCoverSeekBarSeeks() throws Exception {
        p.play("Chiều Mưa");
        CircularSeekBar bar = (CircularSeekBar) p.view(R.id.song_progress);
        float x = bar.getWidth() / 2f, y = bar.getHeight();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        Screens.settle(200);
        int expected = bar.getProgress() * 600000 / 1000;
        assertTrue(expected > 0);
        assertEquals(expected, SongPlayerManager.getCurrentPosition(), 1500);
    }

    @Test
    public void shuffleJumpsAroundTheQueue() throws Exception {
        p.play("Chiều Mưa");
        p.view(R.id.bt_shuffer).performClick();
        assertEquals(1, SongPlayerManager.getShuffleMode());
        boolean jumped = false;
        for (int i = 0; i < 10; i++) {
            int before = SongPlayerManager.getCurrentIndex();
            p.view(R.id.bt_next).performClick();
            int after = SongPlayerManager.getCurrentIndex();
            assertTrue(after != before);
            jumped |= after != (before + 1) % 5;
        }
        assertTrue(jumped);
        p.view(R.id.bt_shuffer).performClick();
        assertEquals(0, SongPlayerManager.getShuffleMode());
    }
}
