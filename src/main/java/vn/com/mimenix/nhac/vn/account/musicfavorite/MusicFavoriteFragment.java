/*
 * Hosts the favourites tabs. initViews sets a MusicFavoritePagerAdapter on the ViewPager and then
 * binds the tab strip to that pager, so the adapter is already in place when the strip attaches.
 */
package vn.com.mimenix.nhac.vn.account.musicfavorite;

import android.support.v4.view.ViewPager;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.pager.MusicFavoritePagerAdapter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;

public class MusicFavoriteFragment extends NetworkFragment {
  private PagerSlidingTabStripMain tabStrip;
  private ViewPager viewPager;

  @Override protected int getLayoutResId() {
    return R.layout.fragment_music_favorite;
  }

  @Override protected void initViews() {
    viewPager = (ViewPager) rootView.findViewById(R.id.page_chart);
    // The child fragment manager nests the tab fragments under this fragment rather than under the
    // activity.
    viewPager.setAdapter(new MusicFavoritePagerAdapter(getChildFragmentManager(), getBaseActivity()));
    tabStrip = (PagerSlidingTabStripMain) rootView.findViewById(R.id.tabs_chart);
    tabStrip.setViewPager(viewPager);
  }

  @Override public String getTitle() {
    return getString(R.string.music_favorite);
  }
}
