package vn.com.mimenix.clipvn.payment;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.BillingApi;
import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.LoginTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A refused card top-up: the top-up screen shows the server's message and stays; the balance stays. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the whole method list is on it
public class TopUpRefusalTest {

    @Test
    public void refusedCardTopUpShowsTheServersMessage() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        SdkSession.getInstance().account = null;
        NhacApplication.setAccount(null);
        MainActivity main = LoginTest.start();
        JsonObject account = PaymentTest.logIn(server);
        BillingApi.setBalance(account, 7000);
        main.showFragment(new AccountInfoFragment(), null); // as the account tab does
        Screens.settle(500);
        main.findViewById(vn.com.mimenix.nhac.vn.R.id.layout_account_info).performClick();
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, Screens.nextActivity(main)).setup().get();
        Screens.settle(1000);
        PaymentTest.clickRow(home.getWindow().getDecorView(), "Nạp Vxu");
        VegaIDActivityBilling billing = PaymentTest.openBilling(Screens.nextActivity(home));
        View root = billing.getWindow().getDecorView();
        PaymentTest.clickRow(root, "Thẻ điện thoại");
        Screens.settle(800);
        ((EditText) root.findViewById(R.id.et_number_card)).setText("123456789012");
        ((EditText) root.findViewById(R.id.et_number_serial)).setText("98765432100");
        root.findViewById(R.id.btn_pay_by_card_continue).performClick();
        Screens.settle(1500);
        assertTrue(server.log.toString(), server.log.contains("billing/card_addvxu"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Thẻ không hợp lệ hoặc đã được sử dụng"));
        assertFalse(billing.isFinishing());
        assertEquals(7000, account.get("balance").getAsInt());
    }
}
