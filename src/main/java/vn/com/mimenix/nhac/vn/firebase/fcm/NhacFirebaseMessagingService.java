/*
 * Turns FCM data messages into system notifications and routes taps back into the app.
 * onMessageReceived copies six known payload keys into a Bundle and passes it to showNotification,
 * which posts a notification whose tap starts NhacService with that Bundle. When MainActivity
 * exists and AppStateManager marks the app as foreground, the Bundle is also flagged alert=true
 * and sent at once as a sticky ACTION_NOTIFY broadcast. notify_id serves both as the notification
 * id and as the PendingIntent request code.
 */
package vn.com.mimenix.nhac.vn.firebase.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.projectbase.util.AppStateManager;

/**
 * Firebase - Messaging Service
 */
public class NhacFirebaseMessagingService extends FirebaseMessagingService {

    public static final String TAG = NhacFirebaseMessagingService.class.getName();

    /**
     * Action and extra keys shared with NhacService, which reads EXTRA_NOTIFY_DATA from its start
     * intent and adds EXTRA_SHOW_NOTIFY to its own broadcast.
     */
    public static String ACTION_NOTIFY = "receive_notify_from_gcm";
    public static String EXTRA_NOTIFY_DATA = "Notify_Data";
    public static String EXTRA_SHOW_NOTIFY = "Show Notifi";
    private static final String CHANNEL_ID = "nhac_notification";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "remoteMessage: " + remoteMessage.getFrom());
        try {
            // Messages with an empty data map are ignored; a key missing from the payload is
            // stored in the Bundle as a null string.
            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "Data Payload: " + remoteMessage.getData().toString());

                Map<String, String> data = remoteMessage.getData();

                Bundle bundle = new Bundle();
                bundle.putString("nation", data.get("nation"));
                bundle.putString("id", data.get("id"));
                bundle.putString("url", data.get("url"));
                bundle.putString("type", data.get("type"));
                bundle.putString("message", data.get("message"));
                bundle.putString("notify_id", data.get("notify_id"));

                showNotification(NhacFirebaseMessagingService.this, data.get("message"), bundle, data.get("notify_id"));
            }
        } catch (Exception e) {
            // Any exception while building or posting the notification is caught and printed, so
            // one malformed message does not end onMessageReceived with an error.
            e.printStackTrace();
        }
    }

    protected void showNotification(Context context, String msg, Bundle Data, String notify_id) {
        Intent intent2 = new Intent(NhacFirebaseMessagingService.this, NhacService.class);
        intent2.putExtra(NhacFirebaseMessagingService.EXTRA_NOTIFY_DATA, Data);

        // With FLAG_UPDATE_CURRENT, a later message with the same notify_id replaces the pending
        // intent's extras, and notify with the same id replaces the notification on screen, so
        // only the newest message per id remains.
        PendingIntent pIntent2 = PendingIntent.getService(context, parseNotificationId(notify_id), intent2,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Since Android 8 a notification shows only in a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getAppName(), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setAutoCancel(true);
        builder.setSmallIcon(getSmallIconRes());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), getLargeIconRes()));
        builder.setWhen(java.lang.System.currentTimeMillis());
        builder.setContentTitle(getAppName());
        builder.setTicker(getAppName());
        builder.setContentIntent(pIntent2);
        builder.setContentText(msg);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(msg);

        builder.setStyle(bigTextStyle);
        builder.setDefaults(Notification.DEFAULT_ALL);
        // The first value is the delay before vibrating, and on and off times then alternate: wait
        // 1 s, vibrate 1 s, pause 1 s, vibrate 1 s, pause 1 s.
        builder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        Notification nt = builder.build();
        mNotificationManager.notify(parseNotificationId(notify_id), nt);

        Intent intentPush = new Intent(NhacFirebaseMessagingService.ACTION_NOTIFY);
        if (!isAppInBackground()) {
            if (AppStateManager.getInstance().isForeground) {
                Data.putBoolean("alert",true);
                intentPush.putExtra(NhacFirebaseMessagingService.EXTRA_NOTIFY_DATA, Data);
                sendStickyBroadcast(intentPush);
            }
        }
    }

    /**
     * Falls back to 1333 for null, empty or unparsable text. For example, "42" gives 42, while
     * "abc" or "9999999999" (beyond int range, so parseInt throws) gives 1333, so all such
     * messages share one notification slot.
     */
    private int parseNotificationId(String idStr) {
        if (TextUtils.isEmpty(idStr)) {
            return 1333;
        }
        try {
            int id = Integer.parseInt(idStr);
            return id;
        } catch (Exception e) {
        }

        return 1333;
    }

    /**
     * The icon and app-name hooks are protected so a subclass can change them; getAppName supplies
     * the channel name, the title and the ticker.
     */
    protected int getSmallIconRes() {
        return R.drawable.ic_app_notifi;
    }

    protected int getLargeIconRes() {
        return R.drawable.ic_launcher;
    }

    protected String getAppName() {
        return this.getString(R.string.app_name);
    }

    // The app counts as in the background while no MainActivity instance exists
    private boolean isAppInBackground() {
        return !MainActivity.isInstanceCreated();
    }
}
