/*
 * Holds a horizontal RecyclerView that pages videos from the "video/list" API. Each bind builds a
 * fresh LoadMoreAdapter and ignores the bound item, so loaded pages and scroll position start over
 * on every rebind.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class VideoListViewHolder extends BaseViewHolder<RecyclerItem> {
    protected RecyclerView recyclerView;
    private LoadMoreAdapter adapter;

    public VideoListViewHolder(View view) {
        super(view);

        recyclerView = (RecyclerView) view.findViewById(R.id.list_video_home);
        // The horizontal layout manager is set once per holder and kept across binds.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

    }

    @Override
    public void bind(RecyclerItem recyclerItem) {
        // Six videos per page; hasMore starts true so the first page loads. Every item uses the
        // horizontal video view type, with no margins.
        adapter = new LoadMoreAdapter(getContext());
        adapter
                .setHasMore(true)
                .setApiMethod("video/list")
                .setPageSize(6)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.type_video_horizontal;
                    }
                })

                .setMargins(0);
        recyclerView.setAdapter(adapter);

    }
}
