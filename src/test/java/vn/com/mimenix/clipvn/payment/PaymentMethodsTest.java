package vn.com.mimenix.clipvn.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BillingApi;
import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.account.payment.PackageListFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.LoginTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The VIP package (30.000 VNĐ) paid on the bank's page and by MoMo; a Vxu top-up on the bank's page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the whole method list is on it
public class PaymentMethodsTest {
    private ServerStandIn server;
    private MainActivity main;
    private JsonObject account;

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        server.log.clear();
        SdkSession.getInstance().account = null;
        NhacApplication.setAccount(null);
        main = LoginTest.start();
        account = PaymentTest.logIn(server);
    }

    /** The billing screen for "Gói VIP tháng", opened from the package list as the account tab does. */
    static ActivityController<VegaIDActivityBilling> buyPackage(MainActivity main) throws Exception {
        Bundle args = new Bundle();
        args.putString("register_detail", "Đăng ký VIP");
        main.showFragment(new PackageListFragment(), args);
        Screens.settle(1000);
        View row = PaymentTest.startingWith(main.getWindow().getDecorView(), "Gói VIP tháng");
        while (row.findViewById(vn.com.mimenix.nhac.vn.R.id.bt_register) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(vn.com.mimenix.nhac.vn.R.id.bt_register).performClick();
        ActivityController<VegaIDActivityBilling> billing = Robolectric.buildActivity(VegaIDActivityBilling.class, Screens.nextActivity(main)).setup();
        Screens.settle(1500);
        return billing;
    }

    /** Plays the browser on the bank page the billing screen loaded: reads it and taps its way back to the app. */
    private static String leaveBankPage(VegaIDActivityBilling billing, String order) throws Exception {
        WebView web = (WebView) billing.findViewById(R.id.wvContent);
        ShadowWebView browser = Shadows.shadowOf(web);
        InputStream in = new URL(browser.getLastLoadedUrl()).openStream();
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(page, page.contains(order));
        Matcher back = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, back.find());
        browser.getWebViewClient().shouldOverrideUrlLoading(web, back.group(1));
        Screens.settle(1000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bankPagesPayOnlyWhenTheTestApproves() throws Exception {
        VegaIDActivityBilling billing = buyPackage(main).get();
        View root = billing.getWindow().getDecorView();
        PaymentTest.clickRow(root, "Thẻ Visa/Master");
        Screens.settle(1000);
        assertTrue(server.log.toString(), server.log.contains("billing/visa_addpackage"));
        assertEquals("Giao dịch chưa được thanh toán", leaveBankPage(billing, "Gói VIP tháng - 30000 VNĐ"));
        assertFalse(billing.isFinishing());
        assertFalse(account.has("package_id"));
        // back on the methods: ATM, approved by the bank this time
        PaymentTest.clickRow(root, "Thẻ ATM nội địa");
        Screens.settle(1000);
        assertTrue(server.log.toString(), server.log.contains("billing/atm_addpackage"));
        BillingApi.approve(account);
        assertEquals("Thanh toán thành công Gói VIP tháng", leaveBankPage(billing, "Gói VIP tháng - 30000 VNĐ"));
        assertTrue(billing.isFinishing());
        assertEquals("3", account.get("package_id").getAsString());
        assertEquals("3", NhacApplication.getAccount().package_id); // the music app logged in again
    }

    @Test
    public void bankTopUpFromTheAccountScreenAddsWhatTheTestApproves() throws Exception {
        BillingApi.setBalance(account, 7000);
        main.showFragment(new AccountInfoFragment(), null); // as the account tab does
        Screens.settle(500);
        main.findViewById(vn.com.mimenix.nhac.vn.R.id.layout_account_info).performClick();
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, Screens.nextActivity(main)).setup().get();
        Screens.settle(1000);
        PaymentTest.clickRow(home.getWindow().getDecorView(), "Nạp Vxu");
        VegaIDActivityBilling billing = PaymentTest.openBilling(Screens.nextActivity(home));
        View root = billing.getWindow().getDecorView();
        PaymentTest.clickRow(root, "Thẻ ATM nội địa");
        Screens.settle(800);
        ((EditText) root.findViewById(R.id.et_register_mail_or_phone)).setText("50000");
        root.findViewById(R.id.btn_recharge).performClick();
        Screens.settle(1000);
        assertTrue(server.log.toString(), server.log.contains("billing/atm_addvxu"));
        BillingApi.approve(account);
        assertEquals("Thanh toán thành công Nạp 50000 Vxu", leaveBankPage(billing, "Nạp 50000 Vxu - 50000 VNĐ"));
        assertEquals(57000, account.get("balance").getAsInt());
        assertTrue(billing.isFinishing());
    }

    @Test
    public void momoAnswersNotPaid() throws Exception {
        VegaIDActivityBilling billing = buyPackage(main).get();
        PaymentTest.clickRow(billing.getWindow().getDecorView(), "Ví MoMo");
        Screens.settle(1000);
        assertTrue(server.log.toString(), server.log.contains("billing/MomoPurchasePackageInit"));
        assertEquals(server.log + " " + ShadowToast.getTextOfLatestToast(), "pending",
                account.getAsJsonArray("orders").get(0).getAsJsonObject().get("state").getAsString());
        // the MoMo app hands back its token; the MoMo payment answers not paid
        billing.getSupportFragmentManager().findFragmentById(R.id.container)
                .onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("status", 0).putExtra("data", "momo-token"));
        Screens.settle(500);
        assertEquals("Thanh toán MoMo không khả dụng", ShadowToast.getTextOfLatestToast());
        assertFalse(server.log.toString(), server.log.contains("billing/RechargeMomoConfirm"));
        assertFalse(account.has("package_id"));
    }
}
