package vn.com.mimenix.projectbase.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

public class FragmentPagerUtil {
    /**
     * The fragment a pager shows at a position: looked up by the tag FragmentPagerAdapter gives it,
     * else asked from a FragmentStatePagerAdapter. Null when the page was not made yet.
     */
    public static Fragment getFragment(ViewPager pager, int position, FragmentManager fragmentManager) {
        if (pager == null || fragmentManager == null) {
            return null;
        }
        Fragment fragment = fragmentManager.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
        if (fragment == null && pager.getAdapter() instanceof FragmentStatePagerAdapter
                && position >= 0 && position < pager.getAdapter().getCount()) {
            fragment = (Fragment) pager.getAdapter().instantiateItem(pager, position);
        }
        return fragment;
    }
}
