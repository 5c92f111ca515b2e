/*
 * Gson envelope for a song response: BaseResponse supplies the error code and message, and the
 * "data" key maps to one Song.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class SongJson extends BaseResponse {

    @SerializedName("data")
    private Song data;

    public Song getData() {
        return data;
    }

    public void setData(Song data) {
        this.data = data;
    }
}
