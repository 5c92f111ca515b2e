/*
 * Gson model of one search response. It holds four counts, four typed result lists and the keyword
 * that was searched.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SearchResult extends RecyclerItem {

    /**
     * The counts are separate JSON fields. Nothing here ties them to the sizes of the lists below.
     */
    @SerializedName("countSong")
    public int countSong;

    @SerializedName("countAlbum")
    public int countAlbum;

    @SerializedName("countArtist")
    public int countArtist;

    @SerializedName("countVideo")
    public int countVideo;

    /**
     * Unlike the other lists, albums are typed as the generic RecyclerItem rather than a concrete
     * class.
     */
    @SerializedName("listAlbum")
    public ArrayList<RecyclerItem> listAlbum;

    @SerializedName("listArtist")
    public ArrayList<Artist> listArtist;

    @SerializedName("listSong")
    public ArrayList<Song> listSong;

    @SerializedName("listVideo")
    public ArrayList<Video> listVideo;

    @SerializedName("keyword")
    public String keyword;

}
