package vn.com.mimenix.nhac.vn.model.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.model.album.Album;

import vn.com.mimenix.projectbase.model.RecyclerItem;

/**
 * A home item as the server sends it. HomeFragment and HomeSlideBanner copy it into Song, Album,
 * Topic or Video through a Gson round trip, so it carries the JSON fields those models read.
 */
public class MediaObject extends RecyclerItem {

    @SerializedName("id")
    protected int id;

    @SerializedName("_type")
    protected String _type;

    @SerializedName("avatar")
    protected String avatar;

    @SerializedName("thumb")
    protected String thumb;

    @SerializedName("artist_id")
    protected int artistId;

    @SerializedName("artist_title")
    protected String artistName;

    @SerializedName("image_url")
    protected String imageUrl;

    @SerializedName("image_url_large")
    protected String imageUrlLarge;

    @SerializedName("view_count")
    protected int viewCount;

    @SerializedName("share_message")
    protected String shareMessage;

    @SerializedName("active_message")
    protected String activeMessage;

    @SerializedName("album_id")
    protected int albumId;

    @SerializedName("album_name")
    protected String albumName;

    @SerializedName("song_count")
    protected int songCount;

    @SerializedName("genre_id")
    protected int genreId;

    @SerializedName("genre_name")
    protected String genreName;

    @SerializedName("duration")
    protected long duration;

    @SerializedName("released_time")
    protected String releasedTime;

    /** a topic's albums (Topic reads them) */
    @SerializedName("relate")
    protected ArrayList<Album> relate;

    public int getId() {
        return id;
    }

    public String get_type() {
        return _type;
    }

    public String getAvatar() {
        return avatar;
    }
}
