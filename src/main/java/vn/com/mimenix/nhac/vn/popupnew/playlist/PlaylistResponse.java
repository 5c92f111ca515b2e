/*
 * Gson body for the "playlist/list" response: the BaseResponse error fields plus the JSON "data"
 * array, read as the playlist list.
 */
package vn.com.mimenix.nhac.vn.popupnew.playlist;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class PlaylistResponse extends BaseResponse {
	@SerializedName("data")
	private ArrayList<Playlist> playlists;

	/**
	 * Returns null when the JSON has no data field, a case loadPlaylists checks for.
	 */
	public ArrayList<Playlist> getPlaylists() {
		return playlists;
	}
}
