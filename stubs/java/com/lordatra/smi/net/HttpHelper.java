// stand-in for the embedded SDK's missing core: the SDK's HTTP client. Its server cannot be reached from here: nothing is sent, each post fails
// with an IOException and the last response code is -1.
package com.lordatra.smi.net;

import android.content.Context;

import java.io.IOException;

public final class HttpHelper {
    private static int lastResponseCode = -1;

    private HttpHelper() {
    }

    public static String post(Context context, String url, String body, boolean gzip, boolean backupServer)
            throws IOException {
        lastResponseCode = -1;
        throw new IOException("SDK server not reachable: " + url);
    }

    public static int getLastResponseCode() {
        return lastResponseCode;
    }
}
