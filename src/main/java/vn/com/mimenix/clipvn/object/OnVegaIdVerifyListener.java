/*
 * Verification callback that gives error text, the account and the ContactType involved.
 */
package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface OnVegaIdVerifyListener {
	public void onResult(String error, VegaIDAccountObject account, VegaIdSdkHelper.ContactType contactType);
}
