/*
 * One callback reporting status and message together with the account, login type, payment method
 * and vxu amount.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface onPaymentWithLoginListener {
    void onResult(int status,String message, VegaIDAccountObject userData,VegaIdSdkHelper.LoginType loginType, VegaIdSdkHelper.PaymentMethod paymentType,int vxu);
}
