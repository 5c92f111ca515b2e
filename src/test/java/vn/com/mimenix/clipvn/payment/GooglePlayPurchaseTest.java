package vn.com.mimenix.clipvn.payment;

import android.content.Intent;
import android.view.View;

import com.android.vending.billing.util.BillingHelper;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.google.billing.VegaIDRechargeGoogleActivity;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.LoginTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The VIP package (30.000 VNĐ) bought with a Google Play product through the billing helper stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the whole method list is on it
public class GooglePlayPurchaseTest {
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

    /** Taps "Google Play", then the store product, and opens the purchase screen the billing screen starts. */
    private VegaIDRechargeGoogleActivity googlePurchase(VegaIDActivityBilling billing) throws Exception {
        View root = billing.getWindow().getDecorView();
        PaymentTest.clickRow(root, "Google Play");
        Screens.settle(800);
        PaymentTest.clickRow(root, "Gói 50.000đ");
        Intent next = Screens.nextActivity(billing);
        assertEquals(server.log.toString(), VegaIDRechargeGoogleActivity.class.getName(), next.getComponent().getClassName());
        VegaIDRechargeGoogleActivity google = Robolectric.buildActivity(VegaIDRechargeGoogleActivity.class, next).setup().get();
        Screens.settle(1000);
        return google;
    }

    @Test
    public void googlePlayPurchaseIsConfirmedOnlyWhenTheTestSetsIt() throws Exception {
        ActivityController<VegaIDActivityBilling> billingScreen = PaymentMethodsTest.buyPackage(main);
        VegaIDActivityBilling billing = billingScreen.get();
        VegaIDRechargeGoogleActivity google = googlePurchase(billing);
        assertEquals(google.getString(R.string.payment_google_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(google.isFinishing());
        assertFalse(server.log.toString(), server.log.contains("billing/rechargegoogleplayconfirm"));
        // the store completes a purchase set by the test
        BillingHelper.setNextPurchase("goi_50000", "chu-ky-cua-cua-hang");
        billingScreen.pause().resume(); // back on the billing screen, which shows the methods again
        Screens.settle(1500);
        google = googlePurchase(billing);
        assertTrue(server.log.toString(), server.log.contains("billing/rechargegoogleplayconfirm"));
        assertTrue(google.isFinishing());
        assertEquals("3", account.get("package_id").getAsString());
        assertEquals("", AppPrefs.getBillingSignature(main));
        assertEquals("3", NhacApplication.getAccount().package_id);
        billingScreen.pause().resume(); // the billing screen closes once the purchase is confirmed
        Screens.settle(200);
        assertTrue(billing.isFinishing());
    }

    @Test
    public void unconfirmedGooglePurchaseIsReplayedAtStartAndCleared() throws Exception {
        ActivityController<VegaIDActivityBilling> billingScreen = PaymentMethodsTest.buyPackage(main);
        server.failing.add("billing/rechargegoogleplayconfirm");
        try {
            BillingHelper.setNextPurchase("goi_50000", "chu-ky-cua-cua-hang");
            googlePurchase(billingScreen.get());
        } finally {
            server.failing.remove("billing/rechargegoogleplayconfirm");
        }
        assertFalse(account.has("package_id"));
        assertEquals("chu-ky-cua-cua-hang", AppPrefs.getBillingSignature(main));
        // the next start of the app confirms the purchase kept in preferences
        server.log.clear();
        Screens.newProcess();
        ((ApplicationBaseVegaID) RuntimeEnvironment.getApplication()).onCreate();
        Screens.settle(1500);
        assertTrue(server.log.toString(), server.log.contains("billing/rechargegoogleplayconfirm"));
        assertEquals("3", account.get("package_id").getAsString());
        assertEquals("", AppPrefs.getBillingSignature(main));
        billingScreen.pause().resume(); // a billing screen left open closes then
        Screens.settle(200);
        assertTrue(billingScreen.get().isFinishing());
    }
}
