/*
 * Supplies the four search result tabs to a view pager. Each page is a new fragment for songs,
 * albums, videos or artists, and each gets the same keyword through its arguments. Tab titles and
 * the page count both come from one string array resource.
 */
package vn.com.mimenix.nhac.vn.search;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import vn.com.mimenix.nhac.vn.R;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
    private String keyword;

    public SearchPagerAdapter(FragmentManager fm, FragmentActivity activity,
                                String keyword) {
        super(fm);
        // This array sets both the tab titles and how many pages the pager asks for.
        tabTitles = activity.getResources().getStringArray(R.array.tabs_list_listened_search);
        this.keyword = keyword;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new SongSearchFragment2();
                break;
            case 1:
                fragment = new AlbumSearchFragment();
                break;
            case 2:
                fragment = new VideoSearchFragment();
                break;
            case 3:
                fragment = new ArtistSearchFragment();
                break;
        }
        Bundle arguments = new Bundle();
        // The fragments read the keyword back under this same key in their initViews.
        arguments.putString("keyword search", keyword);
        fragment.setArguments(arguments);
        return fragment;
    }

    protected String[] tabTitles;

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index inside the array; with four titles, position 5 would read
        // index 1.
        return tabTitles[position % tabTitles.length];
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
