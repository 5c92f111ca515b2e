package vn.com.mimenix.projectbase.network;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Custom list parsing for ApiRequest; when set, ApiError.parseList uses it instead of Gson.
 */
public interface ResponseParser<T> {
    ArrayList<T> parseList(JSONObject json) throws Exception;
}
