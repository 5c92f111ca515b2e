package vn.com.mimenix.nhac.vn.account.payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertTrue;

/** The VIP packages: from the Account tab's VIP icon through the VIP page to the list of packages. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class PackageListTest {

    @Test
    public void vipIconLeadsToThePackagesWithTheirPrices() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.iv_vip, 500);
        LibraryScreens.click(LibraryScreens.find(main, VipMemberFragment.class), R.id.bt_register, 1200);
        List<String> texts = Screens.texts(LibraryScreens.find(main, PackageListFragment.class).getView());
        assertTrue(texts.toString(), texts.contains("2000 VNĐ") && texts.contains("7000 VNĐ") && texts.contains("Gói VIP tháng"));
    }
}
