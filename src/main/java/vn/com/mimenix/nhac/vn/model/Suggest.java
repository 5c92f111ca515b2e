/*
 * Gson-mapped list item holding an id, its "_type" and an artist title, all as strings; it
 * overrides nothing from RecyclerItem.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Suggest extends RecyclerItem {
    @SerializedName("_type")
    public String type;
    @SerializedName("artist_title")
    public String artistTitle;
    @SerializedName("id")
    public String id;
}
