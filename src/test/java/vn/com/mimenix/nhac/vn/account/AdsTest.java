package vn.com.mimenix.nhac.vn.account;

import android.view.View;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;

/** Ads: the banners load from the ads stand-in at start and on the account tab (VIP: AccountTabTest). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void bannersLoadForAGuest() throws Exception {
        MainActivity main = LibraryScreens.startMain();
        assertEquals(1, ((AdView) main.findViewById(R.id.adView)).getChildCount());
        LibraryScreens.tab(main, 2);
        AdView banner = (AdView) LibraryScreens.find(main, AccountFragment.class).getView().findViewById(R.id.adView);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
