package vn.com.mimenix.projectbase.network.api;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.ApiConstants;

/**
 * Gson base of the API envelopes: a result code and its message.
 */
public class BaseResponse {
    @SerializedName(value = "code", alternate = {"errorCode", "error_code"})
    private int errorCode = ApiConstants.ERROR_CODE_FAILURE;

    @SerializedName(value = "message", alternate = {"errorMsg", "error_message"})
    private String errorMsg;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
