package vn.com.mimenix.clipvn.voley;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

// Request log of the forked Volley (Volley's own MarkerLog is package-private).
public class VolleyLog {
    public static final String TAG = "Volley";

    public static class MarkerLog {
        public static final boolean ENABLED = Log.isLoggable(TAG, Log.VERBOSE);

        private final List<String> markers = new ArrayList<>();

        public synchronized void add(String name, long threadId) {
            markers.add(name + " [" + threadId + "]");
        }
    }
}
