package vn.com.mimenix.clipvn.object;

public interface OnBackPressNavigationButtonClick {
    void onClick();
}
