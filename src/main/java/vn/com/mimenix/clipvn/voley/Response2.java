package vn.com.mimenix.clipvn.voley;

import com.android.volley.VolleyError;

// Response callbacks of the forked Volley.
public class Response2 {
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
