/*
 * Supplies the recently played tabs: songs, albums and videos, at positions 0 to 2. The tab count
 * is the length of the title array loaded in the constructor. Subclasses overwrite tabTitles after
 * calling super and replace getItem, while keeping this class's count and title logic.
 */
package vn.com.mimenix.nhac.vn.account.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.RecentAlbumsFragment;
import vn.com.mimenix.nhac.vn.account.RecentSongsFragment;
import vn.com.mimenix.nhac.vn.account.RecentVideosFragment;

public class ListenedPagerAdapter extends FragmentPagerAdapter {

  /**
   * Protected so subclass constructors can replace it; getCount and getPageTitle both read it.
   */
  protected String[] tabTitles;

  public ListenedPagerAdapter(FragmentManager fm, FragmentActivity activity) {
    super(fm);
    tabTitles = activity.getResources().getStringArray(R.array.tabs_list_listened);
  }

  @Override public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return new RecentSongsFragment();
      case 1:
        return new RecentAlbumsFragment();
      case 2:
        return new RecentVideosFragment();
      // Any position past 2 yields null.
      default:
        return null;
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // The modulo keeps the index in range; with 3 titles, position 4 maps to title 1.
    return tabTitles[position % tabTitles.length];
  }

  @Override public int getCount() {
    return tabTitles.length;
  }
}
