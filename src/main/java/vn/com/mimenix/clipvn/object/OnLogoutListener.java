package vn.com.mimenix.clipvn.object;

public interface OnLogoutListener {
    void onResult(String message);
}
