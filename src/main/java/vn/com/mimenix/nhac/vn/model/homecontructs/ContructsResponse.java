/*
 * Response model extending BaseResponse whose JSON "data" array Gson turns into a list of
 * Contructs entries, returned by getData and replaceable through setData.
 */
package vn.com.mimenix.nhac.vn.model.homecontructs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class ContructsResponse extends BaseResponse {
    @SerializedName("data")
    private ArrayList<Contructs> data;

    public ArrayList<Contructs> getData() {
        return data;
    }

    public void setData(ArrayList<Contructs> data) {
        this.data = data;
    }
}
