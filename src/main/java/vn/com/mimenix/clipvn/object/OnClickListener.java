package vn.com.mimenix.clipvn.object;

public interface OnClickListener {
    void onClick(int amount);
}
