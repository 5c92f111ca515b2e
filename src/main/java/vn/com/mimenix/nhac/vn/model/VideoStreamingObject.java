/*
 * Holds the stream url of a video profile as a serializable list item.
 */
package vn.com.mimenix.nhac.vn.model;

import java.io.Serializable;

import vn.com.mimenix.projectbase.model.RecyclerItem;

public class VideoStreamingObject extends RecyclerItem implements Serializable {
    public String url;
}
