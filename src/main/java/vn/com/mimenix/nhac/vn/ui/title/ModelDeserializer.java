/*
 * Turns a JSON element into a RecyclerItem for Gson by reading the object's "_type" string and
 * parsing it as the matching model class. When the object carries a recognised "_type", the parsed
 * item is passed to the ResponseTypeResolver so it gets its adapter view type. Elements without a
 * "_type" primitive fall back to a plain parse as the requested type, and JSON null yields null.
 * ModelTypeFactory builds one instance per registered type and hands itself in as the resolver.
 */
package vn.com.mimenix.nhac.vn.ui.title;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.CustomObject;
import vn.com.mimenix.nhac.vn.model.NewsObject;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.UserPlaylist;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class ModelDeserializer implements JsonDeserializer {

    /**
     * Used only to set the view type of items chosen by "_type"; when null, parsed items keep
     * whatever view type they were constructed with.
     */
    private ResponseTypeResolver typeFactory;

    /**
     * Gson's entry point; the typed work happens in deserializeModel so callers can also get a
     * RecyclerItem directly.
     */
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return deserializeModel(json, typeOfT, context);
    }

    public ModelDeserializer(ResponseTypeResolver typeFactory) {
        this.typeFactory = typeFactory;

    }

    /**
     * Returns null when the element is JSON null or when "_type" is a primitive not in the list
     * below, for example "podcast": that case returns null at once and never reaches the plain
     * fallback parse. For {"_type":"song",...} the result is a Song whose view type comes from
     * typeFactory.getViewType.
     */
    public RecyclerItem deserializeModel(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RecyclerItem model = null;
        if (!json.isJsonNull()) {
            if (json.isJsonObject()) {
                JsonElement element = json.getAsJsonObject().get("_type");
                // A numeric "_type" is read through getAsString, so 5 becomes "5" and matches no
                // branch; an array or object "_type" skips to the fallback.
                if (element != null && element.isJsonPrimitive()) {
                    String typeId = element.getAsJsonPrimitive().getAsString();
                    if ("album".equals(typeId)) {
                        // A fresh Gson with no registered adapters is used so that parsing Album
                        // does not call back into this deserializer, which ModelTypeFactory also
                        // registers for Album; using the same configured Gson here would recurse
                        // without end.
                        model = new Gson().fromJson(json, Album.class);
                    } else if ("playlist".equals(typeId)) {
                        model = new Gson().fromJson(json, Playlist.class);
                    } else if ("user_playlist".equals(typeId)) {
                        model = new Gson().fromJson(json, UserPlaylist.class);
                    } else if ("song".equals(typeId)) {
                        model = new Gson().fromJson(json, Song.class);
                    } else if ("video".equals(typeId)) {
                        model = new Gson().fromJson(json, Video.class);
                    } else if ("artist".equals(typeId)) {
                        model = new Gson().fromJson(json, Artist.class);
                    } else if ("news".equals(typeId)) {
                        model = new Gson().fromJson(json, NewsObject.class);
                    } else if ("custom".equals(typeId)) {
                        model = new Gson().fromJson(json, CustomObject.class);
                    }
                    // Only a successfully chosen model gets a view type; an unknown "_type" leaves
                    // model null and nothing is called.
                    if (model != null && typeFactory != null) {
                        model.setViewType(typeFactory.getViewType(model));
                    }
                    return model;
                }
            }
            // Fallback for non-objects and objects without "_type"; typeOfT must describe a
            // RecyclerItem type or the cast throws ClassCastException.
            model = (RecyclerItem) new Gson().fromJson(json, typeOfT);
        }
        return model;
    }
}
