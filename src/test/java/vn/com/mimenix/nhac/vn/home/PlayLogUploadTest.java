package vn.com.mimenix.nhac.vn.home;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import standin.PushApi;
import standin.ServerStandIn;
import vn.com.mimenix.nhac.vn.Screens;
import vn.com.mimenix.nhac.vn.database.DataLogRealm;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The play logs kept while offline are uploaded after the main screen starts, and dropped once stored. */
@RunWith(RobolectricTestRunner.class)
public class PlayLogUploadTest {

    @Test
    public void aPendingPlayLogIsUploadedAtStart() throws Exception {
        ServerStandIn.start();
        final int ctime = (int) (System.currentTimeMillis() / 1000) - 500;
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(RuntimeEnvironment.getApplication()));
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DataLogRealm log = realm.createObject(DataLogRealm.class);
                log.setCtime(ctime);
                log.setVid(3);
            }
        });

        vn.com.mimenix.nhac.vn.account.LibraryScreens.startMain();
        JsonObject uploaded = null;
        for (int i = 0; i < 40 && uploaded == null; i++) {
            Screens.settle(100);
            synchronized (PushApi.uploadedLogs) {
                for (JsonObject o : PushApi.uploadedLogs) {
                    if (o.get("ctime").getAsInt() == ctime) {
                        uploaded = o;
                    }
                }
            }
        }
        assertNotNull(uploaded);
        assertEquals(3, uploaded.get("vid").getAsInt());
        assertEquals("offline", uploaded.get("lst").getAsString());
        Screens.settle(300);
        assertNull(Realm.getDefaultInstance().where(DataLogRealm.class).equalTo("ctime", ctime).findFirst());
    }
}
