/*
 * Response envelope from BaseResponse whose "data" JSON member Gson parses into a
 * VideoStreamingObject holding a stream url.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class VideoStreamingObjectJson extends BaseResponse {
    @SerializedName("data")
    private VideoStreamingObject data;

    public VideoStreamingObject getData() {
        return data;
    }

    public void setData(VideoStreamingObject data) {
        this.data = data;
    }
}
