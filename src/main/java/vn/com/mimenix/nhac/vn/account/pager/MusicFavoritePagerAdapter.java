/*
 * Favourites tabs that reuse ListenedPagerAdapter's count and title logic. The constructor loads
 * the parent's title array and then replaces it with tabs_music_favorite. Four positions map to
 * the song, album, playlist and video favourite fragments, in that order.
 */
package vn.com.mimenix.nhac.vn.account.pager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.musicfavorite.AlbumFavoriteFragment;
import vn.com.mimenix.nhac.vn.account.musicfavorite.PlaylistFavoriteFragment;
import vn.com.mimenix.nhac.vn.account.musicfavorite.SongFavoriteFragment;
import vn.com.mimenix.nhac.vn.account.musicfavorite.VideoFavoriteFragment;

public class MusicFavoritePagerAdapter extends ListenedPagerAdapter {

  public MusicFavoritePagerAdapter(FragmentManager fm, FragmentActivity activity) {
    super(fm, activity);
    // Overwrites the array set by super, so getCount and getPageTitle use the favourites titles.
    tabTitles = activity.getResources().getStringArray(R.array.tabs_music_favorite);
  }

  @Override public Fragment getItem(int position) {
    switch (position) {
      case 0:
        return new SongFavoriteFragment();
      case 1:
        return new AlbumFavoriteFragment();
      case 2:
        return new PlaylistFavoriteFragment();
      case 3:
        return new VideoFavoriteFragment();
      // Positions past 3 return null.
      default:
        return null;
    }
  }
}
