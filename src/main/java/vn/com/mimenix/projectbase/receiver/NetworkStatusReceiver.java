package vn.com.mimenix.projectbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import vn.com.mimenix.projectbase.network.NetworkStatus;

/**
 * Keeps the last known network state for the whole process. Registered for connectivity changes
 * by ActivitiBase, which is told of each change.
 */
public class NetworkStatusReceiver extends BroadcastReceiver {
    private static boolean connected = true;

    public interface Listener {
        void onNetworkStatus(NetworkStatus status);
    }

    private final Listener listener;

    public NetworkStatusReceiver(Listener listener) {
        this.listener = listener;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Reads the current state of the network through the given context.
     */
    public static void setContext(Context context) {
        if (context == null) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        connected = info != null && info.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        setContext(context);
        if (listener != null) {
            listener.onNetworkStatus(connected ? NetworkStatus.CONNECTED : NetworkStatus.DISCONNECTED);
        }
    }
}
