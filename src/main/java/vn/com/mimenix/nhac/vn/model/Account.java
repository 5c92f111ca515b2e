/*
 * Holds one user account as Gson parses it from JSON, and lets the same object appear as a row in
 * a recycler list. Profile fields and the package_* subscription fields are mapped from their JSON
 * keys by @SerializedName. The view type passed in picks both the view holder and the layout, so
 * the two switches below must stay paired.
 */
package vn.com.mimenix.nhac.vn.model;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.AccountHeaderViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.AccountInfoViewHolder;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Account extends RecyclerItem implements Serializable {
    @SerializedName("id")
    public int id;

    @Expose
    @SerializedName("login_name")
    public String loginName;

    @Expose
    @SerializedName("full_name")
    public String fullName;

    @Expose
    @SerializedName("avatar")
    public String avatar;

    @Expose
    @SerializedName("phone_number")
    public String phoneNumber;

    @Expose
    public String email;

    @Expose
    @SerializedName("birthday")
    public String dob;

    @Expose
    @SerializedName("gender")
    public int gender;

    @Expose
    @SerializedName("address")
    public String address;

    @SerializedName("package_name")
    public String package_name;
    @SerializedName("package_id")
    public String package_id;
    @SerializedName("package_code")
    public String package_code;
    @SerializedName("package_title")
    public String package_title;
    @SerializedName("package_expires")
    public String package_expires;
    @SerializedName("package_type")
    public int package_type;

    @SerializedName("is_verify")
    public int isVerify;

    @SerializedName("need_show_verify")
    public int needVerified;

    @Override
    public String getThumb() {
        return avatar;
    }

    public String getName() {
        // TextUtils.isEmpty treats both null and "" as empty, so fullName "" with loginName "abc"
        // yields "abc". If both are empty, the result is loginName as it is.
        return TextUtils.isEmpty(fullName) ? loginName : fullName;
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int type, ViewGroup parent) {
        BaseViewHolder<Account> viewHolder;
        // Only R.string.account_infor chooses the info holder, and every other type, including 0,
        // falls to the header holder.
        switch (type) {
            case R.string.account_infor:
                viewHolder = new AccountInfoViewHolder(parent);
                break;
            default:
                viewHolder = new AccountHeaderViewHolder(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public int getItemLayoutId(int type) {
        int layoutId;
        // Mirrors getViewItemViewHolder case for case: account_infor pairs with item_account_infor
        // and anything else with item_account_header. A new type must be added to both switches.
        switch (type) {
            case R.string.account_infor:
                layoutId = R.layout.item_account_infor;
                break;
            default:
                layoutId = R.layout.item_account_header;
                break;
        }
        return layoutId;
    }
}
