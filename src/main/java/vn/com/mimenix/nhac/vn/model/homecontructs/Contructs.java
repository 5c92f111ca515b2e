/*
 * Gson model whose position, limit and type fields come from the same-named JSON keys; as a
 * RecyclerItem it can sit in RecyclerItem lists.
 */
package vn.com.mimenix.nhac.vn.model.homecontructs;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.model.RecyclerItem;

public class Contructs extends RecyclerItem {

    @SerializedName("position")
    public int position;

    @SerializedName("limit")
    public int limit;

    @SerializedName("type")
    public String type;
}
