/*
 * Gson model that maps the JSON keys "128" and "312" to two int fields.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

public class ProQuality {

    @SerializedName("128")
    public int lowQuality;

    @SerializedName("312")
    public int highQuality;

}
