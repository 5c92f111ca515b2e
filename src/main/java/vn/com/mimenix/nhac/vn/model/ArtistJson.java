/*
 * Carries a server reply whose "data" object is parsed into one Artist, next to the inherited
 * BaseResponse fields. loadAndShowDetail reads it through getData.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class ArtistJson extends BaseResponse {
    @SerializedName("data")
    private Artist data;

    public Artist getData() {
        return data;
    }

    public void setData(Artist data) {
        this.data = data;
    }
}
