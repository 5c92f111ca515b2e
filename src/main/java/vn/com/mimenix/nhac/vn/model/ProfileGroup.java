/*
 * Serializable list item that groups profile entries under one id, filled by Gson from "id" and
 * "profile".
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.RecyclerItem;

public class ProfileGroup extends RecyclerItem implements Serializable {

    @SerializedName("id")
    public int id;

    @SerializedName("profile")
    public ArrayList<ProfileObject> listProfile;

}
