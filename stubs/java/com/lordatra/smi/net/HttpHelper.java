// stand-in for the embedded SDK's missing core: the SDK's HTTP client. Its own server is not called: each post goes to the host the SDK
// stored (SmiIntentService.getStoredHost, set from the setting lordatra_host: the server stand-in on this machine).
package com.lordatra.smi.net;

import android.content.Context;

import com.lordatra.smi.SmiIntentService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpHelper {
    private static int lastResponseCode = -1;

    private HttpHelper() {
    }

    /** Posts the body to the stored host; gives the answer's body, whatever its status. */
    public static String post(Context context, String url, String body, boolean gzip, boolean backupServer)
            throws IOException {
        lastResponseCode = -1;
        HttpURLConnection c = (HttpURLConnection) new URL(SmiIntentService.getStoredHost(context)).openConnection();
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            lastResponseCode = c.getResponseCode();
            InputStream in = lastResponseCode < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while (in != null && (n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return buf.toString("UTF-8");
        } finally {
            c.disconnect();
        }
    }

    public static int getLastResponseCode() {
        return lastResponseCode;
    }
}
