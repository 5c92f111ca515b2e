package vn.com.mimenix.nhac.vn.model.home;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One home section as sent by the server: its type (0 slides, 1 today's songs, 2 albums, 3 MV songs,
 * 4 topics, 5 new songs, 6 videos), its title and its items.
 */
public class DataObject {

    @SerializedName("type")
    private int type;

    @SerializedName("title")
    private String title;

    @SerializedName("list")
    private ArrayList<MediaObject> list;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<MediaObject> getList() {
        return list;
    }
}
