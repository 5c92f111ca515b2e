package vn.com.mimenix.nhac.vn.home;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The main screen: the home tab filled from the server stand-in, the four tabs, back, carrier log-in, keyboard. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void homeTabShowsTheFeedAndTheTabsSwitch() throws Exception {
        MainActivity main = Screens.startMain();
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Hôm nay nghe gì") && texts.contains("Mùa Thu Xa"));

        ViewPager pager = (ViewPager) main.findViewById(R.id.page_chart);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs_chart)).getChildAt(0);
        for (int tab = 3; tab >= 0; tab--) {
            tabs.getChildAt(tab).performClick();
            Screens.settle(200);
            assertEquals(tab, pager.getCurrentItem());
        }
    }

    @Test
    public void backClosesAnOpenedPageThenAsksToExit() throws Exception {
        MainActivity main = Screens.startMain();
        main.findViewById(R.id.layout_header).performClick();
        Screens.settle(500);
        assertTrue(main.getSupportFragmentManager().getBackStackEntryCount() > 0);
        main.onBackPressed();
        Screens.settle(300);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        main.onBackPressed();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aCarrierNumberLogsInSilentlyAtStart() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        JsonObject account = server.accounts.create("carrier" + System.nanoTime(), "secret1", "0912" + (System.nanoTime() % 1000000));
        server.accounts.detectedMsisdn = account.get("phone_number").getAsString();
        try {
            LibraryScreens.post("account/logout", new HashMap<String, String>()); // no music session left by an earlier test
            Screens.startMain();
            Screens.settle(1500);
            assertNotNull(NhacApplication.getAccount());
            assertEquals(account.get("id").getAsInt(), NhacApplication.getAccount().id);
            // the carrier's account has its music session: a like is taken
            HashMap<String, String> like = new HashMap<String, String>();
            like.put("id", "101");
            assertEquals(0, LibraryScreens.post("song/favourite", like).get("errorCode").getAsInt());
        } finally {
            server.accounts.detectedMsisdn = null;
        }
    }

    @Test
    public void anOlderVersionIsAskedToUpdate() throws Exception {
        // installed 6.9: the released 7.0 is required, so the dialog asks to update
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "6.9";
        Screens.startMain();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Đã có phiên bản 7.3. Vui lòng cập nhật để tiếp tục sử dụng.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aTouchOutsideTheTouchableViewsHidesTheKeyboard() throws Exception {
        MainActivity main = Screens.startMain();
        View box = main.findViewById(R.id.edt_search);
        main.setTouchableViews(new ArrayList<View>(Collections.singletonList(box)));
        Shadows.shadowOf(main).setCurrentFocus(box); // the window's focus, as the framework reports it
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(box, 0);
        int[] at = new int[2];
        box.getLocationOnScreen(at);
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        assertTrue(Shadows.shadowOf(keyboard).isSoftInputVisible());
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 200, 0));
        assertTrue(!Shadows.shadowOf(keyboard).isSoftInputVisible());
    }
}
