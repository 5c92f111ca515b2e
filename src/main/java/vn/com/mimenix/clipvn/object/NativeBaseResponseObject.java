/*
 * JSONObject subclass that, when built from a string, also copies code, message and data into
 * public fields; the other constructors only pass through to JSONObject and leave these fields
 * unset. to() and toList() parse data with Gson and record failures in code and message instead of
 * throwing.
 */
package vn.com.mimenix.clipvn.object;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NativeBaseResponseObject extends JSONObject {
    public int code;
    public String message;
    public String data;
    public String content;

    public NativeBaseResponseObject() {
        super();
    }
    public NativeBaseResponseObject(JSONObject jo, String[] sa) throws JSONException {
        super(jo, sa);
    }
    public NativeBaseResponseObject(JSONTokener jo) throws JSONException {
        super(jo);
    }
    public NativeBaseResponseObject(Map copyFrom) {
        super(copyFrom);
    }
    /**
     * Malformed src throws JSONException. Each key is then read on its own, so a missing or
     * wrongly typed key keeps its default while the others are still read. Example: {"code":200}
     * gives code 200, message null and data null. org.json getString turns a nested object or
     * array into its JSON text.
     */
    public NativeBaseResponseObject(String src) throws JSONException {
        super(src);
        content = src;
        try {
            code = getInt("code");
        } catch (Exception ignored) {}
        try {
            message = getString("message");
        }catch (Exception ignored) {}
        try {
            data = getString("data");
        } catch (Exception ignored) {}
    }

    /**
     * Success here means code 200, unlike ApiObject and NativeObject, which check for 0.
     */
    public boolean isSuccesss() {
        return code == 200;
    }
    /**
     * Null data makes Gson return null and leaves code unchanged. A parse error also returns null,
     * but sets code to -1 and copies the exception text into message.
     */
    public Object to(Class cls) {
        Object tObject = null;
        Gson gson = new Gson();
        try {
            tObject = gson.fromJson(data, cls);
        } catch (Exception e) {
            code = -1;
            message = e.getMessage();
        }
        return tObject;
    }

    /**
     * If data is not a JSON array, only message is set and an empty list comes back. Each element
     * is parsed on its own, and a failing one is skipped with code set to -1. Example: three
     * elements where the second fails give a two-item list and code -1.
     */
    public ArrayList<NativeBaseObject> toList(Class<NativeBaseObject> cls) {
        ArrayList<NativeBaseObject> arrayList = new ArrayList<>();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {
            message = e.getMessage();
            return arrayList;
        }
        Gson gson = new Gson();
        for (int index = 0; index < jsonArray.length(); index++) {
            try {
                arrayList.add(gson.fromJson(jsonArray.getString(index), cls));
            } catch (JSONException e) {
                code = -1;
                message = e.getMessage();
            } catch (JsonSyntaxException e) {
                code = -1;
                message = e.getMessage();
                e.printStackTrace();
            } catch (Exception e) {
                code = -1;
                message = e.getMessage();
                e.printStackTrace();
            }
        }
        return arrayList;
    }
}
