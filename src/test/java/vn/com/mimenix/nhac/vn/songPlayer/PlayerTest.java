package vn.com.mimenix.nhac.vn.songPlayer;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The music player, from a song row of the home feed. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private MainActivity main;
    private ServiceController<PlayerService> service;

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer prepares only sources it knows: the stand-in's stream URLs of the songs played here.
        for (int id = 101; id <= 111; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:18089/media/song/" + id + "_1.mp3"),
                    new ShadowMediaPlayer.MediaInfo(600000, 10));
        }
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        SongPlayerManager.release();
        while (SongPlayerManager.getRepeatMode() != SongPlayerManager.REPEAT_OFF) {
            SongPlayerManager.switchRepeatMode(); // a static mode, as a new process starts it
        }
    }

    /** Starts the main screen and taps the home song row with this title; follows the service the app starts. */
    private void playFromHome(String title) throws Exception {
        main = Screens.startMain();
        for (int i = 0; i < 50 && Screens.find(main.getWindow().getDecorView(), title) == null; i++) {
            Screens.settle(200);
        }
        rowOf(main.getWindow().getDecorView(), title).performClick();
        Screens.settle(800);
        followService();
        Screens.settle(800);
    }

    /** Delivers the services the app started, as the framework would: one service, a start command each. */
    private void followService() {
        Intent started;
        int id = 1;
        while ((started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(PlayerService.class, started).create();
            }
            service.withIntent(started).startCommand(0, id++);
        }
    }

    private static View rowOf(View root, String title) {
        View v = Screens.find(root, title);
        while (v != null && !(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        if (v == null) {
            throw new AssertionError("no row " + title + " in " + Screens.texts(root));
        }
        return v;
    }

    private static List<Integer> queueIds() {
        List<Integer> ids = new ArrayList<Integer>();
        for (Song s : SongPlayerManager.getPlaylist()) {
            ids.add(s.id);
        }
        return ids;
    }

    private View view(int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    private static boolean anyContains(List<String> texts, String part) {
        for (String t : texts) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void songRowQueuesItsRunAndPlaysTheStandInStream() throws Exception {
        playFromHome("Chiều Mưa");
        assertEquals("[101, 102, 103, 104, 105]", queueIds().toString());
        assertEquals(102, SongPlayerManager.getCurrentSong().id);
        assertTrue(ServerStandIn.start().log.toString(), ServerStandIn.start().log.contains("api/song/listen"));
        assertTrue(SongPlayerManager.isPlaying());
        // the mini bar and the full player's lyrics page show the song
        View bar = view(R.id.mini_player);
        assertEquals("Chiều Mưa", ((TextView) bar.findViewById(R.id.tv_song_title)).getText().toString());
        assertTrue(anyContains(Screens.texts(main.getWindow().getDecorView()), "Chiều Mưa la la la"));
    }

    @Test
    public void controlsOfTheFullPlayerAndTheMiniBar() throws Exception {
        playFromHome("Chiều Mưa");
        view(R.id.bt_pause_play).performClick();
        assertTrue(SongPlayerManager.isPaused());
        view(R.id.mini_player).findViewById(R.id.bt_play_pause).performClick();
        assertTrue(SongPlayerManager.isPlaying());
        view(R.id.bt_next).performClick();
        Screens.settle(800);
        assertEquals(103, SongPlayerManager.getCurrentSong().id);
        assertTrue(SongPlayerManager.isPlaying());
        assertEquals("Bên Sông", ((TextView) view(R.id.mini_player).findViewById(R.id.tv_song_title)).getText().toString());
        view(R.id.mini_player).findViewById(R.id.bt_back_player).performClick();
        Screens.settle(800);
        assertEquals(102, SongPlayerManager.getCurrentSong().id);
        int repeat = SongPlayerManager.getRepeatMode();
        view(R.id.bt_repeat).performClick();
        assertEquals((repeat + 1) % 3, SongPlayerManager.getRepeatMode());
    }

    @Test
    public void sleepTimerStopsPlayback() throws Exception {
        playFromHome("Chiều Mưa");
        view(R.id.bt_timer_pause).performClick();
        Screens.settle(300);
        ((android.widget.CompoundButton) view(R.id.sw_time)).setChecked(true);
        assertTrue(NhacApplication.getInstance().timerEnabled);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(299));
        assertTrue(SongPlayerManager.isPlaying());
        Screens.settle(1500);
        assertTrue(!SongPlayerManager.isPlaying() && !NhacApplication.getInstance().timerEnabled);
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        playFromHome("Chiều Mưa");
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Screens.settle(200);
        assertTrue(SongPlayerManager.isPaused());
    }

    @Test
    public void playLogsReachTheCollectorEvery20Seconds() throws Exception {
        // an account without a package
        PlayerScreens p = new PlayerScreens().play("Chiều Mưa", true);
        main = p.main;
        service = p.service;
        ServerStandIn s = ServerStandIn.start();
        int bar = s.data.get("song_logs").size(), cover = s.data.get("video_logs").size();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        Screens.settle(800);
        // the mini bar's log (naming the song) and the cover page's log
        assertTrue(s.data.get("song_logs").toString(), s.data.get("song_logs").size() > bar);
        assertEquals(102, s.data.get("song_logs").get(s.data.get("song_logs").size() - 1).getAsJsonObject().get("cid").getAsInt());
        assertTrue(s.data.get("video_logs").toString(), s.data.get("video_logs").size() > cover);
    }

    @Test
    public void tappingAQueueRowPlaysIt() throws Exception {
        playFromHome("Chiều Mưa");
        View pager = view(R.id.paperview_player_screen);
        rowOf(pager, "Mùa Thu Xa").performClick();
        Screens.settle(800);
        assertEquals(101, SongPlayerManager.getCurrentSong().id);
        assertTrue(SongPlayerManager.isPlaying());
    }

    @Test
    public void aVipSongAsksAGuestToLogInAndDoesNotPlay() throws Exception {
        main = Screens.startMain();
        View root = main.getWindow().getDecorView();
        for (int i = 0; i < 10 && Screens.find(root, "Hạ Trắng") == null; i++) {
            scrollDown(root);
            Screens.settle(200);
        }
        // "Tình Ca" (VIP) is the row before "Hạ Trắng" in the new songs
        View row = Screens.find(root, "Hạ Trắng");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        android.view.ViewGroup list = (android.view.ViewGroup) row.getParent();
        View vip = list.getChildAt(list.indexOfChild(row) - 1);
        assertTrue(Screens.texts(vip).contains("Tình Ca"));
        vip.performClick();
        Screens.settle(800);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).isShown());
        assertEquals(null, SongPlayerManager.getCurrentSong());
    }

    private static void scrollDown(View v) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) {
            v.scrollBy(0, 300);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                scrollDown(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    @Test
    public void swipingTheMiniBarOutStopsAndClosesThePlayer() throws Exception {
        playFromHome("Chiều Mưa");
        View bar = view(R.id.mini_player);
        View layout = bar.findViewById(R.id.layout_mini_player);
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 5, android.view.MotionEvent.ACTION_MOVE, 10 + layout.getWidth(), 10, 0));
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10 + layout.getWidth(), 10, 0));
        Screens.settle(500);
        assertTrue(SongPlayerManager.getPlaylist().isEmpty());
        assertTrue(!SongPlayerManager.isPlaying());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(null, view(R.id.bt_pause_play));
    }
}
