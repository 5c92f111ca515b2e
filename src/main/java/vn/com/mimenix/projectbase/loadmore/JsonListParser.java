/*
 * Turns a response JSON object into list items; ApiLoader.loadList attaches it to the ApiResponse
 * before parseList.
 */
package vn.com.mimenix.projectbase.loadmore;

import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.projectbase.model.ListItem;

public interface JsonListParser {
    ArrayList<ListItem> parseItems(JSONObject json) throws JSONException, JsonSyntaxException, Exception;
}
