package vn.com.mimenix.nhac.vn.model.comment;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Answer of "comment/total": the number of comments of an item.
 */
public class CommentResponse extends BaseResponse {

    @SerializedName("total")
    private int total;

    public int getTotal() {
        return total;
    }
}
