package vn.com.mimenix.nhac.vn.model.notification;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Answer of "notification/getStatus": "1" when push notifications are on.
 */
public class StatusNotificationResponse extends BaseResponse {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
