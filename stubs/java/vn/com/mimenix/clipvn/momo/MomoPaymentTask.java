// Stand-in for the MoMo app-in-app payment SDK's payment call: no MoMo server here, so every payment answers not paid.
package vn.com.mimenix.clipvn.momo;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the MoMo token (and the order values) and gives the listener the payment answer as
 * JSON with status, transid and message. Status 0 would mean paid; here it is always -1.
 */
public class MomoPaymentTask extends AsyncTask<String, Void, String> {
    private final MomoResultListener listener;

    public interface MomoResultListener {
        void onMomoResult(String result);
    }

    public MomoPaymentTask(Context context, MomoResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            JSONObject json = new JSONObject();
            json.put("status", -1);
            json.put("transid", "");
            json.put("message", "Thanh toán MoMo không khả dụng");
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (listener != null) {
            listener.onMomoResult(result);
        }
    }
}
