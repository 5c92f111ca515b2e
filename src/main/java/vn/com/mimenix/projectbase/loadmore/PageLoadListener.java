package vn.com.mimenix.projectbase.loadmore;

/**
 * Notified after each page load with how many items it added.
 */
public abstract class PageLoadListener {
    public void onPageResult(boolean isSuccess, int size, ApiResponse response){}
}
