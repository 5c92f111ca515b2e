package vn.com.mimenix.projectbase.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Helpers shared by the paged lists.
 */
public class Constants {
    /**
     * Key of a request: the method followed by each param as key=value, in map order.
     */
    public static String buildKey(String method, LinkedHashMap<String, String> params) {
        StringBuilder sb = new StringBuilder(method == null ? "" : method);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append('&').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
