/*
 * Receives the result of ApiRequest.executeItem: success flag, parsed object or null, and the raw
 * ApiError.
 */
package vn.com.mimenix.projectbase.network;

import vn.com.mimenix.projectbase.network.ApiError;

public interface ItemCallback<T> {
  void onItemResponse(boolean isSuccess, T result, ApiError apiError);
}
