/*
 * Shows video chart pages in a tabbed pager for one nation taken from a server category list of
 * type video. On the first visit no nation is set, so initViews calls loadNations. Its callback
 * picks the first nation, marks it checked and runs initViews again, and that second pass builds
 * the pager and applies the arguments. The menu opens a NationPopup, and the choice comes back
 * through onNationSelected, which updates the adapter and refreshes each loaded chart page in
 * place.
 */
package vn.com.mimenix.nhac.vn.home.group;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.chart.BaseChartFragment;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.nhac.vn.popupnew.NationPopup;
import vn.com.mimenix.nhac.vn.video.CategoryPagerAdapter;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.util.FragmentPagerUtil;

public class VideoChartFragment extends NetworkFragment implements NationPopup.OnNationSelectedListener {

    /**
     * Categories from the last successful load. This stays null until loadNations succeeds, and
     * its isCheck flags mark the current choice.
     */
    private ArrayList<Nation> nations;
    private PagerSlidingTabStripMain tabStrip;
    private ViewPager viewPager;
    /**
     * Null means nothing has loaded yet, which is what makes initViews fetch instead of build.
     */
    private Nation selectedNation;
    /**
     * Set once the argument nation has replaced the default, so later initViews runs keep the
     * current nation.
     */
    private boolean argumentNationApplied;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_music_favorite;
    }

    @Override
    public String getTitle() {
        return getString(R.string.main_menu_video);
    }

    @Override
    protected void initViews() {
        if (isAdded()) {
            setHasOptionsMenu(true);
            viewPager = (ViewPager) rootView.findViewById(R.id.page_chart);
            tabStrip = (PagerSlidingTabStripMain) rootView.findViewById(R.id.tabs_chart);
            // The argument nation is only read once a default exists, so on a first visit it is
            // applied in the second pass.
            if (selectedNation != null) {
                Bundle bundle = getArguments();
                if (bundle != null) {
                    if (!argumentNationApplied && bundle.getSerializable("nation data") != null) {
                        selectedNation = (Nation) bundle.getSerializable("nation data");
                        argumentNationApplied = true;
                    }
                }
                viewPager.setAdapter(new CategoryPagerAdapter(getChildFragmentManager(), getActivity(), selectedNation));
                tabStrip.setViewPager(viewPager);

                // An optional chart type in the arguments picks the starting tab through
                // showChart.
                if (bundle != null && bundle.getSerializable("chart data") != null) {
                    showChart(bundle.getString("chart data"));
                }
            } else {
                // No nation yet: load the categories, which sets one and calls this again
                loadNations();
            }
        }
    }

    /**
     * ALBUMCHART opens page 0 and SONGCHART opens page 1. Any other value, including null, leaves
     * the current page.
     */
    public void showChart(String chartType) {
        if ("ALBUMCHART".equals(chartType)) {
            viewPager.setCurrentItem(0);
        } else if ("SONGCHART".equals(chartType)) {
            viewPager.setCurrentItem(1);
        }
    }

    private void loadNations() {
        ApiRequest<Nation> request = new ApiRequest<>("categories/list", Nation.class, getActivity(), this);
        request.listCallback = new ListCallback<Nation>() {

            @Override
            public void onListResponse(boolean success, String message, ArrayList<Nation> models, ApiError apiError) {
                // A response that arrives after the fragment is detached is dropped without
                // touching views or the activity.
                if (isAdded() && getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                    // A failed or empty result shows the server message and leaves the screen,
                    // since there is no nation to show.
                    if (success && models != null && models.size() > 0) {
                        nations = models;
                        selectedNation = nations.get(0);
                        selectedNation.isCheck = true;
                        initViews();
                    } else {
                        getBaseActivity().showToast(message);
                        getActivity().onBackPressed();
                    }
                }
            }
        };
        request.setParams(RequestManager.toMap(StringPair.of("type", "video")));
        request.executeList();
    }

    @Override
    public void onNationSelected(Nation nation) {
        // Choosing a nation with the current id does nothing.
        if (selectedNation == null || !selectedNation.id.equals(nation.id)) {
            // Without an adapter the list hasn't loaded yet, so the choice is dropped rather than
            // stored.
            if (viewPager.getAdapter() == null) {
                return;
            }
            selectedNation = nation;
            // Flags are matched by id, so only entries with the chosen id end up checked, whatever
            // object the popup passed.
            for (int i = 0; i < nations.size(); i++) {
                if (nations.get(i).id.equals(selectedNation.id)) {
                    nations.get(i).isCheck = true;
                } else {
                    nations.get(i).isCheck = false;
                }
            }
            ((CategoryPagerAdapter) viewPager.getAdapter()).setNation(selectedNation);
            // Only pages the child fragment manager already holds are found and refreshed; the
            // second refresh argument is null.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                Fragment fragment = FragmentPagerUtil.getFragment(viewPager, i, getChildFragmentManager());
                if (fragment instanceof BaseChartFragment) {
                    ((BaseChartFragment) fragment).refresh(selectedNation, null);
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.type_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_type) {
            NationPopup popup = new NationPopup();
            // The popup gets the loaded list and this fragment as its listener.
            popup.setData(nations, this, 3);
            ((MainActivity) getActivity()).pushFragment(popup, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
