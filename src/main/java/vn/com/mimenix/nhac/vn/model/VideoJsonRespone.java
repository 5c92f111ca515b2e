/*
 * Response envelope from BaseResponse whose "data" JSON member Gson parses into a single Video.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class VideoJsonRespone extends BaseResponse {
    @SerializedName("data")
    private Video data;

    public Video getData() {
        return data;
    }

    public void setData(Video data) {
        this.data = data;
    }
}
