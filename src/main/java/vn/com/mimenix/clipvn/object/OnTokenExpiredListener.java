package vn.com.mimenix.clipvn.object;

public interface OnTokenExpiredListener {
    void onToken(int errorCode, String errorMessage, TypeRefreshToken type);
}
