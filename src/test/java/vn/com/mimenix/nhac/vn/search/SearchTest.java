package vn.com.mimenix.nhac.vn.search;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.artist.ArtistDetailFragment;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import vn.com.mimenix.projectbase.util.FragmentPagerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The search tab and the search screen, from the main screen's second tab. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    // --- the search tab: hot keywords, suggested artists ---

    @Test
    public void searchTabShowsHotKeywordsAndArtistsAndATagSearches() throws Exception {
        main = Screens.startMain();
        View tab = openSearchTab(main);
        List<String> tags = Screens.texts(tab.findViewById(R.id.id_flowlayout));
        assertEquals(titles("keywords"), tags);
        assertEquals(titles("artists"), Screens.texts(tab.findViewById(R.id.listArtist)));

        Screens.clickText(tab.findViewById(R.id.id_flowlayout), "Tình Ca");
        Screens.settle(800);
        View results = searchScreen(main).getView();
        assertEquals("Tình Ca", ((EditText) results.findViewById(R.id.edt_search)).getText().toString());
        assertTrue(Screens.texts(results).toString(), Screens.texts(results).contains("Tình Ca"));
    }

    // --- typing and results ---

    @Test
    public void typingSearchesOnceAfterThePauseAndShowsFourTabs() throws Exception {
        main = Screens.startMain();
        View results = openSearchBox(main);
        EditText input = (EditText) results.findViewById(R.id.edt_search);
        int before = searches();
        // keys typed 0.5 s apart: within the pause, so no search yet
        input.setText("M");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        input.setText("Mi");
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        input.setText("Minh Anh");
        Screens.settle(1000);
        // one search (song and album tabs load first), not one per key
        assertEquals(2, searches() - before);
        List<String> texts = Screens.texts(results);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Bài hát", "Album", "Video", "Ca sĩ")));
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Mùa Thu Xa", "Đêm Trăng", "Phố Vắng")));
        assertFalse(texts.toString(), texts.contains("Chiều Mưa"));

        Screens.clickText(results, "Video");
        Screens.settle(800);
        texts = Screens.texts(results);
        assertTrue(texts.toString(), texts.contains("Tình Ca (MV)"));
        Screens.clickText(results, "Ca sĩ");
        Screens.settle(800);
        // an artist found opens the artist's page
        Fragment artists = FragmentPagerUtil.getFragment((ViewPager) results.findViewById(R.id.viewpager_chart), 3,
                searchScreen(main).getChildFragmentManager());
        HomeRows.clickItem(artists.getView(), "Minh Anh");
        Screens.settle(1000);
        assertTrue(String.valueOf(HomeRows.page(main)), HomeRows.page(main) instanceof ArtistDetailFragment);
    }

    @Test
    public void aKeywordWithNoMatchShowsTheEmptyState() throws Exception {
        main = Screens.startMain();
        View results = openSearchBox(main);
        ((EditText) results.findViewById(R.id.edt_search)).setText("zzqq");
        Screens.settle(1000);
        List<String> texts = Screens.texts(results);
        assertTrue(texts.toString(), texts.contains("Không có dữ liệu"));
        assertFalse(texts.toString(), texts.contains("Mùa Thu Xa"));
    }

    @Test
    public void anEmptyKeywordIsNotSent() throws Exception {
        main = Screens.startMain();
        View results = openSearchBox(main);
        EditText input = (EditText) results.findViewById(R.id.edt_search);
        int before = searches();
        input.setText("");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(800);
        assertEquals("Bạn chưa nhập từ khoá!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, searches());
        assertEquals(View.GONE, results.findViewById(R.id.layout_tab).getVisibility());
    }

    // --- history ---

    @Test
    public void historyIsShownMostRecentFirstAndCleared() throws Exception {
        main = Screens.startMain();
        View results = openSearchBox(main);
        EditText input = (EditText) results.findViewById(R.id.edt_search);
        input.setText("Phố Vắng");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        input.setText("Biển Xanh");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Screens.settle(1200);

        main = Screens.startMain();
        View tab = openSearchTab(main);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layout_recent_search).getVisibility());
        List<String> recent = Screens.texts(tab.findViewById(R.id.listSearchHistory));
        assertEquals(recent.toString(), 0, recent.indexOf("Biển Xanh"));
        assertEquals(recent.toString(), 1, recent.indexOf("Phố Vắng"));

        tab.findViewById(R.id.tv_clear).performClick();
        assertEquals(View.GONE, tab.findViewById(R.id.layout_recent_search).getVisibility());
        main = Screens.startMain();
        tab = openSearchTab(main);
        assertEquals(View.GONE, tab.findViewById(R.id.layout_recent_search).getVisibility());
    }

    // --- voice ---

    @Test
    public void voiceSearchHandsTheSpokenTextToTheSearch() throws Exception {
        main = Screens.startMain();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        View tab = openSearchTab(main);
        tab.findViewById(R.id.bt_search_listening).performClick();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Bundle heard = new Bundle();
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(java.util.Arrays.asList("Hoa Sữa", "Hoa")));
        Shadows.shadowOf(recognizer).triggerOnResults(heard);
        Screens.settle(800);
        View results = searchScreen(main).getView();
        assertEquals("Hoa Sữa", ((EditText) results.findViewById(R.id.edt_search)).getText().toString());
        assertTrue(Screens.texts(results).toString(), Screens.texts(results).contains("Hoa Sữa"));
    }

    @Test
    public void voiceSearchWithoutThePermissionAsksForItFirst() throws Exception {
        main = Screens.startMain();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSpeechRecognizer.reset();
        View tab = openSearchTab(main);
        tab.findViewById(R.id.bt_search_listening).performClick();
        // the app's own explanation first; its "yes" asks the system
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO),
                java.util.Arrays.asList(Shadows.shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    // --- helpers ---

    /** Taps the second (search) tab of the main screen; the search tab's view. */
    private static View openSearchTab(MainActivity main) throws Exception {
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.tabs_chart);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(1).performClick();
        Screens.settle(300);
        return (View) main.findViewById(R.id.listArtist).getParent().getParent();
    }

    /** Taps the search box of the search tab; the search screen's view. */
    private static View openSearchBox(MainActivity main) throws Exception {
        openSearchTab(main).findViewById(R.id.layout_search).performClick();
        Screens.settle(300);
        return searchScreen(main).getView();
    }

    private static Fragment searchScreen(MainActivity main) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(SearchFragment.class.getName());
        if (f == null) {
            for (Fragment each : main.getSupportFragmentManager().getFragments()) {
                if (each instanceof SearchFragment) {
                    f = each;
                }
            }
        }
        assertTrue("no search screen", f instanceof SearchFragment);
        return f;
    }

    private static int searches() {
        return Collections.frequency(new ArrayList<String>(ServerStandIn.start().log), "api/search");
    }

    private static List<String> titles(String kind) {
        List<String> out = new ArrayList<String>();
        for (com.google.gson.JsonElement e : ServerStandIn.start().data.get(kind)) {
            out.add(e.getAsJsonObject().get("title").getAsString());
        }
        return out;
    }
}
