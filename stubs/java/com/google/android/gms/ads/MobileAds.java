// Stand-in for Google Mobile Ads (Play services ads): there is no ad network here, so nothing is set up.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        // No ad network to connect to.
    }
}
