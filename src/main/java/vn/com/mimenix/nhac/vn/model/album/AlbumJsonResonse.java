/*
 * Response envelope from BaseResponse whose "data" JSON member Gson parses into a single Album;
 * the album/view request reads its reply through this class.
 */
package vn.com.mimenix.nhac.vn.model.album;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class AlbumJsonResonse extends BaseResponse {
    @SerializedName("data")
    private Album data;

    public Album getData() {
        return data;
    }

    public void setData(Album data) {
        this.data = data;
    }
}
