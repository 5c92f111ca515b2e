package vn.com.mimenix.clipvn.object;

public interface VegaIDGetBalanceListener {
    void onResult(int errorCode, String errorMessage, int totalPay);
}
