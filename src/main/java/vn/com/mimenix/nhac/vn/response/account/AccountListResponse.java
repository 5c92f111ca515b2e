/*
 * Carries a server reply whose "data" array is parsed into a list of Account objects, next to the
 * inherited BaseResponse fields.
 */
package vn.com.mimenix.nhac.vn.response.account;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.projectbase.network.api.BaseResponse;

public class AccountListResponse extends BaseResponse {
    @SerializedName("data")
    private List<Account> accounts;

    /**
     * Returns the parsed list itself. Gson leaves it null when "data" is absent.
     */
    public List<Account> getAccounts() {
        return accounts;
    }
}
