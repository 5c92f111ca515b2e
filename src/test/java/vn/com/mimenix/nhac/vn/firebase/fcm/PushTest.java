package vn.com.mimenix.nhac.vn.firebase.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import standin.PushApi;
import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.album.AlbumDetailFragment;
import vn.com.mimenix.nhac.vn.artist.ArtistDetailFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.splash.SplashActivity;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Push: a message becomes a notification; tapping it opens its content; the token is registered. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static Map<String, String> message(String type, String id, String text, String notifyId) {
        Map<String, String> data = new HashMap<String, String>();
        data.put("type", type);
        data.put("id", id);
        data.put("message", text);
        data.put("notify_id", notifyId);
        return data;
    }

    /** Delivers a message to the messaging service as the framework would; returns the notification shown. */
    private static Notification deliver(Map<String, String> data, int id) {
        NhacFirebaseMessagingService service = Robolectric.buildService(NhacFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, nm.getNotificationChannels().size());
        return nm.getNotification(id);
    }

    @Test
    public void tappingAPushWhileTheAppIsClosedOpensTheSplashThenTheContent() throws Exception {
        // the app was closed
        vn.com.mimenix.nhac.vn.account.LibraryScreens.dropLocalReceivers();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        Notification n = deliver(message("ALBUM", "2", "Album mới", "12"), 12);
        assertNotNull(n);
        assertEquals("Album mới", Shadows.shadowOf(n).getContentText().toString());

        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NhacService.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildService(NhacService.class, tap).create().startCommand(0, 1);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());

        // the splash leads to the main screen, which takes the notification and opens the album
        MainActivity main = vn.com.mimenix.nhac.vn.account.LibraryScreens.startMain();
        assertTrue(String.valueOf(main.getListFragment()), main.getListFragment() instanceof AlbumDetailFragment);
    }

    @Test
    public void twoPushesWhileTheAppIsInTheBackgroundEachTapOpensItsOwnContent() throws Exception {
        ServerStandIn.start();
        Screens.newProcess();
        vn.com.mimenix.nhac.vn.account.LibraryScreens.dropLocalReceivers();
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_welcome_screen", false);
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        Screens.settle(1500);
        app.pause();
        Notification album = deliver(message("ALBUM", "2", "Album mới", "21"), 21);
        Notification artist = deliver(message("ARTIST", "2", "Ca sĩ của tuần", "22"), 22);

        Robolectric.buildService(NhacService.class, Shadows.shadowOf(album.contentIntent).getSavedIntent()).create().startCommand(0, 1);
        app.resume();
        Screens.settle(1500);
        assertTrue(String.valueOf(app.get().getListFragment()), app.get().getListFragment() instanceof AlbumDetailFragment);
        app.pause();
        Robolectric.buildService(NhacService.class, Shadows.shadowOf(artist.contentIntent).getSavedIntent()).create().startCommand(0, 1);
        app.resume();
        Screens.settle(1500);
        assertTrue(String.valueOf(app.get().getListFragment()), app.get().getListFragment() instanceof ArtistDetailFragment);
    }

    @Test
    public void aPushWhileTheAppIsInFrontAsksInAPopup() throws Exception {
        MainActivity main = vn.com.mimenix.nhac.vn.account.LibraryScreens.startMain();
        assertNotNull(deliver(message("ALBUM", "1", "Nghe album hôm nay", "13"), 13));
        Screens.settle(500);
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("Nghe album hôm nay"));
    }

    @Test
    public void theTokenIsRegisteredWithTheServer() throws Exception {
        ServerStandIn.start();
        Screens.newProcess();
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(NhacFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        for (int i = 0; i < 50 && GcmPreferences.getRegistrationId(app).isEmpty(); i++) {
            Screens.settle(100);
        }
        assertEquals(token, PushApi.pushTokens.get(AppUtils.getDeviceId(app)));
        assertEquals(token, GcmPreferences.getRegistrationId(app));
    }
}
