package vn.com.mimenix.nhac.vn.chart;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.popupnew.VideoMenuPopup;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.FragmentPagerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The charts, opened from the home feed's chart section: tabs, and the week chooser. */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    private static LoadMoreAdapter tab(ChartFragment chart, int index) {
        ViewPager pager = (ViewPager) chart.getView().findViewById(R.id.page_chart);
        Fragment f = FragmentPagerUtil.getFragment(pager, index, chart.getChildFragmentManager());
        return (LoadMoreAdapter) HomeRows.list(f.getView()).getAdapter();
    }

    @Test
    public void chartTabsShowSongsAlbumsAndTheChosenWeek() throws Exception {
        main = Screens.startMain();
        ChartFragment chart = (ChartFragment) HomeRows.seeAll(main, "Bảng xếp hạng");
        // first nation (1), this week: the nation's songs in the data set's order; the album tab holds albums
        assertEquals("Mùa Thu Xa", ((Song) tab(chart, 0).getItem(0)).title);
        assertTrue(tab(chart, 1).getItem(0) instanceof Album);

        chart.getView().findViewById(R.id.tv_date).performClick();
        Screens.settle(500);
        HomeRows.clickItem(main.findViewById(R.id.root_view), "Tuần 51");
        Screens.settle(1000);
        List<String> texts = Screens.texts(chart.getView());
        assertTrue(texts.toString(), texts.contains("Tuần 51"));
        // a week earlier the chart's first song moved to the end; the rows are numbered from this week's order
        assertEquals("Ngày Nắng", ((Song) tab(chart, 0).getItem(0)).title);
        ViewPager pager = (ViewPager) chart.getView().findViewById(R.id.page_chart);
        RecyclerView rows = HomeRows.list(FragmentPagerUtil.getFragment(pager, 0, chart.getChildFragmentManager()).getView());
        assertTrue(Screens.texts(rows.findViewHolderForAdapterPosition(0).itemView).contains("01"));

        // the nation chooser: the second nation's chart, this week again
        chart.getView().findViewById(R.id.bt_setting).performClick();
        Screens.settle(300);
        HomeRows.clickItem(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Âu Mỹ");
        Screens.settle(1000);
        assertEquals("Chiều Mưa", ((Song) tab(chart, 0).getItem(0)).title);
    }

    @Test
    public void aVideoRowsMenuOpensWithItsVideo() throws Exception {
        main = Screens.startMain();
        ChartFragment chart = (ChartFragment) HomeRows.seeAll(main, "Bảng xếp hạng");
        ViewPager pager = (ViewPager) chart.getView().findViewById(R.id.page_chart);
        pager.setCurrentItem(2, false);
        Screens.settle(1000);
        Video video = (Video) tab(chart, 2).getItem(0);
        RecyclerView list = HomeRows.list(FragmentPagerUtil.getFragment(pager, 2, chart.getChildFragmentManager()).getView());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bt_setting).performClick();
        Screens.settle(500);
        List<String> texts = Screens.texts(LibraryScreens.find(main, VideoMenuPopup.class).getView());
        assertTrue(texts.toString(), texts.contains(video.title) && texts.contains(main.getString(R.string.share))
                && texts.contains(main.getString(R.string.artis_page)));
    }

    /** Links name the nation by its code. */
    @Test
    public void anAlbumChartLinkOpensTheAlbumTabOfItsNation() throws Exception {
        main = Screens.startMain();
        main.openLinkTarget("ALBUMCHART", "QTE");
        Screens.settle(1500);
        ChartFragment chart = (ChartFragment) HomeRows.page(main);
        assertEquals(1, ((ViewPager) chart.getView().findViewById(R.id.page_chart)).getCurrentItem());
        assertEquals("Những Bài Hát Hay", ((Album) tab(chart, 1).getItem(0)).title);
    }
}
