package vn.com.mimenix.nhac.vn.account.online;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.AccountFragment;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.AlbumMenuPopup;
import vn.com.mimenix.nhac.vn.popupnew.CreatePlaylistPopup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The account's online playlists, from the Account tab's Playlist row. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class OnlinePlaylistTest {

    private static PersonalPlaylistFragment openPlaylists(MainActivity main) throws Exception {
        LibraryScreens.tab(main, 2);
        LibraryScreens.click(LibraryScreens.find(main, AccountFragment.class), R.id.layout_playlist, 1500);
        return LibraryScreens.find(main, PersonalPlaylistFragment.class);
    }

    private static JsonArray ownPlaylists() throws Exception {
        return LibraryScreens.post("playlist/list", new HashMap<String, String>()).getAsJsonArray("data");
    }

    private static JsonArray songsOf(int playlistId) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("id", String.valueOf(playlistId));
        return LibraryScreens.post("album/songList", p).getAsJsonArray("data");
    }

    private static int create(String name, String songId) throws Exception {
        Map<String, String> p = new HashMap<String, String>();
        p.put("name", name);
        if (songId != null) {
            p.put("song_id", songId);
        }
        return LibraryScreens.post("playlist/create", p).getAsJsonObject("data").get("id").getAsInt();
    }

    @Test
    public void createFromThePlaylistsPageShowsTheNewPlaylist() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        PersonalPlaylistFragment page = openPlaylists(main);
        LibraryScreens.click(page, R.id.iv_add_playlist, 500);
        CreatePlaylistPopup popup = LibraryScreens.find(main, CreatePlaylistPopup.class);
        ((EditText) popup.getView().findViewById(R.id.edt_add_playlist)).setText("  Buổi sáng ");
        LibraryScreens.click(popup, R.id.iv_ok, 1500);
        assertEquals("Buổi sáng", ownPlaylists().get(0).getAsJsonObject().get("title").getAsString());
        assertTrue(Screens.texts(page.getView()).toString(), Screens.texts(page.getView()).contains("Buổi sáng"));
    }

    @Test
    public void createWithASongPutsThatSongInIt() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        Song song = new Song();
        song.id = 107;
        song.title = "Gió Đầu Mùa";
        Bundle b = new Bundle();
        b.putSerializable("song_data", song);
        main.pushFragment(new CreatePlaylistPopup(), b);
        Screens.settle(300);
        CreatePlaylistPopup popup = LibraryScreens.find(main, CreatePlaylistPopup.class);
        ((EditText) popup.getView().findViewById(R.id.edt_add_playlist)).setText("Gió");
        LibraryScreens.click(popup, R.id.iv_ok, 1000);
        JsonObject created = ownPlaylists().get(0).getAsJsonObject();
        assertEquals(107, songsOf(created.get("id").getAsInt()).get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void editRenamesAndStoresTheNewOrder() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        int id = create("Cũ", "101");
        Map<String, String> p = new HashMap<String, String>();
        p.put("playlist_id", String.valueOf(id));
        p.put("song_id", "106");
        assertEquals(0, LibraryScreens.post("playlist/addSong", p).get("errorCode").getAsInt());
        PersonalPlaylistFragment page = openPlaylists(main);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list_data);
        list.getChildAt(0).findViewById(R.id.listened_popup).performClick();
        Screens.settle(500);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, AlbumMenuPopup.class).getView(), main.getString(R.string.edit_playlist)));
        Screens.settle(1500);
        EditPlaylistFragment edit = LibraryScreens.find(main, EditPlaylistFragment.class);
        ((EditText) edit.getView().findViewById(R.id.tv_album_title)).setText("Mới");
        RecyclerView songs = (RecyclerView) edit.getView().findViewById(R.id.list_data);
        // dragging the first song below the second
        new SongDragCallback((vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter) songs.getAdapter()).onMove(songs,
                songs.findViewHolderForAdapterPosition(0), songs.findViewHolderForAdapterPosition(1));
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.save));
        Screens.settle(1000);
        assertEquals("Mới", ownPlaylists().get(0).getAsJsonObject().get("title").getAsString());
        JsonArray order = songsOf(id);
        assertEquals(106, order.get(0).getAsJsonObject().get("id").getAsInt());
        assertEquals(101, order.get(1).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void deleteFromThePlaylistMenu() throws Exception {
        MainActivity main = LibraryScreens.startLoggedIn();
        create("Xoá tôi", null);
        PersonalPlaylistFragment page = openPlaylists(main);
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.list_data);
        list.getChildAt(0).findViewById(R.id.listened_popup).performClick();
        Screens.settle(500);
        assertTrue(LibraryScreens.clickRow(LibraryScreens.find(main, AlbumMenuPopup.class).getView(), main.getString(R.string.delete_playlist)));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.txt_ok).performClick();
        Screens.settle(1000);
        assertEquals(0, ownPlaylists().size());
    }
}
