package vn.com.mimenix.nhac.vn.favourite;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** After registering: pick favourite genres, then artists of those genres, then the home screen. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class FirstRunFavouritesTest {

    @Test
    public void pickedGenreAndArtistAreStoredAndTheHomeScreenFollows() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        // what showRegisterPromptIfNeeded opens after a registration
        main.showFragment(new GenreFavouriteFragment(), null);
        Screens.settle(1000);
        GenreFavouriteFragment genres = LibraryScreens.find(main, GenreFavouriteFragment.class);
        // continuing with none picked asks for one
        LibraryScreens.click(genres, R.id.bt_show_detail, 800);
        assertNull(LibraryScreens.find(main, ArtistFavouriteFragment.class));
        assertTrue(LibraryScreens.clickRow(genres.getView(), "Trữ Tình"));
        Screens.settle(800);
        LibraryScreens.click(genres, R.id.bt_show_detail, 1200);
        ArtistFavouriteFragment artists = LibraryScreens.find(main, ArtistFavouriteFragment.class);
        // only the artists of the picked genre
        assertTrue(Screens.texts(artists.getView()).toString(), Screens.texts(artists.getView()).contains("Hoàng Long"));
        assertTrue(!Screens.texts(artists.getView()).contains("Minh Anh"));
        assertTrue(LibraryScreens.clickRow(artists.getView(), "Hoàng Long"));
        Screens.settle(800);
        LibraryScreens.click(artists, R.id.bt_show_detail, 1200);
        JsonArray liked = LibraryScreens.post("userFavourite/artistfavourite", new HashMap<String, String>()).getAsJsonArray("data");
        assertEquals(1, liked.size());
        assertEquals(2, liked.get(0).getAsJsonObject().get("id").getAsInt());
        assertNull(LibraryScreens.find(main, ArtistFavouriteFragment.class));
    }
}
