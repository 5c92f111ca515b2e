package vn.com.mimenix.projectbase.loadmore;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.LinkedHashMap;

import standin.ServerStandIn;
import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.RequestTag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The base layer's request path: ApiLoader -> ApiExecutor -> Retrofit, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBaseVegaID.class)
public class ApiLoaderTest {

    static class Result extends ObjectLoadListener {
        volatile ApiResponse response;
        volatile Boolean success;

        @Override
        public void onObjectResult(boolean isSuccess, ListItem object, ApiResponse response) {
            this.success = isSuccess;
            this.response = response;
        }

        volatile String error;

        @Override
        public void onError(String message) {
            this.error = message;
        }
    }

    static Result load(String method, String id) throws InterruptedException {
        ServerStandIn.start();
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("id", id);
        Result result = new Result();
        new ApiLoader(method, new ResponseTypeResolver(), RuntimeEnvironment.getApplication(), new RequestTag() {
        }).setParams(params).loadObject(result);
        for (int i = 0; i < 100 && result.success == null && result.error == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return result;
    }

    @Test
    public void loadsAnObjectFromAMethodWithASlash() throws Exception {
        Result r = load("song/view", "101");
        assertTrue(r.success);
        assertEquals(0, r.response.errorCode);
        assertTrue(r.response.data, r.response.data.contains("Mùa Thu Xa"));
        assertTrue(ServerStandIn.start().log.contains("api/song/view"));
    }

    @Test
    public void reportsTheServersErrorCodeAndMessage() throws Exception {
        Result r = load("song/view", "999");
        assertFalse(r.success);
        assertEquals(1, r.response.errorCode);
        assertEquals("Không tìm thấy", r.response.message);
    }

    @Test
    public void reportsAnErrorStatusAsAnError() throws Exception {
        Result r = load("no/such", "1");
        assertNotNull(r.error);
    }
}
