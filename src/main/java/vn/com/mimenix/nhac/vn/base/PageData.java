/*
 * Holds a page's id, adapter and layout manager so DataPageFragment can receive them as one
 * Serializable argument.
 */
package vn.com.mimenix.nhac.vn.base;

import android.support.v7.widget.RecyclerView;

import java.io.Serializable;

import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class PageData implements Serializable {
    /**
     * Also read as the string resource id of the page title.
     */
    public int pageId;

    public RecyclerView.LayoutManager layoutManager;

    public LoadMoreAdapter adapter;

    public PageData(int pageId, LoadMoreAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        this.pageId = pageId;
        this.layoutManager = layoutManager;
        this.adapter = adapter;
    }
}
