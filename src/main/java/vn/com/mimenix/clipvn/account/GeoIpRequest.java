/*
 * Issues a GET to a fixed geolocation service through Volley with a bearer token header. The raw
 * string reply or error goes to the listeners set by the chainable setters. All instances share
 * one lazily created request queue.
 */
package vn.com.mimenix.clipvn.account;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class GeoIpRequest {
    private Response.Listener successListener;
    private Response.ErrorListener errorListener;
    private String authToken;
    private Context context;
    /**
     * Static, so one queue serves every instance; it is created on the first send by getQueue.
     */
    private static RequestQueue sharedQueue;

    public GeoIpRequest(Context context) {
        this.context = context;
    }

    public GeoIpRequest setAuthToken(String authToken) {
        this.authToken = authToken;
        return this;
    }

    public GeoIpRequest setSuccessListener(Response.Listener successListener) {
        this.successListener = successListener;
        return this;
    }

    public GeoIpRequest setErrorListener(Response.ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    public void send() {
        RequestQueue queue = getQueue(context);
        String url = "https://api-geoip.example/geoip/json/";
        StringRequest geoIpRequest = new StringRequest(Request.Method.GET, url, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + authToken);

                return headers;
            }
        };
        queue.add(geoIpRequest);
    }

    /**
     * Synchronized so that concurrent first calls create only one queue. Using the application
     * context keeps the queue from holding an activity.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }
}
