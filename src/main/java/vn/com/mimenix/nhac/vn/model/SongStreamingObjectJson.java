/*
 * Same envelope shape as the song response, but here the "data" key maps to a SongStreamingObject
 * holding an id and a streaming URL.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class SongStreamingObjectJson extends BaseResponse {
    @SerializedName("data")
    private SongStreamingObject data;

    public SongStreamingObject getData() {
        return data;
    }

    public void setData(SongStreamingObject data) {
        this.data = data;
    }
}
