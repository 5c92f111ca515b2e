/*
 * Game login callback that gives a result code, a message, the account and the LoginType.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface OnVegaIDLoginGameListener {
	public void onLogin(int result, String message, VegaIDAccountObject account, VegaIdSdkHelper.LoginType loginType);
}
