package vn.com.mimenix.clipvn.object;

public interface HandleOnClick {
    void onClickCallback(RechargeTypeObject rechargeType);
}
