package vn.com.mimenix.nhac.vn.appkilled;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.firebase.fcm.NhacFirebaseMessagingService;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.splash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DetectAppKilled: started by the splash; removing the task stops the player, clears notifications, ends the process. */
@RunWith(RobolectricTestRunner.class)
public class DetectAppKilledTest {

    @Test
    public void removingTheTaskCleansUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.nextActivity(splash);
        // the embedded SDK's service may be asked for first
        Intent started = Shadows.shadowOf(splash).getNextStartedService();
        while (!DetectAppKilled.class.getName().equals(started.getComponent().getClassName())) {
            started = Shadows.shadowOf(splash).getNextStartedService();
        }

        Robolectric.buildService(NhacFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(Collections.singletonMap("message", "Tin mới")));
        ShadowNotificationManager nm = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        assertEquals(1, nm.size());

        DetectAppKilled service = Robolectric.buildService(DetectAppKilled.class, started).create().startCommand(0, 1).get();
        service.onTaskRemoved(new Intent());
        Screens.settle(100);
        assertEquals(0, nm.size());
        boolean stopSent = false;
        for (Intent i : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            stopSent |= PlayerService.ACTION_STOP_PLAYER.equals(i.getAction());
        }
        assertTrue(stopSent);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }
}
