/*
 * Payment callback that gives a result code, error text, the PaymentMethod and amountUsing.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface OnVegaIdPaymentListener {
	public void onPayment(int result, String error, VegaIdSdkHelper.PaymentMethod paymentMethod, int amountUsing);
}
