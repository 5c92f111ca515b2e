/*
 * Shows song charts in tabs, with one tab set per song category. The first initViews call finds no
 * selected category and requests the song category list through ApiRequest. The callback stores
 * that list, marks its first entry as selected, and calls initViews again, which then builds the
 * SongTabsAdapter and binds the tab strip. The options menu opens NationPopup over the stored
 * list. A pick updates the check flags, points the adapter at it, and refreshes every chart page.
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
import vn.com.mimenix.nhac.vn.song.SongTabsAdapter;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.util.FragmentPagerUtil;

public class SongChartFragment extends NetworkFragment implements NationPopup.OnNationSelectedListener {

    private PagerSlidingTabStripMain tabStrip;
    private ViewPager viewPager;

    private Nation selectedNation;
    private ArrayList<Nation> nations;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_music_favorite;
    }

    @Override
    protected void initViews() {
        if (!isAdded()) {
            return;
        }
        setHasOptionsMenu(true);
        viewPager = (ViewPager) rootView.findViewById(R.id.page_chart);
        tabStrip = (PagerSlidingTabStripMain) rootView.findViewById(R.id.tabs_chart);

        // Tabs are built only after a category is known. Before that, this branch triggers the
        // category request.
        if (selectedNation != null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.getSerializable("nation data") != null) {
                selectedNation = (Nation) bundle.getSerializable("nation data");
                // "nation data" is removed after it is read, so any later initViews call keeps the
                // current category and does not restore the bundled one.
                bundle.remove("nation data");
            }
            SongTabsAdapter adapter = new SongTabsAdapter(getChildFragmentManager(), getActivity(), selectedNation);
            viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);

            // "chart data" is checked with getSerializable but read with getString. A String value
            // passes both calls.
            if (bundle != null && bundle.getSerializable("chart data") != null) {
                selectChart(bundle.getString("chart data"));
            }
        } else {
            loadNations();
        }
    }

    public void selectChart(String chart) {
        if ("ALBUMCHART".equals(chart)) {
            viewPager.setCurrentItem(0);
        } else if ("SONGCHART".equals(chart)) {
            viewPager.setCurrentItem(1);
        }
    }

    // Loads the song categories, then builds the tabs with the first one selected.
    private void loadNations() {
        // Requests categories/list and parses the result as a list of Nation. This fragment is
        // passed as the request's owner.
        ApiRequest<Nation> request = new ApiRequest<>("categories/list", Nation.class, getActivity(), this);
        request.listCallback = new ListCallback<Nation>() {
            @Override
            public void onListResponse(boolean success, String message, ArrayList<Nation> list, ApiError error) {
                if (!isAdded()) {
                    return;
                }
                // Loading is hidden before the result is checked, so it is cleared whether the
                // request succeeded or failed. If the fragment is no longer attached, this line is
                // never reached.
                getBaseActivity().hideLoading();
                // Needs a success flag and at least one category, because the first one becomes
                // the selection.
                if (success && list != null && list.size() > 0) {
                    nations = list;
                    selectedNation = nations.get(0);
                    selectedNation.isCheck = true;
                    // Second call into initViews. With selectedNation set, this pass builds the
                    // tabs.
                    initViews();
                } else {
                    getBaseActivity().showToast(message);
                    getActivity().onBackPressed();
                }
            }
        };
        request.setParams(RequestManager.toMap(StringPair.of("type", "song")));
        request.executeList();
    }

    @Override
    public void onNationSelected(Nation nation) {
        // Ignores picks that match the current category's id, and picks made before the tabs
        // exist.
        if ((selectedNation == null || !selectedNation.id.equals(nation.id)) && viewPager.getAdapter() != null) {
            selectedNation = nation;

            // Leaves exactly the entries whose id matches the pick checked, so the popup shows a
            // single selection.
            for (int i = 0; i < nations.size(); i++) {
                if (nations.get(i).id.equals(selectedNation.id)) {
                    nations.get(i).isCheck = true;
                } else {
                    nations.get(i).isCheck = false;
                }
            }
            ((SongTabsAdapter) viewPager.getAdapter()).setNation(selectedNation);

            Fragment fragment;

            // The adapter is updated first. Every page that is a BaseChartFragment then reloads
            // for the new category, and other pages are left alone.
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                fragment = FragmentPagerUtil.getFragment(viewPager, i, getChildFragmentManager());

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
            NationPopup nationPopup = new NationPopup();
            // Passes the live nations list and this fragment as the listener, so a pick returns
            // through onNationSelected.
            nationPopup.setData(nations, this, 5);
            ((MainActivity) getActivity()).pushFragment(nationPopup, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return getString(R.string.song_label);
    }
}
