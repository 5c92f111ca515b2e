/*
 * Callback for an automatic login, reporting a result code, a message, the account and the
 * LoginType used.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface OnVegaIDAutoLoginListener {
	public void onResult(int result, String message, VegaIDAccountObject account, VegaIdSdkHelper.LoginType loginType);
}
