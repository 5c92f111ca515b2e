package vn.com.mimenix.clipvn.util;

import java.util.HashMap;

/**
 * Carries the SDK listeners handed to VegaIdSdkHelper across startActivity, by key (e.g. "put
 * callback interface").
 */
public class CallbackHolder {
    private static CallbackHolder instance;
    private final HashMap<String, Object> callbacks = new HashMap<>();

    public static synchronized CallbackHolder getInstance() {
        if (instance == null) {
            instance = new CallbackHolder();
        }
        return instance;
    }

    public void put(String key, Object callback) {
        callbacks.put(key, callback);
    }

    public Object get(String key) {
        return callbacks.get(key);
    }
}
