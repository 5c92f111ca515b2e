/*
 * Media object for one slide, with a setter that writes the inherited thumb field.
 */
package vn.com.mimenix.nhac.vn.model;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.nhac.vn.model.home.MediaObject;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;

public class SlideItem extends MediaObject {

    /**
     * Gson reads the JSON "object" key into this field as a generic RecyclerItem.
     */
    @SerializedName("object")
    public RecyclerItem data;

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public void showDetailNew(NhacActivityBase activity) {

    }
}
