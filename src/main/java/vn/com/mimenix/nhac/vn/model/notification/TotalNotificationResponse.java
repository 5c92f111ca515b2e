package vn.com.mimenix.nhac.vn.model.notification;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * A count answer ("notification/totalUnRead", "playlist/total", "artist/favoritetotal").
 */
public class TotalNotificationResponse extends BaseResponse {

    @SerializedName("total")
    private int total;

    public int getTotal() {
        return total;
    }
}
