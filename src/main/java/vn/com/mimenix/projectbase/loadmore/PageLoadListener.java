/*
 * Told after each LoadMoreAdapter page: success, items received, and the response (null on error).
 */
package vn.com.mimenix.projectbase.loadmore;

public interface PageLoadListener {
    void onPageResult(boolean isSuccess, int size, ApiResponse response);
}
