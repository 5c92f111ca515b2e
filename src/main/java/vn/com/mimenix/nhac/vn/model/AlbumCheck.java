package vn.com.mimenix.nhac.vn.model;

import java.io.Serializable;

import vn.com.mimenix.projectbase.model.RecyclerItem;

public class AlbumCheck extends RecyclerItem implements Serializable {

    public String artist;
    public String song_name;
    public String album_name;
    public int album_price;
    public int album_id;
    // check dùng để biết có down album này hay không
    public int can_download;

    public int typeShow;
    public int typeAction;
    public String thumb_song;
    public int type;

    //cờ này để biết được nó có nghe đươc album không
    public int can_listen;

    /**
     * Not set from JSON unless the key appears; false unless set locally.
     */
    public boolean isAlbumDetail = false;

}
