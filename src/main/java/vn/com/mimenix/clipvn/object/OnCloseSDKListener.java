package vn.com.mimenix.clipvn.object;

public interface OnCloseSDKListener {
    void onClose();
}
