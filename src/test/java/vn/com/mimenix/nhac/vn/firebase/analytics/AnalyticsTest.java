package vn.com.mimenix.nhac.vn.firebase.analytics;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Analytics: app events reach the analytics stand-in; Facebook app events and AdWords conversions at start. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static int count(List<Pair<String, Bundle>> events, String name) {
        int n = 0;
        for (Pair<String, Bundle> e : events) {
            if (e.first.equals(name)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void theMainScreenActivatesFacebookAppEvents() throws Exception {
        int before = count(AppEventsLogger.getLoggedEvents(), "fb_mobile_activate_app");
        vn.com.mimenix.nhac.vn.account.LibraryScreens.startMain();
        assertTrue(count(AppEventsLogger.getLoggedEvents(), "fb_mobile_activate_app") > before);
    }

    @Test
    public void loggingInIsTrackedAndTheAccountScreenReportsTheInstall() throws Exception {
        MainActivity main = vn.com.mimenix.nhac.vn.account.LibraryScreens.startMain();
        main.login(null);
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(main).getLoggedEvents();
        Bundle last = events.get(events.size() - 1).second;
        assertEquals("NHACVN", events.get(events.size() - 1).first);
        assertEquals(("17 - " + main.getString(R.string.account_action_login_before_call_api)).toUpperCase(),
                last.getString("NHAC_LABEL"));

        Intent next = Screens.nextActivity(main);
        int reports = AdWordsConversionReporter.getReports().size();
        Robolectric.buildActivity(VegaIDActivityHome.class, next).setup();
        String id = main.getString(vn.com.mimenix.clipvn.R.string.conversion_id_install);
        assertTrue(AdWordsAutomatedUsageReporter.getEnabledConversionIds().contains(id));
        List<Bundle> all = AdWordsConversionReporter.getReports();
        assertEquals(reports + 1, all.size());
        assertEquals(id, all.get(all.size() - 1).getString("conversion_id"));
    }
}
