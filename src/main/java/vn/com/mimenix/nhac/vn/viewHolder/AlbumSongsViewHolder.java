/*
 * Shows an Album as a full-width row that, when tapped, replaces itself in its LoadMoreAdapter
 * with the album's full song list and stores the adapter's new data count in
 * NhacApplication.pendingHeaderIndex.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class AlbumSongsViewHolder extends BaseViewHolder<Album>{

    /**
     * Song list of the album bound most recently; the click listener reads this field rather than
     * the album passed to bind.
     */
    ArrayList<RecyclerItem> songs;
    public AlbumSongsViewHolder(View itemView) {
        super(itemView);

        StaggeredGridLayoutManager.LayoutParams lp = null;
        ViewGroup.LayoutParams vlp = itemView.getLayoutParams();
        // Only a StaggeredGridLayoutManager gives its children params of this type; under any
        // other layout the row is left as it is.
        if (vlp instanceof StaggeredGridLayoutManager.LayoutParams) {
            lp = (StaggeredGridLayoutManager.LayoutParams) vlp;
        }
        if (lp != null)
            lp.setFullSpan(true);
    }

    @Override
    public void bind(Album item) {
        songs = item.listSongFull;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LoadMoreAdapter adapter = (LoadMoreAdapter) getAdapter();
                final int index = getAdapterPosition();
                // A detached row, or one pending removal, has no position, so nothing is swapped.
                if (index == RecyclerView.NO_POSITION) {
                    return;
                }
                // Removing first and then inserting at the same index puts the songs where the
                // album row was: for a row at index 3, the first song lands at index 3.
                adapter.removeItem(index);
                adapter.insertItems(songs,index);
                Log.d("bindview","loadData=>indexHeader=realtime" + adapter.getDataCount());
                NhacApplication.pendingHeaderIndex = adapter.getDataCount();
            }
        });
    }
}
