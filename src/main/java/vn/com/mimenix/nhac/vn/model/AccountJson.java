package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Response envelope whose "data" key holds the logged-in Account.
 */
public class AccountJson extends BaseResponse {

    @SerializedName("data")
    private Account data;

    public Account getData() {
        return data;
    }
}
