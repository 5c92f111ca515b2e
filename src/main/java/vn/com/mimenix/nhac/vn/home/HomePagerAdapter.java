/*
 * Supplies the top-level tabs of the main pager. Titles come from the R.array.menu string array
 * and icons from a fixed four-entry table. getItem creates the Home, Search, Account or Setting
 * fragment for positions 0 to 3.
 */
package vn.com.mimenix.nhac.vn.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.SettingFragment;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;
import vn.com.mimenix.nhac.vn.search.SearchInTabFragment;

public class HomePagerAdapter extends FragmentPagerAdapter implements PagerSlidingTabStripMain.TabIconProvider {
    public Context context;
    public String[] tabTitles;
    /**
     * Icons are looked up by tab position, so a menu array with more than four entries would index
     * past this table.
     */
    private final int[] tabIcons = {
            R.drawable.ic_tab_home,
            R.drawable.ic_tab_search, R.drawable.ic_tab_personal,
            R.drawable.ic_tab_setting};

    public HomePagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
        this.tabTitles = getContext().getResources().getStringArray(R.array.menu);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        // The tab count follows the resource array, not tabIcons.
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        NetworkFragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;

            case 1:
                fragment = new SearchInTabFragment();
                break;

            case 2:
                fragment = new AccountFragment();
                break;

            case 3:
                fragment = new SettingFragment();
                break;

            // Positions beyond 3 return null.
            default:
                break;
        }

        return fragment;
    }

    @Override
    public int getPageIconResId(int position) {
        return tabIcons[position];
    }
}
