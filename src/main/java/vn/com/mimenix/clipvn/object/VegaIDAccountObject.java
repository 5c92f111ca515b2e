package vn.com.mimenix.clipvn.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.projectbase.model.ListItem;

/**
 * The logged-in account, filled by Gson (same keys as AccountPassObject). Strings start empty, so
 * callers may call isEmpty() without a null check.
 */
public class VegaIDAccountObject extends ListItem implements Serializable {
    @SerializedName("accountid")
    public String mId = "";
    @SerializedName("name")
    public String mName = "";
    @SerializedName("access_token")
    public String mAccess_Token = "";
    @SerializedName("refresh_token")
    public String mRefresh_Token = "";
    @SerializedName("fullname")
    public String mFullName = "";
    @SerializedName("email")
    public String mEmail = "";
    @SerializedName("mobile")
    public String mMobile = "";
    @SerializedName("sex")
    public int mSex = 0;
    @SerializedName("verifymobilestatus")
    public int mVerify_Mobile_Status = 0;
    @SerializedName("verifyemailstatus")
    public int mVerify_Email_Status = 0;
    @SerializedName("lastchange")
    public String mLast_Change = "";
    @SerializedName("createdate")
    public String mCreate_Date = "";
    @SerializedName("totalpay")
    public int mTotal_Pay = 0;
    @SerializedName("totalcoin")
    public int mTotal_Coin = 0;
    @SerializedName("avatar")
    public String mAvatar = "";
    @SerializedName("identity_card")
    public String mIdentity_Card = "";
    @SerializedName("identity_card_date")
    public String mIdentity_card_date = "";
    @SerializedName("identity_card_loc")
    public String mIdentity_card_loc = "";
    @SerializedName("isverify")
    public int mIs_Verify = 0;
    @SerializedName("bird_day")
    public String mBirdthday = "";
    @SerializedName("address")
    public String mAddress = "";
    @SerializedName("linkaccount")
    public String mLinkAccount = "";
    @SerializedName("originalId")
    public int mOriginalId = 0;
    @SerializedName("nickname")
    public String mNickName = "";
}
