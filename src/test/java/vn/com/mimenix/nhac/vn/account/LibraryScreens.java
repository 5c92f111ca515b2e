package vn.com.mimenix.nhac.vn.account;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.ServerStandIn;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.AccountManager;

/** Test support for the account's music: a fresh logged-in account, the main screen's tabs, pages shown. */
public final class LibraryScreens {

    /** the stand-in's record of the account last logged in */
    public static JsonObject account;

    private LibraryScreens() {
    }

    /** The main screen, logged in (as after the account SDK's log-in) with a fresh music account. */
    public static MainActivity startLoggedIn() throws Exception {
        return startLoggedIn(null);
    }

    /**
     * Screens.startMain(), also dropping the local broadcast receivers of earlier tests' screens: the support
     * library keeps them in a static, which a new process starts without.
     */
    public static MainActivity startMain() throws Exception {
        dropLocalReceivers();
        return Screens.startMain();
    }

    /** Drops the local broadcast receivers of earlier tests' screens (see startMain). */
    public static void dropLocalReceivers() throws Exception {
        java.lang.reflect.Field instance = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The same, for an account the stand-in records with this VIP package (null: none). */
    public static MainActivity startLoggedIn(String packageId) throws Exception {
        NhacApplication.setAccount(null);
        MainActivity main = startMain();
        ServerStandIn s = ServerStandIn.start();
        JsonObject acc = s.accounts.create("lib" + UUID.randomUUID().toString().substring(0, 8), "pw", null);
        account = acc;
        if (packageId != null) {
            acc.addProperty("package_id", packageId);
        }
        VegaIDAccountObject vega = new VegaIDAccountObject();
        vega.mAccess_Token = s.accounts.issueToken(acc);
        vega.mId = acc.get("id").getAsString();
        vega.mName = acc.get("login_name").getAsString();
        new AccountManager().authenticateWithCallback(vega, main, main, null);
        for (int i = 0; i < 50 && NhacApplication.getAccount() == null; i++) {
            Screens.settle(100);
        }
        if (NhacApplication.getAccount() == null) {
            throw new AssertionError("log-in failed");
        }
        Screens.settle(300);
        return main;
    }

    /** Shows a tab of the main screen (2 account, 3 settings). */
    public static void tab(MainActivity main, int index) throws InterruptedException {
        ((ViewPager) main.findViewById(R.id.page_chart)).setCurrentItem(index, false);
        Screens.settle(300);
    }

    /** The first added fragment of this class, searched through every child manager. */
    public static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        return find(main.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f == null || !f.isAdded()) {
                continue;
            }
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T in = find(f.getChildFragmentManager(), type);
            if (in != null) {
                return in;
            }
        }
        return null;
    }

    /** Clicks a view of a shown page by id and lets the network answer. */
    public static void click(Fragment page, int id, long settle) throws InterruptedException {
        page.getView().findViewById(id).performClick();
        Screens.settle(settle);
    }

    /** Clicks the row of a list under root that shows this text (as a person taps a row); false when none. */
    public static boolean clickRow(android.view.View root, String text) {
        if (root instanceof android.support.v7.widget.RecyclerView) {
            android.view.ViewGroup list = (android.view.ViewGroup) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (Screens.texts(list.getChildAt(i)).contains(text)) {
                    return list.getChildAt(i).performClick();
                }
            }
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                if (clickRow(((android.view.ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A call of the music API made as the logged-in account on another device would (state set by the test). */
    public static JsonObject post(String method, Map<String, String> params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        Request req = new Request.Builder().url("http://127.0.0.1:" + ServerStandIn.PORT + "/api/" + method)
                .post(form.build()).build();
        String body = new OkHttpClient().newCall(req).execute().body().string();
        return new JsonParser().parse(body).getAsJsonObject();
    }
}
