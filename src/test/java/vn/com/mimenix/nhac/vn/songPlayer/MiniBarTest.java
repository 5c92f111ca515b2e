package vn.com.mimenix.nhac.vn.songPlayer;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.toptas.fancyshowcase.FancyShowCaseView;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The mini bar once the full player is left: its one-time tutorial, and a quick tap-swipe opening the player. */
@RunWith(RobolectricTestRunner.class)
public class MiniBarTest {
    private final PlayerScreens p = new PlayerScreens();

    @After
    public void tearDown() {
        p.close();
    }

    /** Plays a home song and leaves the full player for the home screen, where the bar shows. */
    private View barAfterLeavingThePlayer() throws Exception {
        p.play("Chiều Mưa");
        p.main.getSupportFragmentManager().popBackStackImmediate();
        Screens.settle(1000);
        View bar = p.view(R.id.mini_player);
        assertEquals(View.VISIBLE, bar.getVisibility());
        return bar;
    }

    private FancyShowCaseView tutorial() {
        ViewGroup decor = (ViewGroup) p.main.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof FancyShowCaseView) {
                return (FancyShowCaseView) decor.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theTutorialShowsOnceAndIsRememberedWhenClosed() throws Exception {
        barAfterLeavingThePlayer();
        FancyShowCaseView tutorial = tutorial();
        assertTrue(tutorial != null);
        tutorial.performClick();
        Screens.settle(1500);
        assertEquals(null, tutorial());
        assertFalse(PreferencesUtils.getBoolean2(p.main, "show tutorial mini player", true));
    }

    @Test
    public void aQuickSwipeOpensTheFullPlayer() throws Exception {
        View layout = barAfterLeavingThePlayer().findViewById(R.id.layout_mini_player);
        assertEquals(null, LibraryScreens.find(p.main, PlayerFragment.class));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_UP, 12, 10, 0));
        Screens.settle(800);
        PlayerFragment player = LibraryScreens.find(p.main, PlayerFragment.class);
        assertTrue(player != null);
        assertTrue(player.getArguments().getBoolean("start_from_bottom_mini_player"));
        assertTrue(SongPlayerManager.isPlaying());
    }
}
