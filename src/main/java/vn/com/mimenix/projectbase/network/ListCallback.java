/*
 * Receives the result of ApiRequest.executeList: success flag, server message, parsed list (null
 * on failure) and the ApiError.
 */
package vn.com.mimenix.projectbase.network;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.network.ApiError;

public interface ListCallback<T> {
  void onListResponse(boolean isSuccess, String message, ArrayList<T> result, ApiError apiError);
}
