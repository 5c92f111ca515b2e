/*
 * Response model extending BaseResponse; Gson maps its JSON "data" array onto a list of Nation
 * objects, which getData returns and setData replaces.
 */
package vn.com.mimenix.nhac.vn.model.albumcategories;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class AlbumCategories extends BaseResponse {
    @SerializedName("data")
    ArrayList<Nation> nations;

    public ArrayList<Nation> getData() {
        return nations;
    }

    public void setData(ArrayList<Nation> data) {
        this.nations = data;
    }
}
