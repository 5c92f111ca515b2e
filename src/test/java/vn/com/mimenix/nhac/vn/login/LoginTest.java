package vn.com.mimenix.nhac.vn.login;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.google.GoogleSignInHelper;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The account SDK's jobs from the music app: log in (name and password, Google, Facebook), register, forgot password,
 * log in again at start (stored and expired token), account info. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The main screen on a device that has its Android id (the SDK sends it with each request). */
    public static MainActivity start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c1d2b3f4a60");
        return Screens.startMain();
    }

    /** The account SDK's screen that the music app's login(...) starts. */
    static VegaIDActivityHome openLogin(MainActivity main) throws Exception {
        main.login(null);
        Intent next = Screens.nextActivity(main);
        assertNotNull("login screen not started", next);
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, next).setup().get();
        Screens.settle(300);
        return home;
    }

    static void typeLogin(VegaIDActivityHome home, String user, String password) {
        ((EditText) home.findViewById(R.id.et_username)).setText(user);
        ((EditText) home.findViewById(R.id.et_password)).setText(password);
        home.findViewById(R.id.btn_login).performClick();
    }

    static String unique(String prefix) {
        return prefix + Long.toString(System.nanoTime() % 100000000L, 36);
    }

    @Test
    public void logInWithNameAndPasswordSignsTheMusicAppIn() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = unique("user");
        s.accounts.create(name, "secret1", null);
        MainActivity main = start();
        VegaIDActivityHome home = openLogin(main);
        s.log.clear();
        typeLogin(home, name, "secret1");
        Screens.settle(1500);
        assertTrue(s.log.toString(), s.log.containsAll(Arrays.asList("vegaid/authorize/salt", "vegaid/authorize/login", "api/vega/authenticate")));
        assertTrue(home.isFinishing());
        assertEquals(name, NhacApplication.getAccount().loginName);
    }

    @Test
    public void googleSignInLogsInThroughTheSameSteps() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        MainActivity main = start();
        VegaIDActivityHome home = openLogin(main);
        s.log.clear();
        home.findViewById(R.id.tv_loginGooglePlus).performClick();
        Intent signIn = Shadows.shadowOf(home).getNextStartedActivityForResult().intent;
        Intent result = new Intent().putExtra(GoogleSignInHelper.EXTRA_ID_TOKEN, unique("google-user-"));
        Shadows.shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, result);
        Screens.settle(1500);
        assertTrue(s.log.toString(), s.log.containsAll(Arrays.asList("vegaid/authorizeOpenid", "api/vega/authenticate")));
        assertTrue(home.isFinishing());
        assertTrue(NhacApplication.getAccount().loginName, NhacApplication.getAccount().loginName.startsWith("gg_"));
    }

    @Test
    public void facebookSignInLogsInThroughTheSameSteps() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VegaIDActivityHome home = openLogin(start());
        s.log.clear();
        home.findViewById(R.id.btn_loginFacebook).performClick();
        // the Facebook login screen answers with a token for the test's user
        Intent result = new Intent().putExtra("access_token", unique("facebook-user-"));
        Shadows.shadowOf(home).callOnActivityResult(LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, result);
        Screens.settle(1500);
        assertTrue(s.log.toString(), s.log.containsAll(Arrays.asList("vegaid/authorizeOpenid", "api/vega/authenticate")));
        assertTrue(NhacApplication.getAccount().loginName, NhacApplication.getAccount().loginName.startsWith("fb_"));
    }

    @Test
    public void registerWithNameAndPasswordCreatesTheAccount() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VegaIDActivityHome home = openLogin(start());
        home.findViewById(R.id.btn_register).performClick();
        Screens.settle(500);
        View page = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        String name = unique("new");
        ((EditText) page.findViewById(R.id.et_register_username)).setText(name);
        ((EditText) page.findViewById(R.id.et_register_password)).setText("secret22");
        ((EditText) page.findViewById(R.id.et_register_repassword)).setText("secret22");
        page.findViewById(R.id.btn_register).performClick();
        Screens.settle(1500);
        assertNotNull(s.log + " " + ShadowToast.getTextOfLatestToast(), s.accounts.byLogin(name));
        assertEquals(name, NhacApplication.getAccount().loginName);
    }

    @Test
    public void forgotPasswordSetsTheNewPasswordWithTheCode() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = unique("user");
        String phone = "09" + (10000000 + System.nanoTime() % 89999999L);
        s.accounts.create(name, "secret1", phone);
        VegaIDActivityHome home = openLogin(start());
        home.findViewById(R.id.btn_forgot_password).performClick();
        Screens.settle(300);
        ((EditText) home.findViewById(R.id.et_username)).setText(name);
        home.findViewById(R.id.btn_forgot_continue).performClick();
        Screens.settle(1000);
        String otp = s.accounts.otps.get(phone);
        assertNotNull(s.log + " " + ShadowToast.getTextOfLatestToast(), otp);
        View page = home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ((EditText) page.findViewById(R.id.et_otp)).setText(otp);
        ((EditText) page.findViewById(R.id.et_pass)).setText("newpass9");
        ((EditText) page.findViewById(R.id.et_repass)).setText("newpass9");
        page.findViewById(R.id.btn_complete_get_pass).performClick();
        Screens.settle(1000);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("newpass9".getBytes("UTF-8"))));
        assertEquals(s.log + " " + ShadowToast.getTextOfLatestToast(), md5, s.accounts.byLogin(name).get("password_md5").getAsString());
    }

    @Test
    public void theStoredTokenLogsInAgainAtStartAndTheFeedLoads() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = unique("user");
        VegaIDAccountObject stored = new VegaIDAccountObject();
        stored.mAccess_Token = s.accounts.issueToken(s.accounts.create(name, "secret1", null));
        AppPrefs.saveAccessToken(RuntimeEnvironment.getApplication(), stored);
        s.log.clear();
        MainActivity main = start();
        assertTrue(s.log.toString(), s.log.containsAll(Arrays.asList("vegaid/getprofile", "api/vega/authenticate", "api/home/groupInfoFake")));
        assertEquals(name, NhacApplication.getAccount().loginName);
        // the music calls of the same start still reach the music host: the home feed shows its rows
        assertTrue(Screens.texts(main.getWindow().getDecorView()).contains("Hôm nay nghe gì?"));
    }

    @Test
    public void anExpiredTokenIsRefreshedAtStart() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = unique("user");
        JsonObject account = s.accounts.create(name, "secret1", null);
        VegaIDAccountObject stored = new VegaIDAccountObject();
        stored.mAccess_Token = s.accounts.issueToken(account);
        s.accounts.expire(stored.mAccess_Token);
        synchronized (s.accounts) {
            s.accounts.refreshTokens.put("refresh-" + name, account);
        }
        AppPrefs.saveAccessToken(RuntimeEnvironment.getApplication(), stored);
        AppPrefs.saveRefreshToken(RuntimeEnvironment.getApplication(), "refresh-" + name);
        s.log.clear();
        start();
        assertTrue(s.log.toString(), s.log.containsAll(Arrays.asList("vegaid/getprofile", "vegaid/authorize/refreshtoken", "api/vega/authenticate")));
        assertEquals(name, NhacApplication.getAccount().loginName);
        assertFalse(stored.mAccess_Token.equals(AppPrefs.getAccessToken(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void accountInfoShowsTheAccountAndItsBalance() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = unique("user");
        standin.BillingApi.setBalance(s.accounts.create(name, "secret1", null), 12000);
        MainActivity main = start();
        typeLogin(openLogin(main), name, "secret1");
        Screens.settle(1500);
        main.showFragment(new AccountInfoFragment(), null); // as the account tab does
        Screens.settle(500);
        main.findViewById(vn.com.mimenix.nhac.vn.R.id.layout_account_info).performClick();
        Intent next = Screens.nextActivity(main);
        assertNotNull(next);
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, next).setup().get();
        Screens.settle(1000);
        String texts = Screens.texts(home.getWindow().getDecorView()).toString();
        assertTrue(texts, texts.contains(name));
        assertTrue(texts, texts.contains("12000 Vxu"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        String name = unique("user");
        s.accounts.create(name, "secret1", null);
        VegaIDActivityHome home = openLogin(start());
        typeLogin(home, name, "wrong99");
        Screens.settle(1000);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Tên đăng nhập hoặc mật khẩu không đúng"));
        assertTrue(!home.isFinishing());
    }

    @Test
    public void anEmptyFieldSendsNoRequest() throws Exception {
        ServerStandIn s = ServerStandIn.start();
        VegaIDActivityHome home = openLogin(start());
        s.log.clear();
        typeLogin(home, "someone", "");
        Screens.settle(300);
        typeLogin(home, "", "secret1");
        Screens.settle(300);
        assertTrue(s.log.toString(), s.log.isEmpty());
    }
}
