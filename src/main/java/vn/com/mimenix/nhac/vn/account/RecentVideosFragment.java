/*
 * Lists recently watched videos in a two-column staggered grid, paged from "video/recent" by
 * LoadMoreAdapter with pull-to-refresh. Unlike the album and song lists, its history-cleared
 * receiver is tied to onCreate and onDestroy, so it stays registered for the life of the fragment
 * instance even while its view is gone.
 */
package vn.com.mimenix.nhac.vn.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class RecentVideosFragment extends LoadingListFragment {
    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        LoadMoreAdapter adapter = new LoadMoreAdapter(getActivity());
        // Each item is built as a Video and drawn with the video layout regardless of its JSON.
        adapter.setTypeResolver(new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject jsonObject) {
                return Video.class;
            }

            @Override
            public int getViewType(ListItem item) {
                return R.string.type_video_nomal;
            }
        })
                .setApiMethod("video/recent")
                .setItemClickListener(this)
                .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));

        adapter.setNoDataText(getString(R.string.you_not_watch_video));


        return adapter;
    }
    @Override
    protected boolean isPullToRefreshEnabled() {
        return true;
    }
    // Registered once, so clearing the history reloads the list without a manual refresh.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((MainActivity)getActivity()).registerReceiver(clearReceiver, new IntentFilter("meida_clear"));
    }
    /**
     * refreshList reloads the grid after the clear broadcast.
     */
    private BroadcastReceiver clearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    } ;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after the parent's onDestroy; the guard turns a failed unregister into a printed
        // stack trace.
        try{
            ((MainActivity)getContext()).unregisterReceiver(clearReceiver);
        }catch (Exception error){
            error.printStackTrace();
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }
    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView,getActivity());
    }
}
