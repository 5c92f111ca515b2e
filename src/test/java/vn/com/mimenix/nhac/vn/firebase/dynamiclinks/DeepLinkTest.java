package vn.com.mimenix.nhac.vn.firebase.dynamiclinks;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.artist.ArtistDetailFragment;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.splash.SplashActivity;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.welcome.WelcomeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Deep links: a dynamic link opens its content at start; the share popup copies a short link. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h1200dp")
public class DeepLinkTest {

    @Test
    public void aDynamicLinkResolvesToTheSplashAndOpensItsContentThroughWelcome() throws Exception {
        ServerStandIn.start();
        Screens.newProcess();
        vn.com.mimenix.nhac.vn.account.LibraryScreens.dropLocalReceivers();
        PreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "show_welcome_screen", true);
        String link = "https://nhac.example/share?type=ARTIST&id=2";
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/?link=" + Uri.encode(link)))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // the package manager finds the splash for the link, as for a tap on it in a browser
        assertEquals(SplashActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
        Intent toWelcome = Screens.nextActivity(splash);
        assertEquals(WelcomeActivity.class.getName(), toWelcome.getComponent().getClassName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, toWelcome).setup().get();
        welcome.findViewById(R.id.tv_cancel).performClick();
        Intent toMain = Screens.nextActivity(welcome);
        assertEquals(link, toMain.getStringExtra("content data"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        Screens.settle(1500);
        assertTrue(String.valueOf(main.getListFragment()), main.getListFragment() instanceof ArtistDetailFragment);
    }

    @Test
    public void theSharePopupCopiesAShortLink() throws Exception {
        MainActivity main = vn.com.mimenix.nhac.vn.account.LibraryScreens.startMain();
        Song song = new Song();
        song.id = 1;
        song.title = "Mùa Thu Xa";
        song.shareMessage = "https://nhac.example/share?type=SONG&id=1";
        main.showSharePopup(song);
        Screens.settle(300);
        assertTrue(vn.com.mimenix.nhac.vn.account.LibraryScreens.clickRow(main.getWindow().getDecorView(), main.getString(R.string.copy_link)));
        Screens.settle(300);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertNotNull(clipboard.getPrimaryClip());
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("https://links.example/") && !copied.contains("nhac.example"));
    }
}
