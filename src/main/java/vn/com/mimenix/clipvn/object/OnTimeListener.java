package vn.com.mimenix.clipvn.object;

// Receives the request time (yyyyMMddHHmmss) that a request is signed with.
public interface OnTimeListener {
    void onResult(String time);
}
