/*
 * Describes one package offer row for a list, holding its SMS, price and status data and choosing
 * a view holder and layout for each row type. The view type is a string resource id that serves as
 * a type key. The header type gets its own holder and layout. Every other type shares
 * PackageViewHolder, and only the registered type swaps its layout.
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.viewHolder.PackageViewHolder;
import vn.com.mimenix.nhac.vn.viewHolder.VerifyViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Package extends RecyclerItem implements Serializable{

    public String id;

    public boolean registed;

    public String package_name;

    public String sms_content;

    public String sms_server;

    public String sms_content_cancel;

    public String sms_server_cancel;

    public String image_url;

    public String confirm_msg;

    public int status;

    public String network;

    public String code;

    public int price;

    public int package_type;


    @Override
    public vn.com.mimenix.projectbase.adapter.BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        // Registered and plain rows both end up here in PackageViewHolder, so that holder must
        // work with both layouts.
        switch (viewType) {
            case R.string.type_package_header:
                return new VerifyViewHolder(parent);

            default:
                return new PackageViewHolder(parent);
        }

    }

    @Override
    public int getItemLayoutId(int viewType) {
        // Must stay in step with the holder switch above, since each layout has to match the
        // holder built for the same type.
        switch (viewType){
            case R.string.type_package_header:
                return R.layout.layout_packge_header;
            case R.string.type_package_registed:
                return R.layout.package_registed;
            default:
                return R.layout.package_item;

        }



    }
}
