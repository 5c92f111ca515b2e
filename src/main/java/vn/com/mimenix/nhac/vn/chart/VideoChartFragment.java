/*
 * Shows the video chart with the same load-more pattern as the song chart, under the chart type
 * video. The adapter calls the chart API with parameters from buildParams, renders every item with
 * the video chart view type and no margins. Once a page brings items, it stops further paging and
 * broadcasts the first video's thumbnail on the shared image action.
 */
package vn.com.mimenix.nhac.vn.chart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class VideoChartFragment extends BaseChartFragment {
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // A final local is enough here, as only the page listener below reads the adapter.
        final LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        adapter.setApiMethod("chart")
                .setParams(buildParams())
                .setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public int getViewType(ListItem video) {
                        return R.string.type_video_chart;
                    }
                })
                .setItemClickListener(this)
                .setMargins(0);
        adapter.setPageListener(new PageLoadListener() {
            @Override
            public void onPageResult(boolean isFirstpage, int totalItemsAvailable, ApiResponse response) {
                if (isAdded() && adapter.getItems().size() > 0) {
                    adapter.setHasMore(false);
                    Intent i = new Intent("bundle type link image");
                    Bundle bundle = new Bundle();
                    // The inner key differs from the song chart's, so receivers of this action can
                    // tell a video thumbnail from an artist image.
                    bundle.putString("bundle image video", ((Video) adapter.getItems().get(0)).getThumb());
                    i.putExtra("bundle type link image", bundle);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
                }
            }
        });
        return adapter;
    }

    @Override
    protected String getChartType() {
        return "video";
    }


}
