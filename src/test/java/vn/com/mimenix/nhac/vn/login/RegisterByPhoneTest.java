package vn.com.mimenix.nhac.vn.login;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Register by phone from the register screen: the OTP the stand-in issued confirms it and signs the music app in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterByPhoneTest {

    @Test
    public void registerByPhoneWithTheOtpCreatesTheAccount() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        LibraryScreens.dropLocalReceivers();
        VegaIDActivityHome home = LoginTest.openLogin(LoginTest.start());
        home.findViewById(R.id.btn_register).performClick();
        Screens.settle(500);
        page(home).findViewById(R.id.btn_register_phone).performClick();
        Screens.settle(500);
        String phone = "09" + (10000000 + System.nanoTime() % 89999999L);
        ((EditText) page(home).findViewById(R.id.et_register_phone)).setText(phone);
        page(home).findViewById(R.id.btn_register_phone).performClick();
        Screens.settle(1000);
        String otp = s.accounts.otps.get(phone);
        assertNotNull(s.log + " " + ShadowToast.getTextOfLatestToast(), otp);
        ((EditText) page(home).findViewById(R.id.et_otp)).setText(otp);
        page(home).findViewById(R.id.btn_complete).performClick();
        Screens.settle(1500);
        assertNotNull(s.log + " " + ShadowToast.getTextOfLatestToast(), s.accounts.byLogin(phone));
        assertEquals(phone, NhacApplication.getAccount().loginName);
    }

    static View page(VegaIDActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }
}
