package vn.com.mimenix.projectbase.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.offline.musicdevice.LocalMusicFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.splash.SplashActivity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The network change receiver: a lost connection switches the app to offline mode, a new one back. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    @Test
    public void losingTheNetworkSwitchesToOfflineMode() throws Exception {
        ServerStandIn.start();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager cm = Shadows.shadowOf(connectivity);
        NetworkInfo up = connectivity.getActiveNetworkInfo();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        try {
            cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Screens.settle(100);
            assertFalse(NetworkStatusReceiver.isConnected());

            // offline, the home tab hands over to the music on the device
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            Screens.settle(1200);
            boolean local = false;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                local |= f instanceof LocalMusicFragment;
            }
            assertTrue(local);

            cm.setActiveNetworkInfo(up);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Screens.settle(100);
            assertTrue(NetworkStatusReceiver.isConnected());
        } finally {
            cm.setActiveNetworkInfo(up);
            NetworkStatusReceiver.setContext(app);
        }
    }
}
