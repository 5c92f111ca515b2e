/*
 * Supplies the two pages of a video-category tab pager: the newest-videos fragment at position 0
 * and the video list fragment at position 1. Each fragment it creates gets the current Nation in
 * its arguments under the key "nation data". Tab titles come from a string array resource, and the
 * length of that array sets the page count.
 */
package vn.com.mimenix.nhac.vn.video;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Nation;

public class CategoryPagerAdapter extends FragmentPagerAdapter {
    protected String[] tabTitles;
    /**
     * Nation copied into the arguments of each fragment that getItem creates; setNation changes
     * only fragments created after the call.
     */
    private Nation nation;

    public CategoryPagerAdapter(FragmentManager fm, FragmentActivity activity, Nation nation) {
        super(fm);
        tabTitles = activity.getResources().getStringArray(R.array.tabs_list_category);
        this.nation = nation;
    }

    public void setNation(Nation nation) {
        this.nation = nation;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new NewVideoFragment();
                break;
            case 1:
                fragment = new VideoListFragment();
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("nation data", nation);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the title array even if a position exceeds the number
        // of titles.
        return tabTitles[position % tabTitles.length];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
