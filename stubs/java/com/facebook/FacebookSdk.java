// Stand-in for the Facebook SDK's entry point: nothing connects anywhere, so there is nothing to set up.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
