package vn.com.mimenix.nhac.vn.notification;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LibraryApi;
import standin.ServerStandIn;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account's notifications: the unread badge of the Account tab, the list, opening one marks it read. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class NotificationListTest {

    @Test
    public void openingANotificationMarksItReadAndTheBadgeCountsDown() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        LibraryApi.notify(LibraryScreens.account, "Album mới của Minh Anh", "ALBUM", 1);
        LibraryApi.notify(LibraryScreens.account, "Bài hát mới: Chiều Mưa", "SONG", 102);
        // sent while the app ran: the badge counts them from the next log-in
        VegaIDAccountObject vega = new VegaIDAccountObject();
        vega.mAccess_Token = ServerStandIn.start().accounts.issueToken(LibraryScreens.account);
        vega.mId = LibraryScreens.account.get("id").getAsString();
        vega.mName = LibraryScreens.account.get("login_name").getAsString();
        new AccountManager().authenticateWithCallback(vega, main, main, null);
        Screens.settle(1000);
        LibraryScreens.tab(main, 2);
        AccountFragment tab = LibraryScreens.find(main, AccountFragment.class);
        Screens.settle(800);
        assertEquals("2", ((TextView) tab.getView().findViewById(R.id.tv_ntifi_count)).getText().toString());
        LibraryScreens.click(tab, R.id.layout_notifi, 1200);
        NotificationFragment page = LibraryScreens.find(main, NotificationFragment.class);
        assertTrue(Screens.texts(page.getView()).toString(), Screens.texts(page.getView()).contains("Album mới của Minh Anh"));
        assertTrue(LibraryScreens.clickRow(page.getView(), "Bài hát mới: Chiều Mưa"));
        Screens.settle(1200);
        assertTrue(ServerStandIn.start().log.contains("api/notification/read"));
        assertEquals(1, LibraryScreens.post("notification/totalUnRead", new java.util.HashMap<String, String>()).get("total").getAsInt());
    }
}
