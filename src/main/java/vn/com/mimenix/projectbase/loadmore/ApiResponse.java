package vn.com.mimenix.projectbase.loadmore;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.network.ApiConstants;

/**
 * A response of the API: the JSON itself plus the code, message and data string that ApiExecutor
 * reads out of it.
 */
public class ApiResponse extends JSONObject {
    public int errorCode = ApiConstants.ERROR_CODE_FAILURE;
    public String message;
    /** The "data" value as a string (an object, an array or plain text). */
    public String data;
    /** Number of items the last parseList produced. */
    public int itemCount;

    private JsonListParser itemParser;

    public ApiResponse(String json) throws JSONException {
        super(json);
    }

    public boolean isSuccess() {
        return errorCode == ApiConstants.SUCCESS_CODE;
    }

    public void setItemParser(JsonListParser itemParser) {
        this.itemParser = itemParser;
    }

    /**
     * Parses the data object into the resolver's class; null when there is no data or no class.
     */
    public ListItem parseObject(ResponseTypeResolver resolver) throws JSONException {
        if (resolver == null || TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject json = optJSONObject(ApiConstants.DATA_KEY);
        if (json == null) {
            json = new JSONObject(data);
        }
        return resolver.parseItem(resolver.createGsonBuilder().create(), json);
    }

    /**
     * Parses the data array with the item parser when one is set, else with the resolver.
     */
    public ArrayList<ListItem> parseList(ResponseTypeResolver resolver) {
        ArrayList<ListItem> items = null;
        try {
            if (itemParser != null) {
                items = itemParser.parseItems(this);
            } else if (resolver != null) {
                items = resolver.parseItems(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (items == null) {
            items = new ArrayList<ListItem>();
        }
        itemCount = items.size();
        return items;
    }

    public static ArrayList<ListItem> parseList(JSONArray array, ResponseTypeResolver resolver) {
        if (resolver == null) {
            return new ArrayList<ListItem>();
        }
        return resolver.parseArray(array);
    }
}
