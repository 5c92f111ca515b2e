/*
 * Maps a response object's "_type" string to a model class and supplies the Gson configuration
 * that parses such items, with ModelDeserializer doing the per-item class choice. The string set
 * matches the one in ModelDeserializer, so the two must be kept in step when a model type is
 * added.
 */
package vn.com.mimenix.nhac.vn.ui.title;

import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.CustomObject;
import vn.com.mimenix.nhac.vn.model.NewsObject;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.UserPlaylist;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class ModelTypeFactory extends ResponseTypeResolver {

    @Override
    public Class getItemClass(JSONObject object) {
        String key = null;
        try{
            key = object.getString("_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "album".equals(key)? Album.class:
                "playlist".equals(key)? Playlist.class:
                "user_playlist".equals(key)? UserPlaylist.class:
                "song".equals(key)? Song.class:
                "video".equals(key)? Video.class:
                "artist".equals(key)? Artist.class:
                "custom".equals(key)? CustomObject.class:
                "news".equals(key)? NewsObject.class:
                        ListItem.class;
    }
    @Override
    public GsonBuilder createGsonBuilder() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(RecyclerItem.class, new ModelDeserializer(this));
        builder.registerTypeAdapter(Album.class, new ModelDeserializer(this));
        return builder;
    }
}
