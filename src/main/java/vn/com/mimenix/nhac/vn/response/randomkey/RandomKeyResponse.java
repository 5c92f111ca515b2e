/*
 * Carries a server reply whose "data" object is parsed into RandomKeyData. Callers reach the value
 * through getData().getRandomKey().
 */
package vn.com.mimenix.nhac.vn.response.randomkey;

import com.google.gson.annotations.SerializedName;

import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class RandomKeyResponse extends BaseResponse {
    @SerializedName("data")
    private RandomKeyData data;

    public RandomKeyData getData() {
        return data;
    }
}
