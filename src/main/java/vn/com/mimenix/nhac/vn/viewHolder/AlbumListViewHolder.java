/*
 * Row that holds a nested horizontal list of albums, fetched from the "hotlist" API method five at
 * a time. The nested layout manager and adapter are created on the first bind only. Later binds
 * ignore the album passed in and keep the existing list.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class AlbumListViewHolder extends BaseViewHolder<Album> {

    /**
     * Set to true after the first bind, so rebinding this holder does not replace its nested
     * adapter.
     */
    private boolean loaded = false;
    private RecyclerView recyclerView;

    public AlbumListViewHolder(View view) {
        super(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.list_album);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Clears the top and bottom margins and keeps the left and right ones. The view must
        // already carry RecyclerView layout params for this cast to succeed.
        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, 0);
    }

    @Override
    public void bind(Album album) {
        if (!loaded) {
            recyclerView.setLayoutManager(createLayoutManager());
            recyclerView.setAdapter(createAdapter());
            // When the parent is a staggered grid, the row is made full span so that it covers
            // every column.
            if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
            }
            loaded = true;
        }
    }

    private RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter con = new LoadMoreAdapter(
                getContext());
        // Requests 5 items per page.
        con.setApiMethod("hotlist")
                .setPageSize(5)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_album_normal;
                    }
                })
                .setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.padding_half_small));
        return con;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(
                getContext(), LinearLayoutManager.HORIZONTAL, false);
    }
}
