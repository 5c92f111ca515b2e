/*
 * Gson response model whose JSON "data" array becomes the Album list returned by getAlbums; the
 * list is null when that key is absent.
 */
package vn.com.mimenix.nhac.vn.account.online;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class AlbumListResponse extends BaseResponse {
    @SerializedName("data")
    private ArrayList<Album> albums;

    public ArrayList<Album> getAlbums() {
        return albums;
    }
}
