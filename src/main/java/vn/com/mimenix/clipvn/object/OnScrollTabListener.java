package vn.com.mimenix.clipvn.object;

public interface OnScrollTabListener {
    void onScroll(boolean show);
}
