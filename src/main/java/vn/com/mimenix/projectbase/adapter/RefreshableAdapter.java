package vn.com.mimenix.projectbase.adapter;

/**
 * An adapter that reloads its own data when the list is pulled to refresh.
 */
public interface RefreshableAdapter {
    void refresh();
}
