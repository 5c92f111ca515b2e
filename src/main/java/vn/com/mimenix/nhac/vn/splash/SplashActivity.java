/*
 * Hosts the splash screen. On creation it registers itself with VegaIdSdkHelper, sets its layout
 * and commits a SplashFragment into the container returned by getMainViewId, and that fragment
 * chooses the next screen. It also reports foreground state to LordatraSdk on resume and pause.
 */
package vn.com.mimenix.nhac.vn.splash;

import android.os.Bundle;

import com.lordatra.smi.LordatraSdk;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.network.NetworkStatus;
import vn.com.mimenix.clipvn.util.FragmentNavigator;

public class SplashActivity extends ActivitiBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VegaIdSdkHelper.setActivity(this);
        setContentView(R.layout.activity_splash);
        // setContentView must run first, because the fragment is placed in main_view_splash, which
        // has to exist in the layout just set.
        FragmentNavigator fragmentLoader = new FragmentNavigator(getMainViewId(), getSupportFragmentManager(), new SplashFragment());
        fragmentLoader.commit();
    }

    @Override
    public void onBackPressed() {
        // Back closes the splash at once, without waiting for the fragment to finish choosing a
        // screen.
        finish();
    }

    @Override
    public void onNetworkStatus(NetworkStatus networkStatus) {

    }

    public int getMainViewId() {
        return R.id.main_view_splash;
    }

    @Override
    protected boolean isNetworkRequired() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setForeground gets true on resume and false on pause, so the two calls always pair up.
        final boolean DETECTOR_STRATEGY = true;
        LordatraSdk.setForeground(this, DETECTOR_STRATEGY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        final boolean DETECTOR_STRATEGY = false;
        LordatraSdk.setForeground(this, DETECTOR_STRATEGY);
    }

}
