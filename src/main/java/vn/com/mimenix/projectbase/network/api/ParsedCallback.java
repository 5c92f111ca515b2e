/*
 * Receives the ApiError built from a reply, or null when the request fails.
 */
package vn.com.mimenix.projectbase.network.api;

import vn.com.mimenix.projectbase.network.ApiError;

public interface ParsedCallback {
  void onResult(ApiError apiResponse);
}
