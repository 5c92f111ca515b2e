package vn.com.mimenix.nhac.vn.album;

import android.content.Intent;
import android.support.v4.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.online.PersonalPlaylistFragment;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An album's page, opened from the home feed's album section: its songs, and play all; a user playlist's page. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailTest {

    private MainActivity main;

    @After
    public void leavePages() {
        HomeRows.leave(main);
    }

    @Test
    public void albumCardOpensItsSongsAndShufflePlaysThem() throws Exception {
        main = Screens.startMain();
        HomeRows.clickItem(HomeRows.row(main, "Album nổi bật"), "Mùa Thu");
        Screens.settle(2000);
        Fragment page = HomeRows.page(main);
        assertTrue(String.valueOf(page), page instanceof AlbumDetailFragment);
        List<String> texts = Screens.texts(page.getView());
        assertTrue(texts.toString(), texts.contains("Chiều Mưa"));
        page.getView().findViewById(R.id.bt_shuffle_all).performClick();
        Screens.settle(1000);
        assertTrue(HomeRows.page(main) instanceof PlayerFragment);
        ArrayList<Song> queue = SongPlayerManager.getPlaylist();
        assertEquals(5, queue.size());
        for (Song s : queue) {
            assertEquals(1, s.albumId);
        }
    }

    private static void create(String name, String songId) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("name", name);
        p.put("song_id", songId);
        LibraryScreens.post("playlist/create", p);
    }

    @Test
    public void aUserPlaylistOpensWithItsSongsAndTheOtherPlaylists() throws Exception {
        main = LibraryScreens.startLoggedIn();
        create("Sáng", "101");
        create("Tối", "106");
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_playlist, 1500);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, PersonalPlaylistFragment.class).getView(), "Sáng"));
        Screens.settle(2000);
        Fragment page = HomeRows.page(main);
        assertTrue(String.valueOf(page), page instanceof UserPlaylistFragment);
        List<String> texts = HomeRows.scrollThrough(HomeRows.list(page.getView()));
        assertTrue(texts.toString(), texts.contains("Mùa Thu Xa"));
        assertTrue(texts.toString(), texts.contains("Tối"));
    }

    @Test
    public void anAlbumRefreshedAfterAnAddToAPlaylistPlaysEachSongOnce() throws Exception {
        main = LibraryScreens.startLoggedIn();
        HomeRows.clickItem(HomeRows.row(main, "Album nổi bật"), "Mùa Thu");
        Screens.settle(2000);
        Fragment page = HomeRows.page(main);
        // what PlaylistAdapter sends once a song or an album went into a playlist
        main.sendBroadcast(new Intent("add_album_to_playlist"));
        Screens.settle(2000);
        page.getView().findViewById(R.id.bt_shuffle_all).performClick();
        Screens.settle(1000);
        assertEquals(5, SongPlayerManager.getPlaylist().size());
    }
}
