package vn.com.mimenix.clipvn.payment;

import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BillingApi;
import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.payment.PackageListFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.LoginTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A VIP package bought through the billing screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the whole method list is on it
public class PackageAndTopUpTest {
    private ServerStandIn server;

    @Before
    public void setUp() {
        server = ServerStandIn.start();
        server.log.clear();
        SdkSession.getInstance().account = null;
        NhacApplication.setAccount(null);
    }

    @Test
    public void vipPackagePaidWithVxuSetByTheTestGrantsThePackage() throws Exception {
        MainActivity main = LoginTest.start();
        JsonObject account = PaymentTest.logIn(server);
        BillingApi.setBalance(account, 30000);
        Bundle args = new Bundle();
        args.putString("register_detail", "Đăng ký VIP");
        main.showFragment(new PackageListFragment(), args); // as the account tab's "Đăng ký VIP" does
        Screens.settle(1000);
        View row = PaymentTest.startingWith(main.getWindow().getDecorView(), "Gói VIP tháng");
        assertNotNull(Screens.texts(main.getWindow().getDecorView()).toString(), row);
        while (row.findViewById(R.id.bt_register) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.bt_register).performClick();
        VegaIDActivityBilling billing = PaymentTest.openBilling(Screens.nextActivity(main));
        PaymentTest.clickRow(billing.getWindow().getDecorView(), "Thanh toán bằng Vxu");
        Screens.settle(1500);
        assertTrue(server.log.toString(), server.log.contains("billing/vxu_addpackage"));
        assertEquals("3", account.get("package_id").getAsString());
        assertEquals(0, account.get("balance").getAsInt());
        // the music app logs in again and sees the package
        assertEquals("3", NhacApplication.getAccount().package_id);
    }
}
