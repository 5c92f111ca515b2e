/*
 * Feeds the welcome pager five WelcomeFragment pages. Each page is built from its position, which
 * the fragment keeps in its arguments so it can be restored.
 */
package vn.com.mimenix.nhac.vn.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class WelcomePagerAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = WelcomePagerAdapter.class.getName();

    public WelcomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return WelcomeFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // Must stay equal to the five dots and the last index 4 used by WelcomeActivity.
        return 5;
    }
}
