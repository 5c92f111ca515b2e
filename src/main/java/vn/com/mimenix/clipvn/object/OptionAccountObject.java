/*
 * List item for the account screen, built either as a profile row or as a titled row. A profile
 * row holds a full name, nickname, coin and an icon given either as a String or as a Bitmap; a
 * titled row holds only a title. Each kind carries a HandleOnClickHeader. viewType R.string.header
 * gives EmptyOptionAccountViewHolder with native_account_detail_header, and any other value gives
 * OptionAccountViewHolder with native_account_content.
 */
package vn.com.mimenix.clipvn.object;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.OptionAccountViewHolder;
import vn.com.mimenix.clipvn.payment2.EmptyOptionAccountViewHolder;
import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;

public class OptionAccountObject extends VegaObjectBase {
    public Bitmap mAvatarBitmap;
    public String mFullName;
    public String mNickName;
    public String mCoin;

    public String mTitle;
    public String mIcon;
    public HandleOnClickHeader mOnClick;
    /**
     * Leaves every field, including the click handler, null.
     */
    public OptionAccountObject() {

    }

    /**
     * The String icon goes into mIcon while mAvatarBitmap stays null; mTitle is also left null.
     */
    public OptionAccountObject(String FullName, String Nick_Name, String Icon, String Coin, HandleOnClickHeader OnClick) {
        this.mFullName = FullName;
        this.mNickName = Nick_Name;
        this.mCoin = Coin;
        this.mIcon = Icon;
        this.mOnClick = OnClick;
    }

    /**
     * The Bitmap goes into mAvatarBitmap while mIcon stays null, the reverse of the String form.
     */
    public OptionAccountObject(String FullName, String Nick_Name, Bitmap Icon, String Coin, HandleOnClickHeader OnClick) {
        this.mFullName = FullName;
        this.mNickName = Nick_Name;
        this.mCoin = Coin;
        this.mAvatarBitmap = Icon;
        this.mOnClick = OnClick;
    }
    /**
     * Title row: name, nickname, coin and both icon fields stay null.
     */
    public OptionAccountObject(String Title, HandleOnClickHeader OnClick) {
        this.mTitle = Title;
        this.mOnClick = OnClick;
    }

    @Override
    public BaseRechargeHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        switch (viewType) {
            case R.string.header:
                return new EmptyOptionAccountViewHolder(parent);
            default:
                return new OptionAccountViewHolder(parent);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case R.string.header:
                return R.layout.native_account_detail_header;
            default:
                return R.layout.native_account_content;
        }
    }
}
