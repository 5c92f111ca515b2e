package vn.com.mimenix.nhac.vn.video;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.net.URL;

import standin.ServerStandIn;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Videos: error answers of video/listen. */
@RunWith(RobolectricTestRunner.class)
public class VideoErrorTest {

    /**
     * The VIP profile "720p" of video 201 for an account the app still holds as VIP while the server's record has
     * no package: video/listen answers 1051, nothing else plays and the app asks to register a package.
     */
    @Test
    public void aVipProfileWithoutAPackageOnTheServerAsksToRegister() throws Exception {
        MainActivity main = Screens.startMain();
        ServerStandIn s = ServerStandIn.start();
        JsonObject a = s.accounts.create("lapsed" + System.nanoTime(), "secret1", "0900000002");
        new URL("http://127.0.0.1:18089/api/vega/authenticate?token=" + s.accounts.issueToken(a)).openStream().close();
        Account account = new Account();
        account.id = a.get("id").getAsInt();
        account.package_id = "1";
        NhacApplication.setAccount(account);
        View root = main.getWindow().getDecorView();
        VideoDetailFragment f = VideoTest.openVideo(main);
        f.getView().findViewById(R.id.bt_show_video_profile).performClick();
        Screens.settle(500);
        VideoTest.clickRow(root, "720p");
        Screens.settle(1000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(Screens.texts(dialog).toString(), Screens.texts(dialog).contains(main.getString(R.string.msg_need_register)));
        // nothing else is played
        VegaVideoView vv = f.getView().findViewById(R.id.video_view);
        assertEquals("http://127.0.0.1:18089/media/video/201_1.mp4", shadowOf(vv.getVideoView()).getVideoPath());
    }
}
