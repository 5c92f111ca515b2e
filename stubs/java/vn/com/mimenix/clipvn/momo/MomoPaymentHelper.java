// Stand-in for the MoMo app-in-app payment SDK's request to the MoMo app: there is no MoMo app here, so no payment starts.
package vn.com.mimenix.clipvn.momo;

import android.app.Activity;
import android.util.Log;

public class MomoPaymentHelper {
    private static final String TAG = "MomoPaymentHelper";

    /**
     * Would open the MoMo app for the amount (result with request code 1). No MoMo app exists
     * here, so nothing opens and nothing is paid.
     */
    public static void requestPayment(Activity activity, String merchantCode, int amount,
                                      MomoEnvironment environment, String description, String userName) {
        Log.w(TAG, "MoMo app not available; no payment of " + amount + " for " + merchantCode);
    }
}
