/*
 * Base fragment for an album detail screen. initViews finds the header, action bar, share area, ad
 * banner and list views, installs the list's layout manager and adapter from the two abstract
 * factories, requests a banner ad, and fades the share area as the app bar collapses.
 * loadSongGroup points the shared adapter field at one paged API method; on a later page result it
 * inserts a group title whose click opens that list in a DataPageFragment. headerIndex,
 * currentGroup and lastGroup carry state between those callbacks so a title is inserted only once
 * per consecutive group, and removeGroupTitle and refreshAdapter keep the list in step.
 */
package vn.com.mimenix.nhac.vn.album;

import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.LinkedHashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.DataPageFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.base.PageData;
import vn.com.mimenix.nhac.vn.customview.AppBarStateListener;
import vn.com.mimenix.nhac.vn.customview.ButtonSavealbum;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.HomeGroupTitle;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;

abstract class AbstractAlbumDetailFragment extends NetworkFragment {
    public static final String TAG = AbstractAlbumDetailFragment.class.getName();
    protected RecyclerView dataList;
    protected StaggeredGridLayoutManager layoutManager;
    protected int defaultSpanCount = 4;
    protected ImageButton backButton, settingButton, addPlaylistButton;
    protected TextView titleText, warningText, singerText;
    protected LinearLayout optionLayout, titleLayout, warningLayout;
    protected Button shuffleAllButton, downloadAllButton;
    protected ButtonSavealbum likeAlbumButton;
    protected ImageView shareImage;
    protected LoadMoreAdapter adapter;
    protected CircleImageView albumImage;
    protected TextView songDownloadText, buyAlbumText, openingAlbumText;
    protected CollapsingToolbarLayout headerLayout;
    /**
     * headerIndex is the list position where the next group title goes; currentGroup and lastGroup
     * hold title string resource ids, and lastGroup is compared in the page listener to avoid
     * inserting the same title twice in a row.
     */
    int headerIndex, currentGroup, lastGroup;
    protected float headerAlpha = 0;
    /*admob view*/
    protected AdView adView;
    protected RelativeLayout shareLayout;
    protected CollapsingToolbarLayout adViewLayout, openingLayout;
    protected ImageView blurBackground;
    protected View actionBarView;
    private AppBarLayout appBarLayout;
    private CoordinatorLayout rootLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_album_detail;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    @Override
    protected void initViews() {
        // Reset on every initViews call so a recreated view starts from the same state as a new
        // fragment.
        headerAlpha = 0;
        // Two-column vertical grid kept in the field for subclasses; the list itself receives
        // createLayoutManager's result below, not this instance.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        titleText = (TextView) rootView.findViewById(R.id.tv_album_title);
        // Selecting the title lets it run as a marquee if the layout ellipsizes it that way, since
        // marquee text only scrolls while selected or focused.
        titleText.setSelected(true);
        warningLayout = (LinearLayout) rootView.findViewById(R.id.layout_warning);
        warningText = (TextView) rootView.findViewById(R.id.tv_album_warning);
        singerText = (TextView) rootView.findViewById(R.id.tv_album_singer);
        backButton = (ImageButton) rootView.findViewById(R.id.bt_back);
        settingButton = (ImageButton) rootView.findViewById(R.id.bt_setting);
        addPlaylistButton = (ImageButton) rootView.findViewById(R.id.bt_add_playlist);
        optionLayout = (LinearLayout) rootView.findViewById(R.id.layout_option);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.layout_title);
        actionBarView = rootView.findViewById(R.id.layout_actionbar);
        rootLayout = (CoordinatorLayout) rootView.findViewById(R.id.layout_parent);
        backButton.setOnClickListener(backClickListener);

        dataList = (RecyclerView) rootView.findViewById(R.id.listData);
        // Both factories are called here, during view setup, so subclass implementations must not
        // depend on state set after initViews.
        dataList.setLayoutManager(createLayoutManager());
        dataList.setAdapter(createAdapter());

