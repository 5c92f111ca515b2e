/*
 * Shows the account's favourite artists as a vertical list that a LoadMoreAdapter fills from the
 * "userFavourite/artistfavourite" API method, with this fragment as its page listener. Every
 * resume calls refreshList before the base class resumes.
 */
package vn.com.mimenix.nhac.vn.account.artist;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingListFragment;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.ListItem;

public class ArtistFavoriteFragment extends LoadingListFragment {
  private LoadMoreAdapter adapter;

  @Override protected RecyclerView.Adapter<?> createAdapter() {
    adapter = new LoadMoreAdapter(getActivity());
    adapter.setApiMethod("userFavourite/artistfavourite")
        .setPageListener(this)
        .setNoDataText("Bạn chưa quan tâm nghệ sĩ nào")
        .setTypeResolver(new ModelTypeFactory() {
          // Every row gets the same view type, whatever the model, keyed by a string resource id.
          @Override public int getViewType(ListItem model) {
            return R.string.type_artist_favorite_account;
          }
        })
        .setMargins(0);
    return adapter;
  }

  @Override protected RecyclerView.LayoutManager createLayoutManager() {
    return new LinearLayoutManager(getActivity());
  }

  @Override public void onResume() {
    // refreshList runs before super.onResume on every resume, not only the first.
    refreshList();
    super.onResume();
  }

  /**
   * Only delegates; adds nothing to the base views.
   */
  @Override protected void initViews() {
    super.initViews();
  }

  @Override public String getTitle() {
    return getString(R.string.artist_favorite_account);
  }
}
