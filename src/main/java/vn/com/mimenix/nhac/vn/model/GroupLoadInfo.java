/*
 * Collects the settings for loading one group of items: API method name, ordered request
 * parameters, an offset provider, a response converter, a title, a limit and a view-more click
 * listener. The setters each return this so they can be chained, for example new
 * GroupLoadInfo().setTitle(t).setMethod(m).setLimit(20).
 */
package vn.com.mimenix.nhac.vn.model;

import android.view.View;

import java.util.LinkedHashMap;

import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;

public class GroupLoadInfo {
    public String apiMethod;
    /**
     * A LinkedHashMap keeps the parameters in the order they were inserted.
     */
    public LinkedHashMap<String, String> param;
    public LoadMoreAdapter.OffsetProvider getOffsetValue;
    public String title;
    /**
     * Stays 1000 unless setLimit is called.
     */
    public int limit = 1000;
    /**
     * No setter exists, so it is assigned directly and stays 0 otherwise.
     */
    public int itemLoadPerPage;
    public View.OnClickListener viewMoreClickListener;

    public ResponseTypeResolver jsonConverter;

    public GroupLoadInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public GroupLoadInfo setMethod(String method) {
        apiMethod = method;
        return this;
    }

    public GroupLoadInfo setParams(LinkedHashMap<String,String> params) {
        // Stores the caller's map itself, so later changes to that map are seen here.
        this.param = params;
        return this;
    }

    public GroupLoadInfo setViewMoreClick(View.OnClickListener clickListener) {
        viewMoreClickListener = clickListener;
        return this;
    }


    public GroupLoadInfo setJsonConverter(ResponseTypeResolver converter ) {
        jsonConverter = converter;
        return this;
    }

    public GroupLoadInfo setGetoffsetvalue(LoadMoreAdapter.OffsetProvider value) {
        getOffsetValue = value;
        return this;
    }

    public GroupLoadInfo setLimit(int limit) {
        this.limit = limit;
        return this;
    }
}
