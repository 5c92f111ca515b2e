package vn.com.mimenix.nhac.vn.category;

import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.SettingFragment;
import vn.com.mimenix.nhac.vn.genre.GenreFavoriteFragment;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Favourite genres, from the settings tab: a tap marks a genre for the account, a second tap unmarks it; the artists of the marked genres. */
@RunWith(RobolectricTestRunner.class)
public class GenreFavouriteTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    private static boolean favourite(String title) throws Exception {
        String body = new OkHttpClient().newCall(new Request.Builder()
                .url("http://127.0.0.1:18089/api/categories/list?type=favourite").build()).execute().body().string();
        for (JsonElement e : new JsonParser().parse(body).getAsJsonObject().getAsJsonArray("data")) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject().get("is_fauvorite").getAsBoolean();
            }
        }
        throw new AssertionError("no genre " + title);
    }

    @Test
    public void tappingAGenreMarksAndUnmarksIt() throws Exception {
        main = LibraryScreens.startLoggedIn();
        LibraryScreens.tab(main, 3);
        LibraryScreens.click(LibraryScreens.find(main, SettingFragment.class), R.id.layout_genre_favorite, 1500);
        Fragment page = HomeRows.page(main);
        assertTrue(String.valueOf(page), page instanceof GenreFavoriteFragment);
        HomeRows.clickItem(page.getView(), "Rock Việt");
        Screens.settle(800);
        assertTrue(favourite("Rock Việt"));
        assertFalse(favourite("Trữ Tình"));
        HomeRows.clickItem(page.getView(), "Rock Việt");
        Screens.settle(800);
        assertFalse(favourite("Rock Việt"));

        // artists by genre: those of the marked genre
        HomeRows.clickItem(page.getView(), "Trữ Tình");
        Screens.settle(800);
        main.onBackPressed();
        Screens.settle(500);
        LibraryScreens.click(LibraryScreens.find(main, SettingFragment.class), R.id.layout_genre_artist_favorite, 1500);
        List<String> artists = Screens.texts(HomeRows.page(main).getView());
        assertTrue(artists.toString(), artists.contains("Hoàng Long"));
        assertFalse(artists.toString(), artists.contains("Minh Anh"));
    }
}
