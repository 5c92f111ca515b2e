package vn.com.mimenix.clipvn.object;

public interface OnCloseScreenListener {
    void onClose();
}
