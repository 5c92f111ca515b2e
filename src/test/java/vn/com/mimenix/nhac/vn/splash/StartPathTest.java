package vn.com.mimenix.nhac.vn.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.welcome.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: the splash checks the version and validates the app, then the welcome pages, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    static Intent next(Activity activity) throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void splashThenWelcomeThenMainScreen() throws Exception {
        ServerStandIn.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent welcome = next(splash);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        pages.findViewById(R.id.tv_cancel).performClick();
        Intent main = next(pages);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(PreferencesUtils.getBoolean2(pages, "show_welcome_screen", true));

        // on the next start the splash goes straight to the main screen
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
