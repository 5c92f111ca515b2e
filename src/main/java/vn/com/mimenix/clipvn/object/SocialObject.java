package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

// A social account linked to the user (getinfoconnectsocial); connecttype "4" is Facebook.
public class SocialObject {
    @SerializedName("socialid")
    public String mSocialID = "";
    @SerializedName("socialname")
    public String mSocialName = "";
    @SerializedName("socialemail")
    public String mSocialEmail = "";
    @SerializedName("connecttype")
    public String mConnectType = "";
}
