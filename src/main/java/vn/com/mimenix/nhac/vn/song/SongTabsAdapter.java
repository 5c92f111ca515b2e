/*
 * Pages two song charts, new at position 0 and hot at position 1, passing each the current nation
 * under "nation data"; tab titles come from the tabs_list_category string array.
 */
package vn.com.mimenix.nhac.vn.song;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Nation;

public class SongTabsAdapter extends FragmentPagerAdapter {
    protected String[] tabTitles;
    private Nation nation;

    public SongTabsAdapter(FragmentManager fm, FragmentActivity activity, Nation nation) {
        super(fm);
        this.tabTitles = activity.getResources().getStringArray(R.array.tabs_list_category);
        this.nation = nation;
    }

    /**
     * Only fragments that getItem creates after this call receive the new nation.
     */
    public void setNation(Nation nation) {
        this.nation = nation;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new SongNewFragment();
                break;
            case 1:
                fragment = new SongHotFragment();
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("nation data", nation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range; with two titles, position 3 gives title 1.
        return tabTitles[position % tabTitles.length];
    }

    @Override
    public int getCount() {
        // The page count equals the number of titles in the array.
        return tabTitles.length;
    }

}
