/*
 * Response model extending BaseResponse; Gson fills the genres list from the JSON "data" array,
 * and getData and setData expose that list.
 */
package vn.com.mimenix.nhac.vn.model.genre;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.Genre;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class GenreCategory extends BaseResponse {
    @SerializedName("data")
    ArrayList<Genre> genres;

    public ArrayList<Genre> getData() {
        return genres;
    }

    public void setData(ArrayList<Genre> data) {
        this.genres = data;
    }
}
