package vn.com.mimenix.nhac.vn.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Account info's changes: the password, and the profile the stand-in stores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the rows are on it
public class AccountChangeTest {
    private JsonObject account;
    private MainActivity main;

    /** Logged in as a fresh account, with the account SDK's account screen open as the account tab opens it. */
    private VegaIDActivityHome openAccountInfo(ServerStandIn s) throws Exception {
        String name = LoginTest.unique("user");
        account = s.accounts.create(name, "secret1", null);
        LibraryScreens.dropLocalReceivers(); // earlier tests' main screens still hear "account change"
        main = LoginTest.start();
        LoginTest.typeLogin(LoginTest.openLogin(main), name, "secret1");
        Screens.settle(1500);
        main.showFragment(new AccountInfoFragment(), null);
        Screens.settle(500);
        main.findViewById(vn.com.mimenix.nhac.vn.R.id.layout_account_info).performClick();
        Intent next = Screens.nextActivity(main);
        assertNotNull(next);
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, next).setup().get();
        Screens.settle(1000);
        return home;
    }

    @Test
    public void changePasswordStoresTheNewOneAndTheMusicAppLogsOut() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VegaIDActivityHome home = openAccountInfo(s);
        home.findViewById(R.id.relative_pass).performClick();
        Screens.settle(500);
        View page = home.getWindow().getDecorView();
        ((EditText) page.findViewById(R.id.et_old_password)).setText("secret1");
        ((EditText) page.findViewById(R.id.et_new_password)).setText("newpass9");
        ((EditText) page.findViewById(R.id.et_re_new_password)).setText("newpass9");
        page.findViewById(R.id.btn_update_password).performClick();
        Screens.settle(1500);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("newpass9".getBytes("UTF-8"))));
        assertEquals(s.log + " " + ShadowToast.getTextOfLatestToast(), "\"" + md5 + "\"", String.valueOf(account.get("password_md5")));
        assertTrue(home.isFinishing());
        // back on the main screen, the account page hears the change and logs out
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        Screens.settle(1000);
        assertTrue(s.log.toString(), s.log.contains("api/account/logout"));
        assertEquals(null, NhacApplication.getAccount());
    }

    @Test
    public void profileUpdateIsStoredOnTheServer() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VegaIDActivityHome home = openAccountInfo(s);
        home.findViewById(R.id.user_controller_update_more).performClick();
        Screens.settle(500);
        View page = home.getWindow().getDecorView();
        ((EditText) page.findViewById(R.id.et_full_name)).setText("Nguyen Van An");
        ((EditText) page.findViewById(R.id.et_address)).setText("Ha Noi");
        page.findViewById(R.id.btn_update_infomation_account).performClick();
        Screens.settle(1500);
        assertEquals(s.log + " " + ShadowToast.getTextOfLatestToast(), "Nguyen Van An", account.get("full_name").getAsString());
        assertEquals("Ha Noi", account.get("address").getAsString());
    }
}
