/*
 * Base screen for artist detail lists that fades a coloured action bar in as the list scrolls
 * down. initViews binds the header views and creates a fully transparent ColorDrawable as the bar
 * background, then attaches a scroll listener. Each scroll adds to scrollOffset, and
 * setToolbarAlpha clamps that value to an alpha of 0 to 255. When scrolling stops with the first
 * item fully visible, the offset and alpha return to 0. The class is abstract, so a subclass
 * supplies the rest of the list setup.
 */
package vn.com.mimenix.nhac.vn.artist;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public abstract class ArtistDetailFragment2 extends LoadingListFragment {

    protected TextView titleView2;
    protected TextView singerView;
    protected ImageButton backButton;
    protected ImageButton infoButton;
    protected LinearLayout optionLayout;
    protected LinearLayout titleLayout;
    protected LoadMoreAdapter dataLoader;
    /**
     * Running sum of vertical scroll times three. The sum itself can go below 0 or past 255; only
     * the value handed to the drawable is clamped.
     */
    protected int scrollOffset = 0;
    protected int spanCount = 4;
    protected View actionBarLayout;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getBaseActivity().onBackPressed();
        }
    };

    private ColorDrawable toolbarBackground;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Tripling dy makes the bar opaque after about 85 pixels of downward scroll, since 85
            // * 3 = 255. Scrolling up subtracts in the same way.
            scrollOffset += dy * 3;
            setToolbarAlpha(scrollOffset);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // A sum of dy values can drift from the real position, so once scrolling settles the
            // offset is reset to 0 if the list is at its top.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                boolean isTop = false;
                if (ArtistDetailFragment2.this.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    // Six slots, all -1, receive the first fully visible position for each span.
                    // Unused slots stay -1 and never match position 0.
                    int[] fisrtItems = new int[]{-1, -1, -1, -1, -1, -1};
                    ((StaggeredGridLayoutManager) ArtistDetailFragment2.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPositions(fisrtItems);
                    for (int i = 0; i < fisrtItems.length; i++) {
                        if (fisrtItems[i] == 0) {
                            isTop = true;
                            break;
                        }
                    }
                } else if (ArtistDetailFragment2.this.recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    int firstItem = ((LinearLayoutManager) ArtistDetailFragment2.this.recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
                    isTop = firstItem == 0;
                }
                // If the layout manager is neither type, isTop stays false and the alpha is left
                // as it is.
                if (isTop) {
                    scrollOffset = 0;
                    setToolbarAlpha(scrollOffset);
                }
            }
        }
    };


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_artist_detail;
    }

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }


    @Override
    protected void initViews() {
        // Reset before the views are rebuilt, so a recreated view starts in step with the zero
        // alpha set in initToolbarBackground.
        scrollOffset = 0;
        super.initViews();
        titleView2 = (TextView) rootView.findViewById(R.id.tv_album_title);
        titleView2.setSelected(true);
        singerView = (TextView) rootView.findViewById(R.id.tv_album_singer);
        backButton = (ImageButton) rootView.findViewById(R.id.bt_back);
        optionLayout = (LinearLayout) rootView.findViewById(R.id.layout_option);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.layout_title);
        actionBarLayout = rootView.findViewById(R.id.layout_actionbar);

        backButton.setOnClickListener(backClickListener);
        infoButton = (ImageButton) rootView.findViewById(R.id.bt_info);
        // The background must exist before the scroll listener is added, because onScrolled calls
        // setToolbarAlpha, which uses toolbarBackground.
        initToolbarBackground();
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void initToolbarBackground() {
        toolbarBackground = new ColorDrawable(getResources()
                .getColor(R.color.main_color_app));
        // View.setBackground exists from API 16 (Jelly Bean); older versions use
        // setBackgroundDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            actionBarLayout.setBackground(toolbarBackground);
        } else {
            actionBarLayout.setBackgroundDrawable(toolbarBackground);
        }
        // The bar starts fully transparent; the scroll listener raises the alpha from here.
        toolbarBackground.setAlpha(0);
    }

    public void setToolbarAlpha(int alpha) {
        // Clamps to the drawable's 0 to 255 alpha range; for example, 300 becomes 255 and -30
        // becomes 0.
        int newAlpha = Math.max(Math.min(alpha, 255), 0);
        toolbarBackground.setAlpha(newAlpha);
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }
}
