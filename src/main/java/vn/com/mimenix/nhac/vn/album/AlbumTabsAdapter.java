/*
 * Supplies the two album tabs of a pager: index 0 builds a NewAlbumFragment and index 1 a
 * HotAlbumFragment, each given the current nation under "nation data". Titles and the page count
 * both come from one string array resource.
 */
package vn.com.mimenix.nhac.vn.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Nation;

public class AlbumTabsAdapter extends FragmentPagerAdapter {
    protected String[] tabTitles;
    private Nation nation;
    public AlbumTabsAdapter(FragmentManager fm, FragmentActivity activity, Nation nation) {
        super(fm);
        tabTitles = activity.getResources().getStringArray(R.array.tabs_list_category);
        this.nation=nation;
    }
    /**
     * Only fragments built by later getItem calls see the new nation; pages already created keep
     * the arguments they were given.
     */
    public void setNation(Nation nation){
        this.nation=nation;
    }

    @Override
    public Fragment getItem(int index) {
        Fragment fragment = null;
        switch (index) {
            case 0:
                fragment = new NewAlbumFragment();
                break;
            case 1:
                fragment = new HotAlbumFragment();
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("nation data", nation);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps any non-negative position inside the title array.
        return tabTitles[position % tabTitles.length];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

}
