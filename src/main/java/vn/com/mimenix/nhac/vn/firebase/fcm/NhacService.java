/*
 * Handles a tap on a push notification: it takes the payload Bundle, brings the right screen
 * forward, broadcasts the Bundle as a sticky ACTION_NOTIFY intent and stops itself. The app state
 * picks the case. With no MainActivity it launches SplashActivity; with MainActivity in the
 * foreground it launches nothing; otherwise it brings MainActivity to the front. alert is true
 * only in the foreground case, and EXTRA_SHOW_NOTIFY is true only when the same check holds again
 * after the launch.
 */
package vn.com.mimenix.nhac.vn.firebase.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.splash.SplashActivity;
import vn.com.mimenix.projectbase.util.AppStateManager;

public class NhacService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle data = intent.getBundleExtra(NhacFirebaseMessagingService.EXTRA_NOTIFY_DATA);
        if (isAppInBackground()) {
            data.putBoolean("alert", false);
            Intent i = new Intent(NhacService.this, SplashActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because a Service has no activity task to launch
            // into.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else {
            if (AppStateManager.getInstance().isForeground) {
                data.putBoolean("alert", true);
            } else {
                data.putBoolean("alert", false);
                Intent i = new Intent(NhacService.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(i);
            }
        }

        Intent intent2 = new Intent(NhacFirebaseMessagingService.ACTION_NOTIFY);
        intent2.putExtra(NhacFirebaseMessagingService.EXTRA_NOTIFY_DATA, data);
        if (!isAppInBackground()) {
            if (AppStateManager.getInstance().isForeground) {
                intent2.putExtra(NhacFirebaseMessagingService.EXTRA_SHOW_NOTIFY,true);
            } else {
                intent2.putExtra(NhacFirebaseMessagingService.EXTRA_SHOW_NOTIFY,false);
            }
        } else {
            intent2.putExtra(NhacFirebaseMessagingService.EXTRA_SHOW_NOTIFY,false);
        }
        // Sticky, so a receiver that registers after the launched activity starts still receives
        // the last ACTION_NOTIFY intent.
        sendStickyBroadcast(intent2);
        stopSelf();

        // Not restarted after being killed: a restart would come with a null intent.
        return START_NOT_STICKY;
    }

    // The app counts as in the background while no MainActivity instance exists
    private boolean isAppInBackground() {
        return !MainActivity.isInstanceCreated();
    }
}
