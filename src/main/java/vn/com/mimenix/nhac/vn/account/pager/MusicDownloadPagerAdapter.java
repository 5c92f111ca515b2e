/*
 * Supplies the downloaded-music tabs: songs, albums and playlists from the offline.musicdownload
 * package. The tab count is the length of tabs_list_music_download. Positions 0 to 2 map to
 * fragments, and any other position gets null.
 */
package vn.com.mimenix.nhac.vn.account.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.offline.musicdownload.OfflineAlbumFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdownload.OfflineListFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdownload.OfflinePlaylistFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdownload.OfflineSongFragment;

public class MusicDownloadPagerAdapter extends FragmentPagerAdapter {

  protected String[] tabTitles;

  public MusicDownloadPagerAdapter(FragmentManager fm, FragmentActivity activity) {
    super(fm);
    tabTitles = activity.getResources().getStringArray(R.array.tabs_list_music_download);
  }

  @Override public Fragment getItem(int position) {
    // Declared as OfflineListFragment so every case can assign one variable. That compiles only
    // because each class used below is that type.
    OfflineListFragment fragment;
    switch (position) {
      case 0:
        fragment = new OfflineSongFragment();
        break;
      case 1:
        fragment = new OfflineAlbumFragment();
        break;
      case 2:
        fragment = new OfflinePlaylistFragment();
        break;
      default:
        // Positions beyond 2 return null.
        fragment = null;
        break;
    }
    return fragment;
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // The modulo wraps the index; with 3 titles, position 3 gives title 0.
    return tabTitles[position % tabTitles.length];
  }

  @Override public int getCount() {
    return tabTitles.length;
  }
}
