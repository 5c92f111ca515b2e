/*
 * Personal-detail tabs built on ListenedPagerAdapter. The constructor swaps the title array for
 * tabs_list_personal_detail. Positions 0 to 3 map to the song, album, playlist and video fragments
 * from the offline.musicdevice package.
 */
package vn.com.mimenix.nhac.vn.account.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.OfflineAlbumFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.OfflinePlaylistFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.OfflineSongFragment;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.OfflineVideoFragment;

public class PersonalDetailPagerAdapter extends ListenedPagerAdapter {

  public PersonalDetailPagerAdapter(FragmentManager fm, FragmentActivity activity) {
    super(fm, activity);
    // Replaces the parent's titles; the tab count follows this array's length.
    tabTitles = activity.getResources().getStringArray(R.array.tabs_list_personal_detail);
  }

  @Override public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return new OfflineSongFragment();
      case 1:
        return new OfflineAlbumFragment();
      case 2:
        return new OfflinePlaylistFragment();
      case 3:
        return new OfflineVideoFragment();
      // Positions past 3 return null.
      default:
        return null;
    }
  }
}
