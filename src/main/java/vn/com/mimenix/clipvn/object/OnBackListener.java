package vn.com.mimenix.clipvn.object;

public interface OnBackListener {
    void onBack();
}
