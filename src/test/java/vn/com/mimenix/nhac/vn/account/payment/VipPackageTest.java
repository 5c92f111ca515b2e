package vn.com.mimenix.nhac.vn.account.payment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.AccountManager;
import vn.com.mimenix.nhac.vn.popupnew.UnregisterPopup;
import vn.com.mimenix.nhac.vn.popupnew.VipInfoPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** VIP packages by premium SMS: registering, cancelling, and the VIP info of an account that has one. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class VipPackageTest {

    /** Logged in with an account the stand-in records with this package until this date. */
    private static MainActivity startVip(String packageId, String expires) throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn(packageId);
        LibraryScreens.account.addProperty("package_expires", expires);
        VegaIDAccountObject vega = new VegaIDAccountObject();
        vega.mAccess_Token = ServerStandIn.start().accounts.issueToken(LibraryScreens.account);
        vega.mId = LibraryScreens.account.get("id").getAsString();
        vega.mName = LibraryScreens.account.get("login_name").getAsString();
        new AccountManager().authenticateWithCallback(vega, main, main, null);
        Screens.settle(800);
        LibraryScreens.tab(main, 2);
        return main;
    }

    /** The SMS composer the app started last (the framework's SMS intent). */
    private static Intent sms(MainActivity main) {
        Intent last = null;
        for (Intent i; (i = Shadows.shadowOf(main).getNextStartedActivity()) != null; ) {
            last = "vnd.android-dir/mms-sms".equals(i.getType()) ? i : last;
        }
        assertNotNull(last);
        return last;
    }

    private static View row(Fragment list, String title) {
        View row = Screens.find(list.getView(), title);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    @Test
    public void registeringByPremiumSmsChecksThePhoneThenOpensTheSmsApp() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.iv_vip, 500);
        LibraryScreens.click(LibraryScreens.find(main, VipMemberFragment.class), R.id.bt_register, 1200);
        row(LibraryScreens.find(main, PackageListFragment.class), "Gói ngày").findViewById(R.id.bt_register).performClick();
        Screens.settle(500);
        Fragment form = LibraryScreens.find(main, RegisterPackageFragment.class);
        EditText phone = (EditText) form.getView().findViewById(R.id.edt_phone);
        phone.setText("12345");
        LibraryScreens.click(form, R.id.bt_register, 800);
        assertEquals("Số điện thoại không hợp lệ", ((TextView) form.getView().findViewById(R.id.tv_message)).getText().toString());
        phone.setText("0912345678");
        LibraryScreens.click(form, R.id.bt_register, 1000);
        Intent sms = sms(main);
        assertEquals("9123", sms.getStringExtra("address"));
        assertEquals("DK NGAY", sms.getStringExtra("sms_body"));
    }

    @Test
    public void cancellingFromThePackageDetailOpensTheSmsAppWithTheCancelMessage() throws Exception {
        MainActivity main = startVip("1", "2027-01-18 10:00:00");
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.iv_info, 500);
        LibraryScreens.click(LibraryScreens.find(main, AccountInfoFragment.class), R.id.layout_package_detail, 800);
        LibraryScreens.click(LibraryScreens.find(main, UnregisterPopup.class), R.id.tv_unregister, 300);
        Intent sms = sms(main);
        assertEquals("9123", sms.getStringExtra("address"));
        assertEquals("HUY NGAY", sms.getStringExtra("sms_body"));
    }

    @Test
    public void vipIconOfAnAccountWithAPackageShowsItsNameAndExpiry() throws Exception {
        MainActivity main = startVip("2", "2027-01-18 10:00:00");
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.iv_vip, 500);
        String text = Screens.texts(LibraryScreens.find(main, VipInfoPopup.class).getView()).toString();
        assertTrue(text, text.contains("Bạn đang dùng gói Gói tuần hết hạn ngày 18/01/2027)"));
    }
}
