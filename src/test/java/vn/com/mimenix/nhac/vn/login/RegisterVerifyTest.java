package vn.com.mimenix.nhac.vn.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vn.com.mimenix.nhac.vn.login.RegisterByPhoneTest.page;

/** Register by e-mail with its OTP, verify account with its OTP, and a session that has ended at start. */
@RunWith(RobolectricTestRunner.class)
public class RegisterVerifyTest {

    @Test
    public void registerByEmailRefusesAWrongOtpThenTheRightOneCreatesTheAccount() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        LibraryScreens.dropLocalReceivers();
        VegaIDActivityHome home = LoginTest.openLogin(LoginTest.start());
        home.findViewById(R.id.btn_register).performClick();
        Screens.settle(500);
        page(home).findViewById(R.id.btn_register_phone).performClick();
        Screens.settle(500);
        String email = LoginTest.unique("mail") + "@example.vn";
        ((EditText) page(home).findViewById(R.id.et_register_phone)).setText(email);
        page(home).findViewById(R.id.btn_register_phone).performClick();
        Screens.settle(1000);
        String otp = s.accounts.otps.get(email);
        assertNotNull(s.log + " " + ShadowToast.getTextOfLatestToast(), otp);
        assertEquals("Nhập mã xác nhận đã gửi tới email", ((TextView) page(home).findViewById(R.id.message)).getText().toString());
        ((EditText) page(home).findViewById(R.id.et_otp)).setText(otp.equals("999999") ? "999998" : "999999");
        page(home).findViewById(R.id.btn_complete).performClick();
        Screens.settle(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("Mã xác thực không đúng"));
        assertNull(s.accounts.byLogin(email));
        ((EditText) page(home).findViewById(R.id.et_otp)).setText(otp);
        page(home).findViewById(R.id.btn_complete).performClick();
        Screens.settle(1500);
        assertEquals(s.log + " " + ShadowToast.getTextOfLatestToast(), email, s.accounts.byLogin(email).get("email").getAsString());
        assertEquals(email, NhacApplication.getAccount().loginName);
    }

    @Test
    public void verifyAccountConfirmsThePhoneWithTheOtp() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = LoginTest.unique("user");
        JsonObject account = s.accounts.create(name, "secret1", null);
        LibraryScreens.dropLocalReceivers();
        MainActivity main = LoginTest.start();
        LoginTest.typeLogin(LoginTest.openLogin(main), name, "secret1");
        Screens.settle(1500);
        main.showFragment(new AccountInfoFragment(), null);
        Screens.settle(500);
        main.findViewById(vn.com.mimenix.nhac.vn.R.id.layout_verifi_account).performClick();
        Intent next = Screens.nextActivity(main);
        assertNotNull(next);
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, next).setup().get();
        Screens.settle(500);
        String phone = "09" + (10000000 + System.nanoTime() % 89999999L);
        ((EditText) page(home).findViewById(R.id.et_phone_number)).setText(phone);
        page(home).findViewById(R.id.btn_complete).performClick();
        Screens.settle(1000);
        String otp = s.accounts.otps.get(phone);
        assertNotNull(s.log + " " + ShadowToast.getTextOfLatestToast(), otp);
        ((EditText) page(home).findViewById(R.id.et_otp)).setText(otp);
        page(home).findViewById(R.id.btn_confirm_complete).performClick();
        Screens.settle(1000);
        assertEquals(s.log + " " + ShadowToast.getTextOfLatestToast(), phone, account.get("phone_number").getAsString());
        assertTrue(home.isFinishing());
        assertEquals(1, NhacApplication.getAccount().isVerify); // the music app heard the result
    }

    @Test
    public void anEndedSessionAtStartLogsOutAndTheAccountTabOffersTheLogin() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VegaIDAccountObject stored = new VegaIDAccountObject();
        stored.mAccess_Token = s.accounts.issueToken(s.accounts.create(LoginTest.unique("user"), "secret1", null));
        s.accounts.expire(stored.mAccess_Token);
        AppPrefs.saveAccessToken(RuntimeEnvironment.getApplication(), stored);
        AppPrefs.saveRefreshToken(RuntimeEnvironment.getApplication(), "refresh-no-longer-valid");
        s.log.clear();
        LibraryScreens.dropLocalReceivers();
        MainActivity main = LoginTest.start();
        assertTrue(s.log.toString(), s.log.containsAll(Arrays.asList("vegaid/authorize/refreshtoken", "api/account/logout")));
        assertEquals("", AppPrefs.getAccessToken(RuntimeEnvironment.getApplication()));
        assertNull(NhacApplication.getAccount());
        LibraryScreens.tab(main, 2);
        View login = LibraryScreens.find(main, AccountFragment.class).getView().findViewById(vn.com.mimenix.nhac.vn.R.id.layout_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals("show login", Screens.nextActivity(main).getStringExtra("screen show"));
    }
}
