/*
 * Started service whose only work is reacting when the user removes the app's task: it tells
 * NhacApplication to exit and then stops itself. START_NOT_STICKY keeps the system from recreating
 * it after it is killed, and onBind returns null, so it cannot be bound.
 */
package vn.com.mimenix.nhac.vn.appkilled;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import vn.com.mimenix.nhac.vn.base.NhacApplication;

/**
 * Service detect app killed.
 *
 */
public class DetectAppKilled extends Service {
    public static final String TAG=DetectAppKilled.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand=>Service Started");
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy=>Service Destroyed");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(TAG, "onTaskRemoved=>END");
        NhacApplication.getInstance().exitApp(0L, true);
        stopSelf(); // nếu ứng dụng bị kill thì service cũng kết thúc
    }
}
