/*
 * Supplies a view pager with chart pages: positions 0, 1 and 2 create the song, album and video
 * chart fragments, each given the current nation and date as serializable arguments. Tab titles
 * and the page count both come from one string array resource read in the constructor. The setters
 * only change what is passed to fragments created afterwards, since FragmentPagerAdapter keeps
 * fragments it has already created along with their arguments.
 */
package vn.com.mimenix.nhac.vn.chart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.DateTime;
import vn.com.mimenix.nhac.vn.model.Nation;

public class ChartPagerAdapter extends FragmentPagerAdapter {
    protected String[] tabTitles;
    private Nation nation;
    private DateTime dateTime;

    public ChartPagerAdapter(FragmentManager fm, FragmentActivity activity, Nation nat, DateTime dt) {
        super(fm);
        tabTitles = activity.getResources().getStringArray(R.array.tabs_list_listened);
        nation = nat;
        dateTime = dt;
    }

    public void setNation(Nation nat) {
        nation = nat;
    }

    public void setDateTime(DateTime dt) {
        dateTime = dt;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new SongChartFragment();
                break;
            case 1:
                fragment = new AlbumChartFragment();
                break;
            case 2:
                fragment = new VideoChartFragment();
                break;
        }
        // The same two argument keys are used for all three fragment types.
        Bundle bundle = new Bundle();
        bundle.putSerializable("nation data", nation);
        bundle.putSerializable("date time data", dateTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array; with three titles, position 4 would give
        // title 1.
        return tabTitles[position % tabTitles.length];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }
}
