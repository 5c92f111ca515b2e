package vn.com.mimenix.nhac.vn.model.checkversion;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

/**
 * Answer of "app/checkVersionInfo": whether a newer version exists, whether it is required, and
 * the text shown in the update dialog.
 */
public class VersionAppResponse extends BaseResponse {

    @SerializedName("is_update")
    private boolean update;

    @SerializedName("is_required")
    private boolean required;

    @SerializedName("update_message")
    private String message;

    public boolean isUpdate() {
        return update;
    }

    public boolean isRequired() {
        return required;
    }

    public String getMessage() {
        return message;
    }
}
