/*
 * Holds the single string that Gson reads from the JSON key "randomkey".
 */
package vn.com.mimenix.nhac.vn.response.randomkey;

import com.google.gson.annotations.SerializedName;

public class RandomKeyData {
    @SerializedName("randomkey")
    private String randomKey;

    public String getRandomKey() {
        return randomKey;
    }
}
