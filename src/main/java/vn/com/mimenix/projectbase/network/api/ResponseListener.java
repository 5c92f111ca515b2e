/*
 * Receives a parsed ApiResponse on a successful HTTP reply, or an error message when the request
 * fails.
 */
package vn.com.mimenix.projectbase.network.api;

import vn.com.mimenix.projectbase.loadmore.ApiResponse;

public interface ResponseListener {
    void onSuccess(ApiResponse apiResponse);
    void onError(String errorMessage);
}
