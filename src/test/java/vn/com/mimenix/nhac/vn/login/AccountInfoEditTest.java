package vn.com.mimenix.nhac.vn.login;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.soundcloud.android.crop.Crop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.google.GoogleSignInHelper;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.account.LibraryScreens;
import vn.com.mimenix.nhac.vn.account.payment.AccountInfoFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account info's other changes, each stored by the stand-in: avatar, identity card, phone and e-mail, social links,
 * the device account's upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp") // a tall screen: the rows are on it
public class AccountInfoEditTest {
    private ServerStandIn s;
    private JsonObject account;
    private String name;

    @Before
    public void setUp() throws Exception {
        s = ServerStandIn.start();
        LibraryScreens.dropLocalReceivers(); // earlier tests' main screens still hear "account change"
        name = LoginTest.unique("user");
    }

    /** Logged in at start with the account's stored token (as the SDK keeps it), the account SDK's account screen
     * open as the account tab opens it. */
    private VegaIDActivityHome accountInfo(JsonObject a) throws Exception {
        account = a;
        VegaIDAccountObject stored = new VegaIDAccountObject();
        stored.mAccess_Token = s.accounts.issueToken(a);
        AppPrefs.saveAccessToken(RuntimeEnvironment.getApplication(), stored);
        MainActivity main = LoginTest.start();
        main.showFragment(new AccountInfoFragment(), null);
        Screens.settle(300);
        main.findViewById(vn.com.mimenix.nhac.vn.R.id.layout_account_info).performClick();
        Intent next = Screens.nextActivity(main);
        assertNotNull(s.log.toString(), next);
        VegaIDActivityHome home = Robolectric.buildActivity(VegaIDActivityHome.class, next).setup().get();
        Screens.settle(800);
        return home;
    }

    /** The screen on top in the account SDK's container. */
    private static View page(VegaIDActivityHome home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private static void type(VegaIDActivityHome home, int id, String text) {
        ((EditText) page(home).findViewById(id)).setText(text);
    }

    private static void click(VegaIDActivityHome home, int id, long settle) throws InterruptedException {
        page(home).findViewById(id).performClick();
        Screens.settle(settle);
    }

    private String state() {
        return s.log + " " + ShadowToast.getTextOfLatestToast();
    }

    private static void writePng(File f, int width, int height) throws Exception {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Test
    public void changeAvatarCropsThePickedPictureAndUploadsIt() throws Exception {
        VegaIDActivityHome home = accountInfo(s.accounts.create(name, "secret1", null));
        click(home, R.id.user_controller_avatar, 300);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnGallery).performClick();
        // the gallery answers with the picture the user picked
        File picked = new File(home.getCacheDir(), "picked.png");
        writePng(picked, 400, 300);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the crop screen writes the square it cut where it was told, and answers with it
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(out.getPath()), 300, 300);
        s.log.clear();
        shadowOf(home).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        Screens.settle(1000);
        assertEquals(state(), 1, Collections.frequency(s.log, "vegaid/changeavatar"));
        byte[] png = Base64.getDecoder().decode(account.get("avatar_png").getAsString());
        assertEquals(200, ImageIO.read(new ByteArrayInputStream(png)).getWidth());
        assertEquals(account.get("avatar").getAsString(), SdkSession.getInstance().account.mAvatar);
    }

    @Test
    public void identityCardIsStored() throws Exception {
        VegaIDActivityHome home = accountInfo(s.accounts.create(name, "secret1", null));
        click(home, R.id.user_controller_update_more, 300);
        click(home, R.id.update_cmt, 300);
        type(home, R.id.et_card_code, "012345678901");
        click(home, R.id.et_card_date, 100);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2015, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle(100);
        type(home, R.id.et_card_location, "Ha Noi");
        click(home, R.id.btn_update_card, 1000);
        assertEquals(state(), "012345678901", account.get("identity_card").getAsString());
        assertEquals("20/05/2015", account.get("identity_card_date").getAsString());
        assertEquals("Ha Noi", account.get("identity_card_loc").getAsString());
        assertEquals("012345678901", SdkSession.getInstance().account.mIdentity_Card);
    }

