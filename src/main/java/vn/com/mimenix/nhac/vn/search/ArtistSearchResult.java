/*
 * Response model for an artist search: Gson maps the JSON "data" array into a list of Artist
 * objects, next to whatever BaseResponse maps.
 */
package vn.com.mimenix.nhac.vn.search;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class ArtistSearchResult extends BaseResponse {
    @SerializedName("data")
    private ArrayList<Artist> artists;

    public ArrayList<Artist> getArtists() {
        return this.artists;
    }
}
