package vn.com.mimenix.clipvn.payment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BillingApi;
import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.account.payment.PackageListFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.LoginTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account screen's history tab, opened by the account page's "transaction history" row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the whole method list is on it
public class PaymentHistoryTest {

    @Test
    public void historyTabListsWhatWasPaid() throws Exception {
        ServerStandIn server = ServerStandIn.start();
        MainActivity main = LoginTest.start();
        JsonObject account = PaymentTest.logIn(server);
        BillingApi.setBalance(account, 30000);
        // a VIP package paid with Vxu, as the account tab's "Đăng ký VIP" does
        Bundle args = new Bundle();
        args.putString("register_detail", "Đăng ký VIP");
        main.showFragment(new PackageListFragment(), args);
        Screens.settle(1000);
        View row = PaymentTest.startingWith(main.getWindow().getDecorView(), "Gói VIP tháng");
        while (row.findViewById(R.id.bt_register) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.bt_register).performClick();
        PaymentTest.clickRow(PaymentTest.openBilling(Screens.nextActivity(main)).getWindow().getDecorView(), "Thanh toán bằng Vxu");
        Screens.settle(1000);
        main.showFragment(new AccountInfoFragment(), null);
        Screens.settle(300);
        server.log.clear();
        main.findViewById(vn.com.mimenix.nhac.vn.R.id.layout_transaction_history).performClick();
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, Screens.nextActivity(main)).setup().get();
        Screens.settle(1000);
        assertTrue(server.log.toString(), server.log.contains("billing/getHistory"));
        assertEquals(1, ((ViewPager) home.findViewById(R.id.user_controller_viewpager)).getCurrentItem());
        View paid = PaymentTest.startingWith(home.getWindow().getDecorView(), "Thanh toán Gói VIP tháng");
        assertNotNull(Screens.texts(home.getWindow().getDecorView()).toString(), paid);
    }
}