    /** Confirms a phone or e-mail change with the codes typed in. */
    private static void confirm(VegaIDActivityHome home, String newOtp, String oldOtp) throws InterruptedException {
        type(home, R.id.et_otp, newOtp);
        type(home, R.id.et_otp_old, oldOtp);
        click(home, R.id.btn_confirm_complete, 800);
    }

    @Test
    public void emailAndPhoneChangesAreConfirmedWithTheCodesSent() throws Exception {
        String oldPhone = "09" + (10000000 + System.nanoTime() % 89999999L);
        String newPhone = "08" + (10000000 + System.nanoTime() % 89999999L);
        VegaIDActivityHome home = accountInfo(s.accounts.create(name, "secret1", oldPhone));
        // an e-mail for an account without one: only the code sent to it
        String email = name + "@mail.example";
        click(home, R.id.relative_mail, 300);
        type(home, R.id.et_phone_number, email);
        click(home, R.id.btn_update_phone_continue, 800);
        assertNotNull(state(), s.accounts.otps.get(email));
        confirm(home, s.accounts.otps.get(email), "");
        assertEquals(state(), email, account.get("email").getAsString());
        // a new phone number: the codes sent to the new and to the current number; a wrong one is refused
        click(home, R.id.relative_phone, 300);
        type(home, R.id.et_phone_number, newPhone);
        click(home, R.id.btn_update_phone_continue, 800);
        String newOtp = s.accounts.otps.get(newPhone), oldOtp = s.accounts.otps.get(oldPhone);
        assertNotNull(state(), newOtp);
        confirm(home, newOtp, "000000");
        assertEquals(state(), oldPhone, account.get("phone_number").getAsString());
        confirm(home, newOtp, oldOtp);
        assertEquals(state(), newPhone, account.get("phone_number").getAsString());
        assertEquals(newPhone, SdkSession.getInstance().account.mMobile);
    }

    /** The Facebook login screen (started by the hidden login button) answers with the test's Facebook user. */
    private static void facebookAnswers(VegaIDActivityHome home, String user) throws InterruptedException {
        shadowOf(home).callOnActivityResult(com.facebook.login.LoginManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("access_token", user));
        Screens.settle(1000);
    }

    @Test
    public void socialAccountsAreLinkedAndUnlinked() throws Exception {
        VegaIDActivityHome home = accountInfo(s.accounts.create(name, "secret1", null));
        String facebook = LoginTest.unique("facebook-user-"), google = LoginTest.unique("google-user-");
        click(home, R.id.relative_facebook, 100);
        facebookAnswers(home, facebook);
        assertEquals(state(), 1, Collections.frequency(s.log, "vegaid/VerifyConnectSocial"));
        click(home, R.id.relative_google, 100);
        Intent signIn = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInHelper.EXTRA_ID_TOKEN, google));
        Screens.settle(1000);
        JsonObject links = account.getAsJsonObject("links");
        assertEquals(state(), facebook, links.get("4").getAsString());
        assertEquals(google, links.get("8").getAsString());
        // unlinking Facebook asks first, then takes a fresh Facebook sign-in of the linked user
        click(home, R.id.relative_facebook, 100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle(100);
        facebookAnswers(home, facebook);
        assertFalse(state(), links.has("4"));
        assertTrue(links.has("8"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void aDeviceAccountGetsAUserNameAndPassword() throws Exception {
        // the account quick register made for this device
        VegaIDActivityHome home = accountInfo(s.accounts.create(LoginTest.unique("dev") + "_device", null, null));
        click(home, R.id.user_detail_convert, 300);
        type(home, R.id.et_username, name);
        type(home, R.id.et_password, "secret77");
        type(home, R.id.et_re_password, "secret77");
        click(home, R.id.btn_convert, 1000);
        assertSame(state(), account, s.accounts.byLogin(name));
        assertEquals(AppUtils.md5Hex("secret77"), account.get("password_md5").getAsString());
        assertEquals(name, SdkSession.getInstance().account.mName);
    }
}
