/*
 * Runs the chart screen: a tabbed pager of song, album and video charts for one nation and one
 * week, with a popup to change the nation, a date picker to change the week, and a header image.
 * Setup is chained: initViews calls loadNations, whose success calls loadDates, whose success
 * calls initViews again to build the pager. The nation and date lists, their isCheck flags and the
 * current selections are shared by the popups and the pager. Changes go to ChartPagerAdapter and
 * to each existing page through refresh. Pages broadcast cover URLs, cached per tab.
 */
package vn.com.mimenix.nhac.vn.chart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.customlayout.LinearLayoutManagerWrapcontent;
import vn.com.mimenix.nhac.vn.customview.PagerSlidingTabStripMain;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.DateTime;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.nhac.vn.popupnew.DateTimePopup;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiError;
import vn.com.mimenix.projectbase.network.ApiRequest;
import vn.com.mimenix.projectbase.network.ListCallback;
import vn.com.mimenix.projectbase.util.FragmentPagerUtil;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class ChartFragment extends NetworkFragment implements DateTimePopup.OnDateSelectedListener {

    /**
     * Filled by loadNations; each entry's isCheck marks the selected nation for the popup rows.
     */
    private ArrayList<Nation> nations;
    private Nation selectedNation;
    /**
     * Filled by loadDates; the first entry is the default week, and the selection is matched by
     * label.
     */
    private ArrayList<DateTime> dates;
    private DateTime selectedDate;
    /**
     * The last cover URL received for each tab, kept so that switching tabs can show that tab's
     * header without a new broadcast.
     */
    private String songImageUrl;
    private String albumImageUrl;
    private String videoImageUrl;

    private PagerSlidingTabStripMain tabs;
    private ViewPager pager;

    private ImageButton backButton;
    private ImageButton settingButton;
    private TextView dateText;
    private ImageView headerImage;

    /**
     * Built again each time the popup opens; the reference is kept so the next tap on the setting
     * button can close it.
     */
    private PopupWindow nationPopup;
    private RecyclerView nationList;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_chart;
    }

    private void bindButtons() {

        dateText = (TextView) rootView.findViewById(R.id.tv_date);
        backButton = (ImageButton) rootView.findViewById(R.id.bt_back);
        settingButton = (ImageButton) rootView.findViewById(R.id.bt_setting);
        headerImage = (ImageView) rootView.findViewById(R.id.imageView2);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNationPopup(settingButton);
            }
        });

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date popup gets the shared dates list and this fragment as its listener, so
                // a pick comes back through onDateSelected.
                DateTimePopup popup = new DateTimePopup();
                Bundle b = new Bundle();
                b.putString("title", "Chọn tuần");
                popup.setData(dates, ChartFragment.this);
                ((MainActivity) getActivity()).pushFragment(popup, b);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).onBackPressed();
            }
        });
    }

    private void showNationPopup(View v) {
        // A tap while the popup is open closes it instead of opening a second one.
        if (nationPopup != null && nationPopup.isShowing()) {
            nationPopup.dismiss();
            return;
        }
        // Before the nation list has loaded there is nothing to show, so the tap is ignored.
        if (nations == null) {
            return;
        }
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popup_nation, null);
        contentView.setClickable(true);
        setupNationList(contentView);

        nationPopup = new PopupWindow(contentView);
        nationPopup.setContentView(contentView);
        nationPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        nationPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        nationPopup.setOnDismissListener(null);

        // Focusable together with outside-touchable lets a touch outside the popup dismiss it.
        nationPopup.setOutsideTouchable(true);
        nationPopup.setFocusable(true);
        nationPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_popup_nation));
        nationPopup.showAsDropDown(v);
    }

    private void setupNationList(View contentView) {
        nationList = (RecyclerView) contentView.findViewById(R.id.list_nation);
        ArrayList<RecyclerItem> list = new ArrayList<RecyclerItem>();
        // Rows are built in the same order as nations, so the clicked position indexes nations
        // directly in the click handler.
        for (int i = 0; i < nations.size(); i++) {
            list.add(nations.get(i).setViewType(R.string.type_nation_chart));
        }
        LoadMoreAdapter nationAdapter = new LoadMoreAdapter((MainActivity) getContext(), list);
        nationAdapter.setHasMore(false).setItemClickListener(new LoadMoreAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                Nation nation = nations.get(position);
                selectNation(nation);
                nationPopup.dismiss();
            }
        });
        nationAdapter.setMarginLeft(-2);
        nationAdapter.setMarginRight(-4);
        nationAdapter.setMarginBottom(-4);
        nationAdapter.setMarginTop(-4);
        nationList.setLayoutManager(new LinearLayoutManagerWrapcontent(getContext()));
        nationList.setAdapter(nationAdapter);
    }

    @Override
    protected void initViews() {
        bindButtons();
        // Unregistering first keeps the receiver registered only once, since initViews runs a
        // second time after the dates load.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(imageReceiver);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(imageReceiver, new IntentFilter("bundle type link image"));
        // initViews runs twice. The first pass, with no selection, starts loadNations; loadDates
        // then calls it again with both set, which builds the pager.
        if (selectedNation == null || selectedDate == null) {
            loadNations();
        } else {
            // A nation passed in the arguments replaces the first nation from the list, and the
            // isCheck flags are reset to match it by id.
            Bundle b = getArguments();
            if (b != null && b.getSerializable("nation data") != null) {
                selectedNation = (Nation) b.getSerializable("nation data");
                for (int i = 0; i < nations.size(); i++) {
                    nations.get(i).isCheck = nations.get(i).id.equals(selectedNation.id);
                }
            }
            pager = (ViewPager) rootView.findViewById(R.id.page_chart);
            // The pager adapter starts with the current nation and date; later changes reach it
            // through setNation and setDateTime.
            pager.setAdapter(new ChartPagerAdapter(getChildFragmentManager(), getActivity(), selectedNation, selectedDate));

            tabs = (PagerSlidingTabStripMain) rootView.findViewById(R.id.tabs_chart);
            tabs.setViewPager(pager);
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // do nothing
                }

                @Override
                public void onPageSelected(int position) {
                    // Page index maps to tab: 0 song, 1 album, any other index video, the same
                    // order selectTab uses. The cached URL is still null if that tab has not
                    // broadcast yet.
                    if (position == 0) {
                        ImageLoader.load(getContext(), songImageUrl, R.drawable.iv_header_bxh, headerImage);
                    } else if (position == 1) {
                        ImageLoader.load(getContext(), albumImageUrl, R.drawable.iv_header_bxh, headerImage);
                    } else {
                        ImageLoader.load(getContext(), videoImageUrl, R.drawable.iv_header_bxh, headerImage);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // do nothing
                }
            });
            // A "chart data" argument picks the starting tab by name.
            if (b != null && b.getSerializable("chart data") != null) {
                selectTab(b.getString("chart data"));
            }
        }

    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    // Updates the header image from the cover URLs broadcast by the chart pages
    private BroadcastReceiver imageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle b = intent.getBundleExtra("bundle type link image");
            // Broadcasts that arrive before the pager has its adapter are dropped, and their URLs
            // are not cached.
            if (b == null || pager == null || pager.getAdapter() == null) {
                return;
            }
            String linkSong = b.getString("bundle image song");
            String linkAlbum = b.getString("bundle image album");
            String linkVideo = b.getString("bundle image video");

            // Only keys present in the broadcast overwrite the cache; the album page sends only
            // the album key, so the song and video URLs stay as they were.
            if (linkSong != null) {
                songImageUrl = linkSong;
            }

            if (linkAlbum != null) {
                albumImageUrl = linkAlbum;
            }

            if (linkVideo != null) {
                videoImageUrl = linkVideo;
            }
            // The header is reloaded only when the current page has the matching type, so a cover
            // from another tab is cached but not shown until that tab is selected.
            Fragment fragment = getCurrentFragment();
            if (fragment != null && fragment instanceof SongChartFragment && isAdded()) {
                ImageLoader.load(getContext(), songImageUrl, R.drawable.iv_header_bxh, headerImage);
            }
            if (fragment != null && fragment instanceof AlbumChartFragment && isAdded()) {
                ImageLoader.load(getContext(), albumImageUrl, R.drawable.iv_header_bxh, headerImage);
            }
            if (fragment != null && fragment instanceof VideoChartFragment && isAdded()) {
                ImageLoader.load(getContext(), videoImageUrl, R.drawable.iv_header_bxh, headerImage);
            }

        }
    };

    /**
     * An unknown or null name leaves the current page unchanged; the pager must already be built.
     */
    public void selectTab(String tab) {
        if ("SONGCHART".equals(tab)) {
            pager.setCurrentItem(0);
        } else if ("ALBUMCHART".equals(tab)) {
            pager.setCurrentItem(1);
        } else if ("VIDEOCHART".equals(tab)) {
            pager.setCurrentItem(2);
        }
    }

    private void loadNations() {
        ApiRequest<Nation> getNations = new ApiRequest<Nation>("chart/nation",
                Nation.class, getActivity(), this);
        getNations.listCallback = new ListCallback<Nation>() {
            @Override
            public void onListResponse(boolean success, String message, ArrayList<Nation> data, ApiError error) {
                // Only a successful, non-empty list goes on; the first nation becomes the default
                // and is marked checked before the dates are requested.
                if (success && data != null && data.size() > 0) {
                    nations = data;
                    selectedNation = nations.get(0);
                    selectedNation.isCheck = true;
                    loadDates();
                } else if ((MainActivity) getContext() != null) {
                    ((MainActivity) getContext()).showToast(message);
                    ((MainActivity) getContext()).onBackPressed();
                }
            }
        };
        getNations.executeList();
    }

    private void loadDates() {
        ApiRequest<DateTime> getDateTimes = new ApiRequest<>("chart/calendar", DateTime.class, getActivity(), this);

        getDateTimes.listCallback = new ListCallback<DateTime>() {
            @Override
            public void onListResponse(boolean success, String message, ArrayList<DateTime> data, ApiError error) {
                // A null context means the fragment is detached, and the answer is ignored,
                // including hiding the loading indicator.
                if (getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    if (success && data != null && data.size() > 0) {
                        dates = data;
                        // The first date becomes the default week, and its label is shown in the
                        // date text.
                        selectedDate = dates.get(0);
                        selectedDate.isCheck = true;
                        dateText.setText(selectedDate.label);
                        // Runs initViews again, now with both selections set, so the pager gets
                        // built.
                        initViews();
                    } else {
                        ((MainActivity) getContext()).showToast(message);
                        ((MainActivity) getContext()).onBackPressed();
                    }
                }
            }

        };
        getDateTimes.executeList();
    }

    public void selectNation(Nation nation) {
        // Choosing the nation that is already selected does nothing, and so does any choice made
        // before the pager exists.
        if (selectedNation == null || !selectedNation.id.equals(nation.id)) {
            if (pager == null || pager.getAdapter() == null) {
                return;
            }
            selectedNation = nation;
            for (int i = 0; i < nations.size(); i++) {
                if (nations.get(i).id.equals(selectedNation.id)) {
                    nations.get(i).isCheck = true;
                } else {
                    nations.get(i).isCheck = false;
                }
            }
            // Changing the nation resets the week: only the first date stays checked, and it
            // becomes the selected date.
            for (int i = 0; i < dates.size(); i++) {
                if (i == 0) {
                    dates.get(0).isCheck = true;
                } else {
                    dates.get(i).isCheck = false;
                }
            }
            ChartPagerAdapter adapter = (ChartPagerAdapter) pager.getAdapter();
            adapter.setNation(selectedNation);
            selectedDate = dates.get(0);
            adapter.setDateTime(selectedDate);
            dateText.setText(dates.get(0).label);
            // As well as updating the pager adapter, each page fragment that FragmentPagerUtil
            // finds is refreshed with the new nation and the first date; pages that are not chart
            // pages are skipped.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                Fragment f = FragmentPagerUtil.getFragment(pager, i, getChildFragmentManager());
                if (f instanceof BaseChartFragment) {
                    ((BaseChartFragment) f).refresh(selectedNation, dates.get(0));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration in initViews, so the broadcast manager no longer holds this
        // fragment's receiver once the fragment is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(imageReceiver);
        super.onDestroy();
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public void onDateSelected(DateTime date) {
        // Dates are compared by label, so picking the current week does nothing; otherwise each
        // entry with a matching label is checked and the rest are unchecked.
        if (selectedDate == null || !selectedDate.label.equals(date.label)) {
            if (pager.getAdapter() == null) {
                return;
            }
            selectedDate = date;
            dateText.setText(selectedDate.label);

            for (int i = 0; i < dates.size(); i++) {
                if (dates.get(i).label.equals(selectedDate.label)) {
                    dates.get(i).isCheck = true;
                } else {
                    dates.get(i).isCheck = false;
                }
            }
            ChartPagerAdapter adapter = (ChartPagerAdapter) pager.getAdapter();
            adapter.setDateTime(selectedDate);
            // Each chart page is refreshed with the current nation and the new week; refresh
            // itself skips pages whose values already match.
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                Fragment f = FragmentPagerUtil.getFragment(pager, i, getChildFragmentManager());
                if (f instanceof BaseChartFragment) {
                    ((BaseChartFragment) f).refresh(selectedNation, selectedDate);
                }
            }
        }
    }

    /**
     * Asks the pager adapter for the item at the current position; within this class the result is
     * only tested for its type, in imageReceiver.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment;
        int currentPosition = pager.getCurrentItem();
        ChartPagerAdapter adapter1 = (ChartPagerAdapter) pager.getAdapter();
        fragment = adapter1.getItem(currentPosition);
        return fragment;
    }
}
