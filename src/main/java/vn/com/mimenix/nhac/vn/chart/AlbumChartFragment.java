/*
 * Album page of the chart screen. It supplies a paging adapter that loads the "chart" API with the
 * base class's parameters. Once albums arrive, it broadcasts the first album's cover so the parent
 * chart screen can show it as its header.
 */
package vn.com.mimenix.nhac.vn.chart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class AlbumChartFragment extends BaseChartFragment {

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        final LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("chart")
                .setClient(this)
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem item) {
                        return R.string.item_album_char;
                    }
                }).setParams(buildParams());
        adapter.setPageListener(new PageLoadListener() {
            @Override
            public void onPageResult(boolean loadSuccess, int size, ApiResponse apiResponse) {
                // Results that arrive after the fragment is detached are ignored, since the
                // broadcast below needs the fragment's context.
                if (!AlbumChartFragment.this.isAdded()) {
                    return;
                }
                // Only a non-empty result calls setHasMore(false) and sends the cover; an empty
                // page changes nothing.
                if (adapter.getItems().size() > 0) {
                    adapter.setHasMore(false);
                    // The action and the bundle extra key are the same string that ChartFragment's
                    // receiver filters on and reads, and "bundle image album" is the key it reads
                    // for the album cover.
                    Intent intent = new Intent("bundle type link image");
                    Bundle bundle = new Bundle();
                    Album album = (Album) adapter.getItems().get(0);
                    bundle.putString("bundle image album", album.coverUrl);
                    intent.putExtra("bundle type link image", bundle);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });
        return adapter;
    }

    @Override
    protected String getChartType() {
        // Sent as the "type" parameter by buildParams.
        return "album";
    }
}
