/*
 * Replaces the album detail loading with a single group of the user's playlists taken from
 * "playlist/list". loadInitialData runs the load at most once while the fragment is attached. Two
 * type factories both build UserPlaylist items but name different layouts, a normal one and a
 * horizontal one. When a page arrives, the callback clears the adapter's offset provider and
 * removes the playlist whose id matches the album currently open.
 */
package vn.com.mimenix.nhac.vn.album;

import org.json.JSONObject;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.model.UserPlaylist;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class UserPlaylistFragment extends AlbumDetailFragment {

    @Override
    protected void loadInitialData() {
        // Skips the load if it has already run or the fragment is detached; the flag is set before
        // loading so that repeat calls cannot start a second request.
        if (dataLoaded || !isAdded()) {
            return;
        }
        dataLoaded = true;
        updateViews();
    }

    private void updateViews() {

        ModelTypeFactory factory = new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject data) {
                return UserPlaylist.class;
            }

            @Override
            public int getViewType(ListItem model) {
                return R.string.item_album_normal;
            }
        };

        // The same item class as the first factory but the horizontal layout, so one group can be
        // shown in either form.
        ModelTypeFactory factory2 = new ModelTypeFactory() {
            @Override
            public Class getItemClass(JSONObject data) {
                return UserPlaylist.class;
            }

            @Override
            public int getViewType(ListItem model) {
                return R.string.item_album_normal_horizon;
            }
        };
        // The group uses the list_user_playlist title and no extra parameters, and it passes 10 as
        // the final argument.
        loadSongGroup(R.string.list_user_playlist, "playlist/list", null, new PageLoadListener() {
            @Override
            public void onPageResult(boolean isSuccess, int totalCount, ApiResponse response) {
                // The offset provider is cleared on every result, including failed results and
                // empty pages.
                adapter.setOffsetProvider((LoadMoreAdapter.OffsetProvider) null);
                if (totalCount > 0) {
                    // Leave out the playlist that is currently open
                    for (int i = 1; i < adapter.getItemCount(); i++) {
                        if (adapter.getItem(i) instanceof UserPlaylist && ((UserPlaylist) adapter.getItem(i)).id == album.id) {
                            adapter.removeItem(i);
                            adapter.notifyDataSetChanged();
                            return;
                        }
                    }

                }
            }
        }, factory, factory2, 10);
    }
}
