package vn.com.mimenix.clipvn.payment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.BillingApi;
import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.LoginTest;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.album.Album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Buying an album through the account SDK's billing screen, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the whole method list is on it
public class PaymentTest {
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = ServerStandIn.start();
        LibraryScreens.post("account/logout", new java.util.HashMap<String, String>()); // no music session left by a buyer
        server.log.clear();
        SdkSession.getInstance().account = null;
        NhacApplication.setAccount(null);
    }

    /** Logs in as the app does after the SDK's log-in: the SDK account and token, and the music account. */
    static JsonObject logIn(ServerStandIn server) {
        String name = "buyer" + System.nanoTime();
        JsonObject a = server.accounts.create(name, "secret1", "09" + (System.nanoTime() % 100000000L));
        VegaIDAccountObject sdk = new VegaIDAccountObject();
        sdk.mId = a.get("id").getAsString();
        sdk.mName = name;
        sdk.mAccess_Token = server.accounts.issueToken(a);
        AppPrefs.saveAccessToken(RuntimeEnvironment.application, sdk);
        SdkSession.getInstance().account = sdk;
        Account music = new Account();
        music.id = a.get("id").getAsInt();
        music.loginName = name;
        NhacApplication.setAccount(music);
        return a;
    }

    /** The album page of "Tuyển Tập Rock" (10.000 VNĐ), and a click on its buy text. */
    private Intent buyAlbum(MainActivity main) throws InterruptedException {
        // an album known by id (as from a link): the app loads it, then opens its page
        PreferencesUtils.putBoolean(main, "show tutorial album", false); // the buy tutorial was seen before
        Album album = new Album();
        album.id = 3;
        album.showDetailNew(main);
        Screens.settle(1500);
        View buy = startingWith(main.getWindow().getDecorView(), "Mua album");
        assertNotNull(Screens.texts(main.getWindow().getDecorView()).toString(), buy);
        buy.performClick();
        return Screens.nextActivity(main);
    }

    static VegaIDActivityBilling openBilling(Intent intent) throws InterruptedException {
        assertNotNull(intent);
        assertEquals(VegaIDActivityBilling.class.getName(), intent.getComponent().getClassName());
        VegaIDActivityBilling billing = Robolectric.buildActivity(VegaIDActivityBilling.class, intent).setup().get();
        Screens.settle(1500);
        return billing;
    }

    @Test
    public void albumPurchaseShowsProductPriceBalanceAndMethods() throws Exception {
        MainActivity main = LoginTest.start();
        logIn(server);
        VegaIDActivityBilling billing = openBilling(buyAlbum(main));
        assertFalse(billing.isFinishing());
        List<String> texts = Screens.texts(billing.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.toString().contains("Tuyển Tập Rock"));
        assertTrue(texts.toString(), texts.toString().contains("10.000"));
        assertTrue(texts.toString(), texts.contains("Thanh toán bằng Vxu"));
        assertTrue(texts.toString(), texts.contains("Thẻ điện thoại"));
        assertTrue(texts.toString(), texts.contains("Google Play"));
    }

    @Test
    public void vxuPaymentWithBalanceSetByTheTestBuysTheAlbum() throws Exception {
        MainActivity main = LoginTest.start();
        JsonObject account = logIn(server);
        // the music API's session, as the app opens it after the SDK's log-in
        LibraryScreens.post("vega/authenticate", java.util.Collections.singletonMap("token", SdkSession.getInstance().account.mAccess_Token));
        BillingApi.setBalance(account, 15000);
        VegaIDActivityBilling billing = openBilling(buyAlbum(main));
        clickRow(billing.getWindow().getDecorView(), "Thanh toán bằng Vxu");
        Screens.settle(1500);
        assertTrue(server.log + " " + ShadowToast.getTextOfLatestToast(), billing.isFinishing());
        assertEquals("Thanh toán thành công Tuyển Tập Rock", ShadowToast.getTextOfLatestToast());
        assertEquals(5000, account.get("balance").getAsInt());
        assertEquals("3", account.getAsJsonArray("albums").get(0).getAsString());
        // the album's page, reloaded, offers it no more
        Screens.settle(1000);
        assertNull(startingWith(main.getWindow().getDecorView(), "Mua album"));
    }

    @Test
    public void vxuPaymentWithoutBalanceIsRefused() throws Exception {
        MainActivity main = LoginTest.start();
        JsonObject account = logIn(server);
        VegaIDActivityBilling billing = openBilling(buyAlbum(main));
        clickRow(billing.getWindow().getDecorView(), "Thanh toán bằng Vxu");
        Screens.settle(800);
        assertFalse(server.log.toString(), server.log.contains("billing/vxu_addpackage"));
        assertFalse(account.has("albums"));
    }

    @Test
    public void cardPaymentIsRefusedWithTheServersMessage() throws Exception {
        MainActivity main = LoginTest.start();
        JsonObject account = logIn(server);
        VegaIDActivityBilling billing = openBilling(buyAlbum(main));
        View root = billing.getWindow().getDecorView();
        clickRow(root, "Thẻ điện thoại");
        Screens.settle(800);
        // an empty serial is refused before anything is sent
        root.findViewById(R.id.btn_pay_by_card_continue).performClick();
        Screens.settle(300);
        assertEquals(billing.getString(R.string.card_serial_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) root.findViewById(R.id.et_number_card)).setText("123456789012");
        ((EditText) root.findViewById(R.id.et_number_serial)).setText("98765432100");
        root.findViewById(R.id.btn_pay_by_card_continue).performClick();
        Screens.settle(1500);
        assertTrue(server.log.toString(), server.log.contains("billing/card_addpackage"));
        assertEquals("Thẻ không hợp lệ hoặc đã được sử dụng", ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());
        assertFalse(account.has("albums"));
    }

    @Test
    public void walletPaymentIsRefusedWithTheServersMessage() throws Exception {
        MainActivity main = LoginTest.start();
        JsonObject account = logIn(server);
        VegaIDActivityBilling billing = openBilling(buyAlbum(main));
        clickRow(billing.getWindow().getDecorView(), "Ví điện tử");
        Screens.settle(1000);
        assertTrue(server.log.toString(), server.log.contains("billing/wallet_addpackage"));
        assertEquals("Mã lỗi -1 - Giao dịch bị từ chối", ShadowToast.getTextOfLatestToast());
        assertFalse(account.has("albums"));
    }

    @Test
    public void buyingWhileLoggedOutAsksForTheLogIn() throws Exception {
        MainActivity main = LoginTest.start();
        Intent next = buyAlbum(main);
        assertNull(next);
        // the SDK itself refuses without its account
        NhacApplication.setAccount(new Account());
        View buy = startingWith(main.getWindow().getDecorView(), "Mua album");
        buy.performClick();
        Screens.settle(200);
        assertNull(Screens.nextActivity(main));
        assertEquals(main.getString(R.string.not_login), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the list row (the clickable view) that holds this text. */
    static void clickRow(View root, String text) {
        View v = startingWith(root, text);
        assertNotNull(Screens.texts(root).toString(), v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    static View startingWith(View v, String prefix) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(prefix)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = startingWith(((ViewGroup) v).getChildAt(i), prefix);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
