package vn.com.mimenix.clipvn.object;

public interface OnClickPayClipCodeListener {
    void onClick();
}
