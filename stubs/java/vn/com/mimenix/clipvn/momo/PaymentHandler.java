// Stand-in for the MoMo app-in-app payment SDK's pending-payment handler.
package vn.com.mimenix.clipvn.momo;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs pending payment callbacks on the main looper; cancel drops those not yet run.
 */
public class PaymentHandler extends Handler {

    public PaymentHandler() {
        super(Looper.getMainLooper());
    }

    public void cancel() {
        removeCallbacksAndMessages(null);
    }
}
