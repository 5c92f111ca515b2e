package vn.com.mimenix.clipvn.object;

public interface HandleOnClickHeader {
    void OnClickItemHeader(boolean expanded);
}
