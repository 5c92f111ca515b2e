/*
 * Posts form credentials to a token endpoint through Volley and passes the string response or
 * error to listeners set beforehand. One request queue is shared by all instances.
 */
package vn.com.mimenix.clipvn.account;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

public class TokenRequest {
    private Context context;
    private Response.Listener successListener;
    private Response.ErrorListener errorListener;
    private static RequestQueue sQueue;

    /**
     * Lazily creates the shared queue from the application context, so the queue does not keep an
     * activity alive. The method is synchronized, so concurrent first calls create only one queue.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (sQueue == null) {
            sQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sQueue;
    }

    public TokenRequest(Context context) {
        this.context = context;
    }

    public TokenRequest setSuccessListener(Response.Listener listener) {
        successListener = listener;
        return this;
    }

    public TokenRequest setErrorListener(Response.ErrorListener listener) {
        errorListener = listener;
        return this;
    }

    public void send() {
        RequestQueue queue = getQueue(context);
        // The listeners are captured when send runs, so set them first. By default, Volley
        // delivers both callbacks on the main thread.
        queue.add(new StringRequest(StringRequest.Method.POST, "https://token-service.example/api/token", successListener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("username", "demo_user");
                params.put("password", "PASSWORD_PLACEHOLDER");
                return params;
            }
        });
    }
}
