package vn.com.mimenix.nhac.vn.video;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import android.widget.EditText;

import com.google.gson.JsonObject;

import java.net.URL;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos: opening one from the home screen, quality, related videos, comments, the panel, offline, cast. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    /** Main screen, then a tap on the home screen's video row "Chiều Mưa (MV)" (video 201). */
    private static VideoDetailFragment openVideo() throws Exception {
        return openVideo(Screens.startMain());
    }

    /** A tap on the main screen's video row "Chiều Mưa (MV)" (video 201). */
    static VideoDetailFragment openVideo(MainActivity main) throws Exception {
        View root = main.getWindow().getDecorView();
        for (int i = 0; i < 10 && !Screens.texts(root).contains("Chiều Mưa (MV)"); i++) {
            scrollDown(root);
            Screens.settle(200);
        }
        clickRow(root, "Chiều Mưa (MV)");
        Screens.settle(1500);
        VideoDetailFragment f = (VideoDetailFragment) main.getVideoFragment();
        assertNotNull(f);
        return f;
    }

    /** Taps the row (the nearest clickable parent) showing the text. */
    static void clickRow(View v, String text) {
        View found = Screens.find(v, text);
        assertNotNull("no " + text + " in " + Screens.texts(v), found);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        found.performClick();
    }

    private static void scrollDown(View v) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) {
            v.scrollBy(0, 300);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                scrollDown(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static ShadowVideoView player(VideoDetailFragment f) {
        return shadowOf(((VegaVideoView) f.getView().findViewById(R.id.video_view)).getVideoView());
    }

    @Test
    public void openingAVideoPlaysItsDefaultProfile() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VideoDetailFragment f = openVideo();
        assertTrue(s.log.toString(), s.log.contains("api/video/listen"));
        assertEquals("http://127.0.0.1:18089/media/video/201_1.mp4", player(f).getVideoPath());
        assertEquals(ShadowVideoView.START, player(f).getCurrentVideoState());
    }

    @Test
    public void qualityChangePlaysTheChosenProfile() throws Exception {
        VideoDetailFragment f = openVideo();
        f.getView().findViewById(R.id.bt_show_video_profile).performClick();
        Screens.settle(500);
        clickRow(f.getActivity().getWindow().getDecorView(), "480p");
        Screens.settle(1000);
        assertEquals("http://127.0.0.1:18089/media/video/201_3.mp4", player(f).getVideoPath());
    }

    @Test
    public void relatedVideosAndCommentsOfALoggedInUser() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VideoDetailFragment f = openVideo();
        View list = f.getView().findViewById(R.id.list_video_infor);
        // video 205 has the same singer as 201
        assertTrue(Screens.texts(list).toString(), Screens.texts(list).contains("Tình Ca (MV)"));
        for (int i = 0; i < 6 && list.findViewById(R.id.iv_send_coment) == null; i++) {
            scrollDown(list);
            Screens.settle(200);
        }
        // logged in on the app and on the stand-in's music session, as the app's log-in leaves it
        JsonObject a = s.accounts.create("viewer" + System.nanoTime(), "secret1", "0900000001");
        Account account = new Account();
        account.id = a.get("id").getAsInt();
        NhacApplication.setAccount(account);
        new URL("http://127.0.0.1:18089/api/vega/authenticate?token=" + s.accounts.issueToken(a)).openStream().close();
        list.findViewById(R.id.iv_send_coment).performClick();
        assertEquals(f.getString(R.string.comment_null), ShadowToast.getTextOfLatestToast());
        ((EditText) list.findViewById(R.id.edt_playlist)).setText("Hay quá");
        list.findViewById(R.id.iv_send_coment).performClick();
        Screens.settle(800);
        assertEquals(f.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
        assertTrue(s.data.get("comments").toString(), s.data.get("comments").toString().contains("Hay quá"));
    }

    /** A touch on the panel: down at the centre of its (scaled) drag view, up moved by dx. */
    private static void drag(com.github.pedrovgs.DraggableView panel, float dx) {
        View v = panel.getChildAt(0);
        float x = v.getLeft() + v.getTranslationX() + v.getPivotX() * (1 - v.getScaleX()) + v.getWidth() * v.getScaleX() / 2;
        float y = v.getTop() + v.getTranslationY() + v.getPivotY() * (1 - v.getScaleY()) + v.getHeight() * v.getScaleY() / 2;
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        panel.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void panelMinimisesMaximisesGoesFullScreenAndClosesByDragging() throws Exception {
        VideoDetailFragment f = openVideo();
        MainActivity main = (MainActivity) f.getActivity();
        com.github.pedrovgs.DraggableView panel = f.getView().findViewById(R.id.draggable_view);
        f.getView().findViewById(R.id.mediacontroller_full_screen).performClick();
        assertTrue(f.isFullScreen());
        assertEquals(View.GONE, f.getView().findViewById(R.id.list_video_infor).getVisibility());
        f.getView().findViewById(R.id.mediacontroller_full_screen).performClick();
        f.getView().findViewById(R.id.hide_video_view).performClick();
        assertTrue(panel.isMinimized());
        drag(panel, 0);
        assertTrue(panel.isMaximized());
        f.getView().findViewById(R.id.hide_video_view).performClick();
        drag(panel, panel.getWidth() / 2f);
        Screens.settle(300);
        assertEquals(null, main.getVideoFragment());
    }

    @Test
    public void playAndPauseCountersReachTheLogCollector() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VideoDetailFragment f = openVideo();
        VegaVideoView vv = f.getView().findViewById(R.id.video_view);
        // the framework's "buffering ended" of the first start (Robolectric's VideoView sends no info events)
        java.lang.reflect.Field info = VegaVideoView.class.getDeclaredField("infoHandler");
        info.setAccessible(true);
        ((android.media.MediaPlayer.OnInfoListener) info.get(vv)).onInfo(null, android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        int before = s.data.get("video_logs").size();
        vv.findViewById(R.id.mediacontroller_play_pause).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(21));
        Screens.settle(800);
        com.google.gson.JsonArray logs = s.data.get("video_logs");
        assertTrue(logs.toString(), logs.size() > before);
        JsonObject last = logs.get(logs.size() - 1).getAsJsonObject();
        assertEquals(201, last.get("cid").getAsInt());
        assertEquals(last.toString(), 1, last.getAsJsonObject("event").get("pause").getAsInt());
    }

    @Test
    public void castingSendsTheVideoToTheDeviceAndOpensTheExpandedControls() throws Exception {
        VideoDetailFragment f = openVideo();
        MainActivity main = (MainActivity) f.getActivity();
        com.google.android.gms.cast.framework.SessionManager sessions =
                com.google.android.gms.cast.framework.CastContext.getSharedInstance(main).getSessionManager();
        try {
            sessions.startSession(new android.content.Intent());
            Screens.settle(300);
            assertTrue(NhacApplication.isCasting);
            assertEquals("http://127.0.0.1:18089/media/video/201_1.mp4",
                    sessions.getCurrentCastSession().getRemoteMediaClient().getMediaInfo().getContentId());
            android.content.Intent expanded = Screens.nextActivity(main);
            assertEquals(vn.com.mimenix.nhac.vn.chromcast.ExpandedControlsActivity.class.getName(), expanded.getComponent().getClassName());
            org.robolectric.Robolectric.buildActivity(vn.com.mimenix.nhac.vn.chromcast.ExpandedControlsActivity.class, expanded).setup();
        } finally {
            sessions.endCurrentSession(true);
        }
    }

    @Test
    public void aDownloadedVideoPlaysOfflineAndIsDeletedWithItsFiles() throws Exception {
        final MainActivity main = Screens.startMain();
        Account account = new Account();
        account.id = 4242;
        NhacApplication.setAccount(account);
        vn.com.mimenix.nhac.vn.util.LoginStorage.setLastLoginId("4242", main);
        // what a finished download leaves: the files under the video's id and its row
        java.io.File dir = new java.io.File(main.getFilesDir(), "4242/Video");
        dir.mkdirs();
        final java.io.File media = new java.io.File(dir, "201.mp4");
        java.io.File thumb = new java.io.File(dir, "201.png");
        assertTrue(media.createNewFile() && thumb.createNewFile());
        io.realm.Realm.setDefaultConfiguration(vn.com.mimenix.nhac.vn.util.RealmConfigProvider.createRealmConfig(main));
        io.realm.Realm.getDefaultInstance().executeTransaction(new io.realm.Realm.Transaction() {
            public void execute(io.realm.Realm r) {
                vn.com.mimenix.nhac.vn.database.VideoRealm v = r.createObject(vn.com.mimenix.nhac.vn.database.VideoRealm.class);
                v.setId(201);
                v.setIdAccount(4242);
                v.setTitleVideo("Chiều Mưa (MV)");
                v.setCached_file_path(media.getPath());
                v.setDownloading(false);
            }
        });
        main.openFragment(new vn.com.mimenix.nhac.vn.account.offline.musicdevice.OfflineVideoFragment(), null, true);
        Screens.settle(500);
        View root = main.getWindow().getDecorView();
        View row = Screens.find(root, "Chiều Mưa (MV)");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Screens.settle(1000);
        VideoDetailFragment f = (VideoDetailFragment) main.getVideoFragment();
        assertEquals(media.getPath(), player(f).getVideoPath());
        row.findViewById(R.id.bt_delete).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(!media.exists() && !thumb.exists());
    }
}
