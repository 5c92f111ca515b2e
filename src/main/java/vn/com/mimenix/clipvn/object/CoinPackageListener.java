package vn.com.mimenix.clipvn.object;

public interface CoinPackageListener {
    void onCoinPackageListener(String productId);
}
