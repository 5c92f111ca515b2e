package vn.com.mimenix.nhac.vn;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

/** Test support: starts the app's main screen as the splash does, runs the looper while the network answers. */
public final class Screens {

    private Screens() {
    }

    /**
     * Robolectric keeps the app's static fields from one test to the next (one process): drop the cached
     * preferences file, the logged-in account, the network state and the switched base URL, as a new
     * process starts without them.
     */
    public static void newProcess() {
        PreferencesUtils.preferences = null;
        NhacApplication.setAccount(null);
        NetworkStatusReceiver.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        ApplicationBase.BASE_URL = ApplicationBase.baseUrl = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.base_url);
    }

    /** The server stand-in, and MainActivity started as the splash starts it after the welcome pages. */
    public static MainActivity startMain() throws InterruptedException {
        ServerStandIn.start();
        newProcess();
        PreferencesUtils.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "show_welcome_screen", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
        return main;
    }

    /** Runs the main looper for about this long, letting network threads answer meanwhile. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the looper until the activity starts another activity (or about 5 s pass). */
    public static Intent nextActivity(Activity activity) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            settle(50);
        }
        return null;
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Clicks the first visible view under root whose text is the given text; fails when there is none. */
    public static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) {
            throw new AssertionError("no view with text " + text + " in " + texts(root));
        }
        v.performClick();
    }

    /** The first visible text view under v whose text is the given text, or null. */
    public static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
