/*
 * Carries a server reply whose "data" object is parsed into a single AlbumCheck, next to the
 * standard fields inherited from BaseResponse.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class AlbumCheckJson extends BaseResponse {
    @SerializedName("data")
    private AlbumCheck data;

    public AlbumCheck getData() {
        return data;
    }

    public void setData(AlbumCheck data) {
        this.data = data;
    }
}
