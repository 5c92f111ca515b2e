package vn.com.mimenix.clipvn.object;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;

public interface VegaIDLoginWithAutoLoginListener {
    /**
     * @param error: error message
     * @param userData: account info
     * @param loginType: See {@link vn.com.mimenix.clipvn.home.VegaIdSdkHelper.LoginType}
     */
    void onResult(String error, VegaIDAccountObject userData, VegaIdSdkHelper.LoginType loginType);
}
