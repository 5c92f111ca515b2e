package vn.com.mimenix.nhac.vn.account;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.fakes.RoboMenuItem;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.artist.ArtistFavoriteFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.musicfavorite.MusicFavoriteFragment;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Account tab of the main screen: counts, and the account's music pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {

    @Test
    public void countsShowThePlaylistsAndUnreadNotifications() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        Map<String, String> p = new HashMap<String, String>();
        p.put("name", "Đi làm");
        assertEquals(0, LibraryScreens.post("playlist/create", p).get("errorCode").getAsInt());
        LibraryScreens.tab(main, 2);
        AccountFragment tab = LibraryScreens.find(main, AccountFragment.class);
        Screens.settle(1200);
        View root = tab.getView();
        assertEquals("Playlist (1)", ((TextView) root.findViewById(R.id.tv_playlist)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.layout_logged).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void vipAccountHasNoAdAndTheDiamond() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn("2");
        LibraryScreens.tab(main, 2);
        View root = LibraryScreens.find(main, AccountFragment.class).getView();
        assertEquals(View.GONE, root.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_diamond).getVisibility());
    }

    @Test
    public void favouritesPageShowsTheLikedSongAndUnlikeTakesItOut() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        Map<String, String> p = new HashMap<String, String>();
        p.put("id", "102");
        assertEquals(0, LibraryScreens.post("song/favourite", p).get("errorCode").getAsInt());
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_music_favorite, 1200);
        MusicFavoriteFragment page = LibraryScreens.find(main, MusicFavoriteFragment.class);
        assertTrue(Screens.texts(page.getView()).toString(), Screens.texts(page.getView()).contains("Chiều Mưa"));
        // the like button of the song (as on its rows and pages) unlikes it
        Song song = new Song();
        song.id = 102;
        song.favourite = true;
        main.toggleSongFavourite(song);
        Screens.settle(800);
        assertEquals(1039, LibraryScreens.post("song/unfavourite", p).get("errorCode").getAsInt());
    }

    @Test
    public void albumLikeTwiceIsRefusedByTheServerAndTheAppKeepsTheFlag() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        Album album = new Album(2);
        album.type = "album";
        main.toggleAlbumFavourite(album);
        Screens.settle(800);
        assertTrue(album.favourite);
        // liked elsewhere meanwhile: the server answers "already" (1038), which the app counts as done
        album.favourite = false;
        main.toggleAlbumFavourite(album);
        Screens.settle(800);
        assertTrue(album.favourite);
        JsonArray liked = LibraryScreens.post("userFavourite/album", new HashMap<String, String>()).getAsJsonArray("data");
        assertEquals(1, liked.size());
        assertEquals(2, liked.get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void historyTabsListWhatWasPlayedAndClearEmptiesThem() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        // an album's page opened (album/view) goes into the history
        new Album(1).showDetailNew(main);
        Screens.settle(1500);
        HomeRows.leave(main);
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_listening, 1200);
        ListenedHistoryFragment page = LibraryScreens.find(main, ListenedHistoryFragment.class);
        assertTrue(Screens.texts(page.getView()).toString(), Screens.texts(page.getView()).contains("Mùa Thu"));
        page.onOptionsItemSelected(new RoboMenuItem(R.id.clear));
        Screens.settle(1500);
        assertFalse(Screens.texts(page.getView()).toString(), Screens.texts(page.getView()).contains("Mùa Thu"));
        assertTrue(ServerStandIn.start().log.contains("api/user/clearRecent"));
    }

    @Test
    public void followedArtistsPageListsTheFollowedArtist() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        Map<String, String> p = new HashMap<String, String>();
        p.put("id", "2");
        assertEquals(0, LibraryScreens.post("artist/favourite", p).get("errorCode").getAsInt());
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_artist_favorite, 1200);
        ArtistFavoriteFragment page = LibraryScreens.find(main, ArtistFavoriteFragment.class);
        assertTrue(Screens.texts(page.getView()).toString(), Screens.texts(page.getView()).contains("Hoàng Long"));
    }

    @Test
    public void loggedOutRowsAskForTheLogIn() throws Exception {
        NhacApplication.setAccount(null);
        MainActivity main = LibraryScreens.startMain();
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_music_favorite, 300);
        assertNull(LibraryScreens.find(main, MusicFavoriteFragment.class));
        assertEquals(View.VISIBLE, LibraryScreens.find(main, AccountFragment.class).getView()
                .findViewById(R.id.layout_login).getVisibility());
    }
}
