package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Answer of "song/recommend": the recommended songs under "data".
 */
public class SongRecommendResponse extends BaseResponse {

    @SerializedName("data")
    private ArrayList<Song> data;

    public ArrayList<Song> getData() {
        return data;
    }
}
