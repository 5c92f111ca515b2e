package vn.com.mimenix.nhac.vn.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.welcome.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start: splash (version check, app validation), the welcome pages on first run, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @org.junit.Before
    public void newProcess() {
        Screens.newProcess();
    }

    @Test
    public void onlineSplashChecksThenWelcomeThenMainScreen() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        int before = server.log.size();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent welcome = Screens.nextActivity(splash);
        Screens.settle(300);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        String calls = server.log.subList(before, server.log.size()).toString();
        // the validation is refused by the stand-in, and the splash moves on all the same
        assertTrue(calls, calls.contains("api/auth/checkVersion") && calls.contains("api/auth/validate"));
        assertEquals(0, PreferencesUtils.getInt2("check_show_download", splash, -1));

        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        pages.findViewById(R.id.tv_cancel).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextActivity(pages).getComponent().getClassName());
        assertFalse(PreferencesUtils.getBoolean2(pages, "show_welcome_screen", true));

        // a build newer than every released version (one in review) hides the downloads
        Shadows.shadowOf(splash.getPackageManager()).getInternalMutablePackageInfo(splash.getPackageName()).versionName = "7.4";
        Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), Screens.nextActivity(again).getComponent().getClassName());
        assertEquals(1, PreferencesUtils.getInt2("check_show_download", again, -1));
    }

    @Test
    public void offlineSplashSkipsTheChecksAndMovesOn() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        int before = server.log.size();
        ActivityController<SplashActivity> start = Robolectric.buildActivity(SplashActivity.class);
        ConnectivityManager cm = (ConnectivityManager) start.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = start.setup().get();
        assertEquals(WelcomeActivity.class.getName(), Screens.nextActivity(splash).getComponent().getClassName());
        // no start-up check is sent (a request left over from an earlier screen may still arrive)
        String calls = server.log.subList(before, server.log.size()).toString();
        assertFalse(calls, calls.contains("auth/"));
    }

    @Test
    public void welcomeHasFivePagesAndNextLeavesAfterTheLast() throws Exception {
        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = (ViewPager) pages.findViewById(R.id.viewpager_welcome);
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 1; i < 5; i++) {
            pages.findViewById(R.id.tv_next).performClick();
            assertEquals(i, pager.getCurrentItem());
        }
        assertEquals(null, Shadows.shadowOf(pages).getNextStartedActivity());
        pages.findViewById(R.id.tv_next).performClick();
        assertEquals(MainActivity.class.getName(), Screens.nextActivity(pages).getComponent().getClassName());
    }
}
