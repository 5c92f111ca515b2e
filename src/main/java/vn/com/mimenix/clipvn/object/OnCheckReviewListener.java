package vn.com.mimenix.clipvn.object;

public interface OnCheckReviewListener {
    void onResultReview(int resId, String msg, int check);
}
