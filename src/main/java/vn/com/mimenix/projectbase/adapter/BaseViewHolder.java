package vn.com.mimenix.projectbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

/**
 * Holder of one LoadMoreAdapter row: binds its item; the adapter calls onAttached/onDetached when
 * the row enters or leaves the window.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {
    private LoadMoreAdapter adapter;

    public BaseViewHolder(View itemView) {
        super(itemView);
        // Full span applies only if the view already has staggered-grid layout params.
        if (isFullSpan() && itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
    }

    public void bind(T item) {
    }

    public void onAttached() {
    }

    public void onDetached() {
    }

    /**
     * True makes the row span every column of a staggered grid.
     */
    protected boolean isFullSpan() {
        return false;
    }

    public void setAdapter(LoadMoreAdapter adapter) {
        this.adapter = adapter;
    }

    public LoadMoreAdapter getAdapter() {
        return adapter;
    }

    public Context getContext() {
        return itemView.getContext();
    }
}
