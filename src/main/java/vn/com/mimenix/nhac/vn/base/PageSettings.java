/*
 * Per-page settings a fragment reports: title, analytics flag, page type and cacheability.
 */
package vn.com.mimenix.nhac.vn.base;

public interface PageSettings {
    String getTitle();

    boolean isAnalyticsEnabled();

    int getPageType();

    boolean isCacheable();

}
