/*
 * Lists the account's favourite videos vertically, loaded 10 per page from "userFavourite/video"
 * through a LoadMoreAdapter, with this fragment as page listener. Unlike the song, album and
 * playlist tabs, it registers no broadcast receivers, so "album_change" does not refresh it.
 */
package vn.com.mimenix.nhac.vn.account.musicfavorite;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class VideoFavoriteFragment extends LoadingListFragment {
  protected LoadMoreAdapter adapter;

  @Override protected RecyclerView.Adapter<?> createAdapter() {
    adapter = new LoadMoreAdapter(getActivity());
    adapter.setApiMethod("userFavourite/video")
            .setPageSize(10)
            .setTypeResolver(new ModelTypeFactory() {
              // Every row uses this one view type, whatever the model.
              @Override public int getViewType(ListItem model) {
                return R.string.type_video_offline_in_device;
              }
            })
            .setPageListener(this)
            .setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
    // layout_no_data is the empty-state view, and the second argument is null.
    adapter.setNoDataView(R.layout.layout_no_data,null);
    return adapter;
  }

  @Override protected RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  /**
   * The loader comes from AppUtils.zeroPadding over the root view.
   */
  @Override protected LoadingPresenter createLoader() {
    return AppUtils.zeroPadding(rootView, getActivity());
  }

  @Override public boolean isAnalyticsEnabled() {
    return false;
  }
}
