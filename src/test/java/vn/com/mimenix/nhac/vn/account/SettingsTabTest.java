package vn.com.mimenix.nhac.vn.account;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.firebase.fcm.NhacFirebaseInstanceIDService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.popupnew.ProfileListPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The Settings tab of the main screen: quality choices and push, stored on the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Test
    public void vipAccountChoosesAListeningQualityAndItIsStored() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn("1");
        LibraryScreens.tab(main, 3);
        SettingFragment tab = LibraryScreens.find(main, SettingFragment.class);
        Screens.settle(1000);
        assertEquals("128kbps", ((TextView) tab.getView().findViewById(R.id.txt_quality_listener)).getText().toString());
        LibraryScreens.click(tab, R.id.layout_listener, 500);
        ProfileListPopup popup = LibraryScreens.find(main, ProfileListPopup.class);
        assertTrue(LibraryScreens.clickRow(popup.getView(), "320kbps"));
        Screens.settle(1500);
        String chosen = null;
        for (com.google.gson.JsonElement g : LibraryScreens.post("setting", new HashMap<String, String>()).getAsJsonArray("data")) {
            for (com.google.gson.JsonElement p : g.getAsJsonObject().getAsJsonArray("profile")) {
                if (g.getAsJsonObject().get("id").getAsInt() == 0 && p.getAsJsonObject().get("default").getAsBoolean()) {
                    chosen = p.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        assertEquals("320kbps", chosen);
        assertEquals("320kbps", ((TextView) tab.getView().findViewById(R.id.txt_quality_listener)).getText().toString());
    }

    @Test
    public void nonVipAccountCannotChooseAVipQuality() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        LibraryScreens.tab(main, 3);
        SettingFragment tab = LibraryScreens.find(main, SettingFragment.class);
        Screens.settle(1000);
        LibraryScreens.click(tab, R.id.layout_listener, 500);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, ProfileListPopup.class).getView(), "Lossless"));
        Screens.settle(800);
        assertFalse(Screens.texts(tab.getView()).contains("Lossless"));
        assertFalse(standin.ServerStandIn.start().log.isEmpty());
    }

    @Test
    public void pushToggleIsStoredOnTheServer() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        // the push token Firebase gives at the first start
        Robolectric.buildService(NhacFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        LibraryScreens.tab(main, 3);
        SettingFragment tab = LibraryScreens.find(main, SettingFragment.class);
        Screens.settle(1000);
        ToggleButton toggle = (ToggleButton) tab.getView().findViewById(R.id.sw_status_notifi);
        assertTrue(toggle.isChecked());
        LibraryScreens.click(tab, R.id.layout_toggle, 300);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        Screens.settle(1000);
        assertFalse(toggle.isChecked());
        assertEquals("0", LibraryScreens.post("notification/getStatus", new HashMap<String, String>()).get("status").getAsString());
        // on again: the app registers its push token only, which turns the account's push on
        LibraryScreens.click(tab, R.id.layout_toggle, 1000);
        assertEquals("1", LibraryScreens.post("notification/getStatus", new HashMap<String, String>()).get("status").getAsString());
    }
}
