package vn.com.mimenix.clipvn.object;

public interface OnChangeOrientationScreenListener {
    void onChanged(boolean landscape);
}
