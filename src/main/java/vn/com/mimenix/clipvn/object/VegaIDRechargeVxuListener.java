/*
 * Single callback reporting a recharge result: status, message, payment method and vxu amount.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface VegaIDRechargeVxuListener {
    void onResult(int status, String message, VegaIdSdkHelper.PaymentMethod paymentType, int vxu);
}
