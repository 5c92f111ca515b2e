/*
 * Hosts the main tab pager together with an unread-notification badge and a download warning
 * banner. initViews shows a loading dialog, connects HomePagerAdapter to the ViewPager and tab
 * strip, fetches the unread count, and registers two receivers that onDetach removes. The count
 * request runs again whenever "action_notifi_change" arrives, and a total of 0 hides the badge. A
 * "warning song downlaod" local broadcast shows the warning layout for 3 seconds, and selecting
 * tab 1 sends a local "show tutorial search" broadcast.
 */
package vn.com.mimenix.nhac.vn.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;
import vn.com.mimenix.nhac.vn.model.notification.TotalNotificationResponse;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class HomeTabsFragment extends NetworkFragment {
    public static final String TAG = HomeTabsFragment.class.getName();
    private LinearLayout warningLayout;
    private ViewPager viewPager;
    private PagerSlidingTabStripMain tabStrip;
    private ImageView tutorialImage;
    private TextView notificationBadge;

    /**
     * Fetches the unread-notification count again on each "action_notifi_change" broadcast.
     */
    private BroadcastReceiver notificationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            autoLoginVegaId();
        }
    };

    public HomeTabsFragment() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_main;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((MainActivity) getContext()).hideLoading();
            }
        });

        warningLayout = (LinearLayout) rootView.findViewById(R.id.layout_warning);
        viewPager = (ViewPager) rootView.findViewById(R.id.page_chart);
        tutorialImage = (ImageView) rootView.findViewById(R.id.iv_tutorial);

        HomePagerAdapter adapter = new HomePagerAdapter(
                getChildFragmentManager(), getBaseActivity());
        viewPager.setAdapter(adapter);
        // With four pages and a limit of 3, every tab lies within range of page 0. All four
        // fragments are therefore created up front and kept.
        viewPager.setOffscreenPageLimit(3);
        tabStrip = (PagerSlidingTabStripMain) rootView
                .findViewById(R.id.tabs_chart);
        tabStrip.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 is the search tab in HomePagerAdapter.
                if (position == 1) {
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("show tutorial search"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        notificationBadge = (TextView) rootView.findViewById(R.id.tv_total_notification);
        autoLoginVegaId();
        getContext().registerReceiver(notificationChangeReceiver,
                new IntentFilter("action_notifi_change"));
        // This receiver uses LocalBroadcastManager while the notification receiver uses the
        // context, and onDetach removes each through the same channel.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(warningReceiver, new IntentFilter("warning song downlaod"));
        // Hiding is wrapped in a try because getSupportActionBar() may return null.
        try {
            getBaseActivity().getSupportActionBar().hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts os=android to the unread-count endpoint and shows the total on the badge. A total of 0
     * hides the badge, and any other value, such as 12, shows "12". A non-success error code shows
     * the server's message as a toast instead.
     */
    private void autoLoginVegaId() {
        Map<String, String> mapParams = new HashMap<>();
        mapParams.put("os", "android");
        RetrofitClient.createService(ApiService.class).postNotificationTotal("notification/totalUnRead",
                mapParams).enqueue(new Callback<TotalNotificationResponse>() {
            @Override
            public void onResponse(Call<TotalNotificationResponse> call,
                                   Response<TotalNotificationResponse> response) {
                Log.d(TAG,
                        "getTotalNotification=>onResponse=>"
                                + "response.code"
                                + response.code());
                // The update is skipped once the fragment is detached.
                if (getContext() != null) {
                    TotalNotificationResponse data = response.body();
                    Log.d(TAG,
                            "getTotalNotification=>onResponse=>"
                                    + data);

                    if (response.isSuccessful()) {
                        Log.d(TAG,

                                "getTotalNotification=>response.isSuccessful()=>"
                                        + response.isSuccessful());
                        boolean isSuccess = data.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        String error = data.getErrorMsg();
                        if (isSuccess) {
                            String total = String.valueOf(data.getTotal());
                            // The total is compared as text after String.valueOf, so only a total
                            // of exactly 0 hides the badge.
                            if ("0".equals(total)) {
                                notificationBadge.setVisibility(View.GONE);

                            } else {
                                notificationBadge.setVisibility(View.VISIBLE);
                                notificationBadge.setText(total);
                            }

                        } else {
                            ((MainActivity) getContext()).showToast(error);

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<TotalNotificationResponse> call,
                                  Throwable t) {
                Log.d(TAG,
                        "getTotalNotification=>onFailure=>"
                                + t.getMessage());
                // getActivity() returns null after detach, and the resulting NullPointerException
                // is caught and ignored.
                try {
                    ((MainActivity) getActivity()).hideLoading();
                } catch (NullPointerException ex) {

                }
            }
        });
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public void onDetach() {
        // Each unregister has its own try, so a failure for one receiver does not keep the other
        // one registered.
        try {
            getContext().unregisterReceiver(notificationChangeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(warningReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Shows the warning layout and hides it again 3000 ms later. A second broadcast within that
     * time posts another hide without cancelling the first one.
     */
    private BroadcastReceiver warningReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            warningLayout.setVisibility(View.VISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    warningLayout.setVisibility(View.GONE);
                }
            }, 3000);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
