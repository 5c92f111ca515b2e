package vn.com.mimenix.clipvn.object;

// One payment way of the recharge list (icon, name, type, url).
public class RechargeTypeObject {
    public String mName;
    public String mIcon;
    public String mType;
    public String mUrl;
}
