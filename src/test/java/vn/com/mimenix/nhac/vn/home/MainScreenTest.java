package vn.com.mimenix.nhac.vn.home;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.com.mimenix.nhac.vn.Screens;

import static org.junit.Assert.assertTrue;

/** The main screen: the home tab filled from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void homeTabShowsTheFeedFromTheServer() throws Exception {
        MainActivity main = Screens.startMain();
        List<String> texts = Screens.texts(main.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Hôm nay nghe gì"));
        assertTrue(texts.toString(), texts.contains("Mùa Thu Xa"));
    }
}
