/*
 * Login callback whose result is a String rather than a numeric code, passed with the account and
 * LoginType.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface OnVegaIdLoginListener {
	public void onLogin(String result, VegaIDAccountObject account, VegaIdSdkHelper.LoginType loginType);
}
