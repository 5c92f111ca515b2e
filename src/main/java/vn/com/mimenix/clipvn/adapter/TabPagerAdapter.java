/*
 * Builds the fragments for a tabbed user screen. The tab count and titles come from the string
 * array list_user_tabs_controller. Positions other than 0, 1 and 2 fall back to
 * UserDetailFragment. Building the page at position 1 also rewrites the shared
 * ApplicationBase.baseUrl, picking a billing host from the session's account type.
 */
package vn.com.mimenix.clipvn.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.screen.RechargeHistoryFragment;
import vn.com.mimenix.clipvn.screen.RechargeHistoryFragment2;
import vn.com.mimenix.clipvn.screen.UserDetailFragment;
import vn.com.mimenix.projectbase.ApplicationBase;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private String tabTitles[];
    private Context context;

    public TabPagerAdapter(final FragmentManager fragmentManager, FragmentActivity activity) {
        super(fragmentManager);

        // Titles are read once here. getCount and getPageTitle both index this array, so its
        // length sets how many pages the pager requests.
        this.tabTitles = activity.getResources().getStringArray(R.array.list_user_tabs_controller);
        this.context = activity;
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        switch (position) {
            case 0:
                fragment = new UserDetailFragment();
                break;
            case 1:
                // FragmentStatePagerAdapter calls getItem only when it has to create the page. So
                // the global base URL is switched only at that moment and stays switched
                // afterwards. ZENID sessions get base_url_billing_zenid; any other type gets
                // base_url_billing.
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
                    ApplicationBase.baseUrl = context.getString(R.string.base_url_billing_zenid);
                else
                    ApplicationBase.baseUrl = context.getString(R.string.base_url_billing);

                fragment = new RechargeHistoryFragment2();
                break;
            case 2:
                fragment = new RechargeHistoryFragment();
                break;
            default:
                fragment = new UserDetailFragment();
                break;
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
