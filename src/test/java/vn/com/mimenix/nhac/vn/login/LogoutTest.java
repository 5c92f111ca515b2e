package vn.com.mimenix.nhac.vn.login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Log out from the music app: the music app and the account SDK both forget the account. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void logOutForgetsTheAccountInBoth() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = LoginTest.unique("user");
        s.accounts.create(name, "secret1", null);
        LibraryScreens.dropLocalReceivers(); // earlier tests' main screens still hear "account change"
        MainActivity main = LoginTest.start();
        LoginTest.typeLogin(LoginTest.openLogin(main), name, "secret1");
        Screens.settle(1500);
        assertNotNull(NhacApplication.getAccount());
        s.log.clear();
        main.logout(); // as the log-out popup's "yes" does
        Screens.settle(1000);
        assertTrue(s.log.toString(), s.log.contains("api/account/logout"));
        assertNull(NhacApplication.getAccount());
        assertEquals("", AppPrefs.getAccessToken(RuntimeEnvironment.getApplication()));
    }
}
