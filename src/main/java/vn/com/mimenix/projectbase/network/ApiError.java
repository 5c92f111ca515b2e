package vn.com.mimenix.projectbase.network;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response as ApiRequest sees it (the name is old: it holds successes too): the JSON plus the
 * code, message and data string that ApiExecutor reads out of it.
 */
public class ApiError extends JSONObject {
    public int errorCode = ApiConstants.ERROR_CODE_FAILURE;
    public String message;
    public String data;

    private ResponseParser parser;

    public ApiError(String json) throws JSONException {
        super(json);
    }

    public boolean isSuccess() {
        return errorCode == ApiConstants.SUCCESS_CODE;
    }

    public void setParser(ResponseParser parser) {
        this.parser = parser;
    }

    /**
     * Parses the data string with Gson into the given class; null when there is no data.
     */
    public <T> T parseObject(Class<T> type) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        return new Gson().fromJson(data, type);
    }

    /**
     * Parses the data array into the given class, or with the parser when one is set.
     */
    public <T> ArrayList<T> parseList(Class<T> type) {
        ArrayList<T> items = new ArrayList<T>();
        try {
            if (parser != null) {
                ArrayList<T> parsed = parser.parseList(this);
                return parsed != null ? parsed : items;
            }
            JSONArray array = new JSONArray(data);
            Gson gson = new Gson();
            for (int i = 0; i < array.length(); i++) {
                items.add(gson.fromJson(array.get(i).toString(), type));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
