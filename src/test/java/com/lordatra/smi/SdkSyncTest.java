package com.lordatra.smi;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.PushApi;
import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.splash.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The embedded SDK starts with the app's first screen, then its service syncs the device with its server. */
@RunWith(RobolectricTestRunner.class)
public class SdkSyncTest {

    @Test
    public void startStoresTheHostAndTheSyncPostsTheDeviceOnlyWithASim() throws Exception {
        ServerStandIn.start();
        Screens.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // the SDK starts on its own thread; the splash also starts DetectAppKilled
        Intent refresh = null;
        for (int i = 0; i < 50 && refresh == null; i++) {
            Screens.settle(100);
            for (Intent next; (next = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
                if (SmiIntentService.class.getName().equals(next.getComponent().getClassName())) {
                    refresh = next;
                }
            }
        }
        assertNotNull(refresh);
        assertEquals(app.getString(R.string.lordatra_host), SmiIntentService.getStoredHost(app));

        SmiIntentService service = Robolectric.buildIntentService(SmiIntentService.class, refresh).create().get();
        int before = PushApi.sdkSyncs.size();
        // no SIM operator: no device info, nothing is sent
        service.onHandleIntent(refresh);
        assertEquals(before, PushApi.sdkSyncs.size());

        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(tm).setSimOperator("45204");
        Shadows.shadowOf(tm).setSimOperatorName("Mobile");
        service.onHandleIntent(refresh);
        assertEquals(before + 1, PushApi.sdkSyncs.size());
        String sent = PushApi.sdkSyncs.get(before).toString();
        assertTrue(sent, sent.contains(app.getPackageName()) && sent.contains("452"));
    }
}
