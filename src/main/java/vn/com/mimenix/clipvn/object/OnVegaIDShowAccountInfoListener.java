/*
 * Callback for account info changes that gives a message, the account and the AccountAction.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface OnVegaIDShowAccountInfoListener {
	public void onChanged(String message, VegaIDAccountObject account, VegaIdSdkHelper.AccountAction action);
}
