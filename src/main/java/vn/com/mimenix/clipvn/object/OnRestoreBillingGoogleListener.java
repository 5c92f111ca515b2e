package vn.com.mimenix.clipvn.object;

public interface OnRestoreBillingGoogleListener {
    void onResult(int errorCode, String message, int packageIndex);
}
