package vn.com.mimenix.clipvn.object;

public interface OnVegaIDGetAccountInfoListener {
    void onReceived(int errorCode, String message, VegaIDAccountObject account);
}
