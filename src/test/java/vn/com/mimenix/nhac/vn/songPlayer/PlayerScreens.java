package vn.com.mimenix.nhac.vn.songPlayer;

import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.home.HomeRows;
import vn.com.mimenix.nhac.vn.home.MainActivity;

/** Test support for the player: a home song row played through the service the app starts. */
final class PlayerScreens {
    MainActivity main;
    ServiceController<PlayerService> service;

    /** Starts the main screen and taps the "today" home row with this title, following the started service. */
    PlayerScreens play(String title) throws Exception {
        return play(title, false);
    }

    /** The same, for a fresh logged-in account (without a package) when loggedIn. */
    PlayerScreens play(String title, boolean loggedIn) throws Exception {
        return play("Hôm nay nghe gì", title, loggedIn ? "" : null);
    }

    /** The same from this home row, for a fresh account with this package ("": logged in without one; null: a guest). */
    PlayerScreens play(String homeRow, String title, String packageId) throws Exception {
        for (int id = 101; id <= 111; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18089/media/song/" + id + "_1.mp3"),
                    new ShadowMediaPlayer.MediaInfo(600000, 10));
        }
        main = packageId == null ? LibraryScreens.startMain()
                : LibraryScreens.startLoggedIn(packageId.isEmpty() ? null : packageId);
        HomeRows.clickItem(HomeRows.row(main, homeRow), title);
        Screens.settle(800);
        followService();
        Screens.settle(800);
        return this;
    }

    /** Delivers the services the app started, as the framework would. */
    void followService() {
        Intent started;
        int id = 1;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, started).create();
            }
            service.withIntent(started).startCommand(0, id++);
        }
    }

    View view(int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    /** A view of the full player's cover page. */
    View cover(int id) {
        return LibraryScreens.find(main, vn.com.mimenix.nhac.vn.songPlayer.screen_player.SongCoverFragment.class)
                .getView().findViewById(id);
    }

    void close() {
        if (service != null) {
            service.destroy();
        }
        SongPlayerManager.release();
        if (SongPlayerManager.getShuffleMode() != 0) {
            SongPlayerManager.switchShuffleMode(); // a static mode, as a new process starts it
        }
        HomeRows.leave(main);
    }
}
