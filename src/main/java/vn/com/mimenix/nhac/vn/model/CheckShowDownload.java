package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Answer of "auth/checkVersion": "data" is 0 when download buttons are shown, another value hides them.
 */
public class CheckShowDownload extends BaseResponse {

    @SerializedName("data")
    private int data;

    public int getData() {
        return data;
    }
}
