package vn.com.mimenix.projectbase;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

/**
 * Application base: holds the process-wide base URL that RetrofitClient builds against.
 */
public class ApplicationBase extends Application {
    /**
     * Base URL of the music API that RetrofitClient builds against; R.string.base_url when the app
     * starts.
     */
    public static String BASE_URL = "";
    /**
     * Host of the account SDK's requests (ApiLoader.loadObject): each request class sets its
     * account or billing host before it loads; the music app sets it back after SDK callbacks.
     */
    public static String baseUrl = "";
    /**
     * Host of the last list loaded with its own (LoadMoreAdapter.setCacheName).
     */
    public static String cacheName = "";
    /**
     * Memory class of the device in MB, used to subsample large bitmaps.
     */
    public static int memoryClass = 16;

    @Override
    public void onCreate() {
        super.onCreate();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            memoryClass = am.getMemoryClass();
        }
        if (BASE_URL == null || BASE_URL.length() == 0) {
            BASE_URL = getString(R.string.base_url);
            baseUrl = BASE_URL;
        }
    }
}
