package vn.com.mimenix.nhac.vn.home;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.base.WebViewFragment;
import vn.com.mimenix.nhac.vn.home.group.HotListFragment;
import vn.com.mimenix.nhac.vn.home.group.SongChartFragment;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.util.FragmentPagerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The home feed: its sections, "see all" pages with paged lists, and play-all. */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowseTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    @Test
    public void feedShowsEachSectionAndSeeAllOpensItsPage() throws Exception {
        main = Screens.startMain();
        List<String> topic = Screens.texts(HomeRows.row(main, "Chủ đề"));
        assertTrue(topic.toString(), topic.contains("Nhạc Cho Ngày Mưa"));
        assertTrue(Screens.texts(HomeRows.row(main, "Bảng xếp hạng")).contains("01"));
        Fragment page = HomeRows.seeAll(main, "Chủ đề");
        assertTrue(page instanceof HotListFragment);
        assertTrue(Screens.texts(page.getView()).contains("Năng Lượng Buổi Sáng"));
    }

    @Test
    public void playAllPutsTheSectionsSongsInTheQueue() throws Exception {
        main = Screens.startMain();
        HomeRows.row(main, "Bài hát mới").findViewById(R.id.layout_shuffle).performClick();
        Screens.settle(1000);
        ArrayList<Song> queue = SongPlayerManager.getPlaylist();
        assertNotNull(queue);
        // song/new: newest release first
        assertEquals("Tình Ca", queue.get(0).title);
        assertEquals(30, queue.size());
    }

    @Test
    public void seeAllListLoadsTheNextPageAtItsEnd() throws Exception {
        main = Screens.startMain();
        ServerStandIn s = ServerStandIn.start();
        Fragment page = HomeRows.seeAll(main, "Bài hát mới");
        assertTrue(page instanceof SongChartFragment);
        RecyclerView list = HomeRows.list(page.getView());
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        // Mới: the newest release first; Hot: the most listened first
        ViewPager tabs = (ViewPager) page.getView().findViewById(R.id.page_chart);
        Fragment hot = FragmentPagerUtil.getFragment(tabs, 1, page.getChildFragmentManager());
        assertEquals("Biển Xanh", ((Song) adapter.getItem(0)).title);
        assertEquals("Mùa Thu Xa", ((Song) ((LoadMoreAdapter) HomeRows.list(hot.getView()).getAdapter()).getItem(0)).title);
        assertEquals(20, adapter.getDataCount());
        s.log.clear();
        list.scrollToPosition(adapter.getItemCount() - 1);
        Screens.settle(800);
        // nation 1 has 26 songs: the second page holds the other 6, and no footer is left
        assertEquals(s.log.toString(), 26, adapter.getDataCount());
        assertEquals(26, adapter.getItemCount());
    }

    @Test
    public void failedPageShowsAnErrorFooterThatRetries() throws Exception {
        main = Screens.startMain();
        ServerStandIn s = ServerStandIn.start();
        s.failing.add("api/song/listbycategory");
        try {
            Fragment page = HomeRows.seeAll(main, "Bài hát mới");
            RecyclerView list = HomeRows.list(page.getView());
            LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
            assertEquals(0, adapter.getDataCount());
            View footer = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_load_data_error);
            assertTrue(footer.isShown());
            s.failing.remove("api/song/listbycategory");
            footer.performClick();
            Screens.settle(800);
            assertEquals(20, adapter.getDataCount());
        } finally {
            s.failing.remove("api/song/listbycategory");
        }
    }

    @Test
    public void aboutPageFromTheSettingsTabIsServed() throws Exception {
        main = Screens.startMain();
        ((ViewPager) main.findViewById(R.id.page_chart)).setCurrentItem(3, false);
        Screens.settle(300);
        main.findViewById(R.id.layout_info).performClick();
        Screens.settle(500);
        Fragment page = HomeRows.page(main);
        assertTrue(String.valueOf(page), page instanceof WebViewFragment);
        String url = Shadows.shadowOf((WebView) page.getView().findViewById(R.id.webview_news)).getLastLoadedUrl();
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(html, html.contains("Giới thiệu"));
    }
}
