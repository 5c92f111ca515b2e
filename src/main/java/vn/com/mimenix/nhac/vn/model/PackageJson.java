/*
 * Gson response wrapper that maps the JSON "data" object to one Package, with the shared response
 * fields inherited from BaseResponse.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class PackageJson extends BaseResponse {
    @SerializedName("data")
    private Package data;

    public Package getData() {
        return data;
    }

    public void setData(Package data) {
        this.data = data;
    }
}
