/*
 * Response model extending BaseResponse; Gson reads its JSON "data" array into a list of
 * SearchFavorite items, which getData returns as-is and setData swaps for another list.
 */
package vn.com.mimenix.nhac.vn.model.searchsuggestion;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.SearchFavorite;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class SearchSuggestionResponse extends BaseResponse {
    @SerializedName("data")
    private ArrayList<SearchFavorite> data;

    public ArrayList<SearchFavorite> getData() {
        return data;
    }

    public void setData(ArrayList<SearchFavorite> data) {
        this.data = data;
    }
}
