/*
 * Receives loadList's outcome: onResult with the parsed list (null on failure), or onError; both
 * default to doing nothing.
 */
package vn.com.mimenix.projectbase.loadmore;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.ListItem;

public abstract class ListLoadListener {
    public void onError(String message){}
    public void onResult(boolean isSuccess, String message, ArrayList<ListItem> objects, ApiResponse response){}
}