        // A negative top margin of half the gray button height pulls the list up under the header;
        // a 40px button gives a margin of -20, and an odd 41px also gives -20 because of integer
        // division.
        int btnGrayHeight = (int) getResources().getDimension(R.dimen.button_gray_height);
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) dataList.getLayoutParams();
        p.setMargins(0, -(btnGrayHeight / 2), 0, 0);

        adView = (AdView) rootView.findViewById(R.id.adView);
        adViewLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.layout_adview);
        openingLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.layout_opening);
        shareLayout = (RelativeLayout) rootView.findViewById(R.id.layout_share);
        blurBackground = (ImageView) rootView.findViewById(R.id.blur_bg);
        shuffleAllButton = (Button) rootView.findViewById(R.id.bt_shuffle_all);
        downloadAllButton = (Button) rootView.findViewById(R.id.btn_download_all);
        likeAlbumButton = (ButtonSavealbum) rootView.findViewById(R.id.iv_like_album);
        shareImage = (ImageView) rootView.findViewById(R.id.iv_share);
        albumImage = (CircleImageView) rootView.findViewById(R.id.iv_album);
        songDownloadText = (TextView) rootView.findViewById(R.id.tv_song_download);
        buyAlbumText = (TextView) rootView.findViewById(R.id.tv_buy_album);
        headerLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.layout_header);
        openingAlbumText = (TextView) rootView.findViewById(R.id.tv_opening_album);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        // The share area starts fully opaque; the app bar listener below changes it later.
        showShareLayout();

        // One-shot layout listener that unregisters itself on its first layout pass while the
        // fragment is attached; if not attached it stays registered and tries again on the next
        // pass.
        dataList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isAdded()) {
                    // removeOnGlobalLayoutListener exists only from API 16, so older versions use
                    // the earlier removeGlobalOnLayoutListener name.
                    if (Build.VERSION.SDK_INT > 15) {
                        dataList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        dataList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
        autoLoginVegaId();

        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int offset) {
                // An offset of exactly 0 leaves the alpha untouched. Otherwise collapsed hides the
                // share area, expanded shows it fully, and in between the alpha is 80 divided by
                // the scrolled distance: offset -160 gives 0.5, while offset -1000 gives 0.08,
                // which setShareAlpha then rounds down to 0.
                if (offset != 0) {
                    if (state == State.COLLAPSED) {
                        setShareAlpha(0, true);
                    } else if (state == State.EXPANDED) {
                        setShareAlpha(1, false);
                    } else {
                        //  fade the share layout by the offset
                        setShareAlpha(80.0f / -offset, false);
                    }
                }

            }
        });
    }

    /*admob module*/
    private void autoLoginVegaId() {
        // MobileAds is initialized with the app id from resources and a banner is requested before
        // the account check, so the request goes out for every user.
        Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));
        AdRequest adRequest = new AdRequest.Builder()
                // Check the AdRequest documentation for a complete list of valid
                // setter methods for targeting or testing.
                .build();
        adView.loadAd(adRequest);
        // Logged-in accounts whose package_id is neither empty nor "0" get the banner and its
        // container hidden; any other case, including being logged out, keeps the ad visible.
        if (NhacApplication.isLoggedIn() && !TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
            adView.setVisibility(View.GONE);
            adViewLayout.setVisibility(View.GONE);
        }
    }

    /* share layout*/
    private void showShareLayout() {
        ViewCompat.setAlpha(shareLayout, 1);
    }

    /**
     * isClear forces alpha 0 whatever value is passed; otherwise value is clamped to the range 0
     * to 255 and anything under 0.1 becomes 0, so a nearly invisible share area is hidden
     * completely.
     */
    private void setShareAlpha(float value, boolean isClear) {
        float mAlpha = 0;
        if (isClear) {
            ViewCompat.setAlpha(shareLayout, mAlpha);
        } else {
            mAlpha = (float) Math.max(Math.min(value, 255), 0);
            if (mAlpha < 0.1) {
                mAlpha = 0;
            }
            ViewCompat.setAlpha(shareLayout, mAlpha);
        }
    }

    /**
     * Delegates to the host activity's back handling, so the fragment is closed the same way as
     * with the system back key.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getBaseActivity().onBackPressed();
        }
    };

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * Reconfigures the existing adapter field, which must already be set or the call fails, for
     * one paged API; typeResolver is used only by the "see all" page opened from the group title,
     * while itemTypeResolver types this list's items. pageListener is always forwarded each result
     * while the fragment is attached.
     */
    protected void loadSongGroup(final int titleRes, final String apiMethod, final LinkedHashMap<String, String> params,
                                 final PageLoadListener pageListener, final ResponseTypeResolver typeResolver,
                                 final ResponseTypeResolver itemTypeResolver, final int pageSize) {

        // Title click handler: builds a separate LoadMoreAdapter for the same API method and
        // params, wraps it with the title in a PageData on a two-column grid, and opens a
        // DataPageFragment through the host, which must be a MainActivity for the cast to succeed.
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadMoreAdapter pageAdapter = new LoadMoreAdapter(getActivity());
                pageAdapter.setApiMethod(apiMethod).setParams(params).setTypeResolver(typeResolver).setMargins(0);

                PageData pageData = new PageData(titleRes, pageAdapter, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

                Bundle bundle = new Bundle();
                bundle.putSerializable("data for page", pageData);
                bundle.putString("page_title", getString(titleRes));

                ((MainActivity) getActivity()).showFragment(new DataPageFragment(), bundle);
            }
        };
        // The title position defaults to the current item count, i.e. just after everything
        // already loaded before this group's pages arrive.
        headerIndex = adapter.getDataCount();
        adapter.setMargins(0);
        adapter.setApiMethod(apiMethod)
                .setHasMore(true)
                .setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
                    @Override
                    public int getCount() {
                        return 0;
                    }
                })
                .setPageSize(pageSize)
                .setParams(params)
                .setTypeResolver(itemTypeResolver)
                .setPageListener(new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean hasMore, int offset, ApiResponse response) {
                        if (isAdded()) {
                            // Titles are only handled for a real resource id and a result with a
                            // positive offset; other results go straight to pageListener.
                            if (titleRes > 0 && offset > 0) {
                                // A non-zero pending index set elsewhere overrides headerIndex
                                // once and is cleared after the title is inserted.
                                if (NhacApplication.pendingHeaderIndex != 0) {
                                    headerIndex = NhacApplication.pendingHeaderIndex;
                                }

                                currentGroup = titleRes;
                                // group title already added
                                if (lastGroup == currentGroup) {
                                    pageListener.onPageResult(hasMore, offset, response);
                                    return;
                                }
                                lastGroup = titleRes;
                                Log.d(TAG, "loadData=>indexHeader= " + headerIndex + "adapter.getListObject().size()= " + adapter.getItems().size());
                                // List.add accepts an index up to the size, so with 10 items a
                                // headerIndex of 10 or less inserts at that position, while 12
                                // would be out of range and the title is appended at the end
                                // instead.
                                if (headerIndex > adapter.getItems().size()) {

                                    adapter.getItems().add(new HomeGroupTitle(getActivity().getResources().getString(titleRes), listener));

                                } else {

                                    adapter.getItems().add(headerIndex, new HomeGroupTitle(getString(titleRes), listener));
                                }
                                refreshAdapter();
                                NhacApplication.pendingHeaderIndex = 0;

                            }

                            pageListener.onPageResult(hasMore, offset, response);
                        }
                    }
                });
    }


    /**
     * Scans only the first getDataCount items and removes just the first group title whose text
     * matches the resolved string; the list is refreshed even when nothing matched.
     */
    protected void removeGroupTitle(int titleRes) {
        if (isAdded()) {
            int dataCount = adapter.getDataCount();
            for (int i = 0; i < dataCount; i++) {
                if (adapter.getItem(i) instanceof HomeGroupTitle && ((HomeGroupTitle) adapter.getItem(i)).title.equals(getString(titleRes))) {
                    adapter.removeItem(i);
                    break;
                }
            }

            refreshAdapter();
        }
    }

    /**
     * Clearing the recycled view pool makes the list create new item views instead of rebinding
     * cached ones, then a full data-set change notification redraws every row; both steps skip
     * null references so this is callable before views or adapter exist.
     */
    protected void refreshAdapter() {
        if (dataList != null) {
            dataList.getRecycledViewPool().clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    /**
     * Called once from initViews to supply the list's layout manager.
     */
    protected abstract RecyclerView.LayoutManager createLayoutManager();

    /**
     * Called once from initViews; the returned adapter is attached to the list, separate from the
     * adapter field that loadSongGroup configures.
     */
    protected abstract RecyclerView.Adapter<?> createAdapter();
}
