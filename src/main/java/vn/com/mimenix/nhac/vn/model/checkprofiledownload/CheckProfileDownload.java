package vn.com.mimenix.nhac.vn.model.checkprofiledownload;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Answer of "song/download": "data" is the URL of the file in the chosen quality.
 */
public class CheckProfileDownload extends BaseResponse {

    @SerializedName("data")
    private String data;

    public String getData() {
        return data;
    }
}
