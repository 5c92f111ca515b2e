/*
 * Shows album charts in tabs, with one tab set per album category. initViews runs in two phases.
 * The first call finds no selected category and fetches the category list. The response stores
 * that list, marks its first entry as selected, and calls initViews again, which then builds the
 * AlbumTabsAdapter and binds the tab strip. The options menu opens NationPopup over the stored
 * list. Choosing a category updates the check flags, points the adapter at it, and refreshes every
 * chart page.
 */
package vn.com.mimenix.nhac.vn.home.group;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.album.AlbumTabsAdapter;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.chart.BaseChartFragment;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.nhac.vn.model.albumcategories.AlbumCategories;
import vn.com.mimenix.nhac.vn.popupnew.NationPopup;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.FragmentPagerUtil;

public class AlbumChartFragment extends NetworkFragment implements NationPopup.OnNationSelectedListener {

    private PagerSlidingTabStripMain tabStrip;
    private ViewPager viewPager;

    /**
     * Null until the category list arrives. Whether it is null decides which phase initViews runs.
     */
    private Nation selectedNation;
    /**
     * The fetched categories. Their isCheck flags are what NationPopup receives, so only the
     * selected entry should be true.
     */
    private ArrayList<Nation> nations;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_music_favorite;
    }

    @Override
    protected void initViews() {
        // The API callback calls this method again, so it returns early if the fragment has been
        // detached in the meantime.
        if (!isAdded()) {
            return;
        }
        setHasOptionsMenu(true);
        viewPager = (ViewPager) rootView.findViewById(R.id.page_chart);
        tabStrip = (PagerSlidingTabStripMain) rootView.findViewById(R.id.tabs_chart);

        // Arguments are read only after categories are loaded. A bundled "nation data" therefore
        // replaces the default first category. The key is not removed, so later calls apply it
        // again.
        if (selectedNation != null) {
            Bundle bundle = getArguments();
            if (bundle != null && bundle.getSerializable("nation data") != null) {
                selectedNation = (Nation) bundle.getSerializable("nation data");
            }
            AlbumTabsAdapter adapter = new AlbumTabsAdapter(getChildFragmentManager(), getActivity(), selectedNation);
            viewPager.setAdapter(adapter);
            tabStrip.setViewPager(viewPager);

            // Checks the "chart data" key with getSerializable but reads it with getString. A
            // String value passes both.
            if (bundle != null && bundle.getSerializable("chart data") != null) {
                selectChart(bundle.getString("chart data"));
            }
        } else {
            loadNations();
        }
    }

    /**
     * Maps a chart name to a tab: "ALBUMCHART" goes to page 0 and "SONGCHART" to page 1. Any other
     * value, including null, leaves the current page as it is.
     */
    public void selectChart(String chart) {
        if ("ALBUMCHART".equals(chart)) {
            viewPager.setCurrentItem(0);
        } else if ("SONGCHART".equals(chart)) {
            viewPager.setCurrentItem(1);
        }
    }

    // Loads the album categories, then builds the tabs with the first one selected.
    private void loadNations() {
        // The loading dialog can be cancelled, and cancelling it leaves the screen through a back
        // press if the fragment is still attached.
        getBaseActivity().showLoading(getBaseActivity().getString(R.string.loading_data), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (isAdded()) {
                    getActivity().onBackPressed();
                }
            }
        });
        Map<String, String> map = new HashMap<>();
        // The request asks the categories endpoint for album categories only.
        map.put("type", "album");
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.postAlbumCategories("categories/list", map).enqueue(new Callback<AlbumCategories>() {
            @Override
            public void onResponse(Call<AlbumCategories> call, Response<AlbumCategories> response) {
                // The response can arrive after the fragment is detached. In that case it returns
                // without touching views, and it skips hideLoading as well.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    AlbumCategories albumCategories = response.body();
                    // The HTTP call can succeed while the API reports an error. Only the API's own
                    // success code counts as success.
                    boolean success = albumCategories.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    ArrayList<Nation> listAlbumCategories = albumCategories.getData();
                    // Requires a non-empty list whose first entry is not null, because that entry
                    // becomes the default selection on the next line.
                    if (success && listAlbumCategories != null && listAlbumCategories.size() > 0 && listAlbumCategories.get(0) != null) {
                        nations = listAlbumCategories;
                        selectedNation = nations.get(0);
                        selectedNation.isCheck = true;
                        // Second call into initViews. selectedNation is now set, so this pass
                        // builds the tabs.
                        initViews();
                    } else {
                        String errorMessage = albumCategories.getErrorMsg();
                        getBaseActivity().showToast(errorMessage);
                        getActivity().onBackPressed();
                    }
                } else {
                    getBaseActivity().showToast(getString(R.string.connect_server_error));
                    getActivity().onBackPressed();
                }
                // The loading dialog is hidden after every attached response, whether it succeeded
                // or failed.
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                }
            }

            @Override
            public void onFailure(Call<AlbumCategories> call, Throwable t) {
                // The failure is handled only while the device reports a connection. It then hides
                // loading, shows a server error and goes back. When offline, nothing is done here.
                if (NetworkStatusReceiver.isConnected()) {
                    if (getContext() != null) {
                        getBaseActivity().hideLoading();
                        getBaseActivity().showToast(getString(R.string.connect_server_error));
                        ((MainActivity) getContext()).onBackPressed();
                    }
                }
            }
        });
    }

    @Override
    public void onNationSelected(Nation nation) {
        // Acts only when the picked category differs by id from the current one and the tabs
        // already exist. Picking the same category again does nothing.
        if ((selectedNation == null || !selectedNation.id.equals(nation.id)) && viewPager.getAdapter() != null) {
            selectedNation = nation;

            // Sets exactly the matching ids as checked. For example, with A checked and B picked,
            // B becomes true and both A and C become false.
            for (int i = 0; i < nations.size(); i++) {
                if (nations.get(i).id.equals(selectedNation.id)) {
                    nations.get(i).isCheck = true;
                } else {
                    nations.get(i).isCheck = false;
                }
            }
            ((AlbumTabsAdapter) viewPager.getAdapter()).setNation(selectedNation);

            Fragment fragment;

            // The adapter is updated before this loop runs. Every page that is a BaseChartFragment
            // is then reloaded for the new category, and other page types are skipped.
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
            // Hands the popup the live nations list and this fragment as the listener, so a pick
            // comes back through onNationSelected.
            nationPopup.setData(nations, this, 5);
            ((MainActivity) getActivity()).pushFragment(nationPopup, null);
            // Returning true marks the menu item as handled, so the base class never receives it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return getString(R.string.main_menu_album);
    }
}
