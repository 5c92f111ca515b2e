package vn.com.mimenix.projectbase.loadmore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;

/**
 * Tells which model class a JSON object is parsed into and which view type a parsed item gets.
 * Also parses a whole response (its data array) into items.
 */
public class ResponseTypeResolver implements JsonListParser {

    /**
     * Model class of one JSON object; null means the object is skipped.
     */
    public Class getItemClass(JSONObject json) {
        return null;
    }

    /**
     * View type (a resource id) given to a parsed item; 0 keeps the item's own.
     */
    public int getViewType(ListItem item) {
        return 0;
    }

    public GsonBuilder createGsonBuilder() {
        return new GsonBuilder();
    }

    /**
     * Parses one object into its class and applies the view type; null when no class fits.
     */
    public ListItem parseItem(Gson gson, JSONObject json) {
        Class cls = getItemClass(json);
        if (cls == null) {
            return null;
        }
        ListItem item = (ListItem) gson.fromJson(json.toString(), cls);
        if (item instanceof RecyclerItem) {
            int viewType = getViewType(item);
            if (viewType != 0) {
                ((RecyclerItem) item).setViewType(viewType);
            }
        }
        return item;
    }

    public ArrayList<ListItem> parseArray(JSONArray array) {
        ArrayList<ListItem> items = new ArrayList<ListItem>();
        if (array == null) {
            return items;
        }
        Gson gson = createGsonBuilder().create();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            ListItem item = parseItem(gson, json);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public ArrayList<ListItem> parseItems(JSONObject json) throws Exception {
        return parseArray(json.optJSONArray(ApiConstants.DATA_KEY));
    }
}
