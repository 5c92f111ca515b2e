/*
 * Shows the signed-in user's playlists from "userFavourite/playlist" and keeps them current. The
 * list reloads on pull-to-refresh, on the local "action_playlist_change" broadcast sent by
 * EditPlaylistFragment and on the global "add_album_to_playlist" broadcast. It also reloads on an
 * "account change" broadcast while logged in, and on resume when
 * NhacApplication.needReloadPlaylist is set. Each successful non-empty load gives the list a fresh
 * AlbumHorizontalAdapter; otherwise the no-data text is shown. onDestroy removes the three
 * receiver registrations made in initViews.
 */
package vn.com.mimenix.nhac.vn.account.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Response;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.popupnew.CreatePlaylistPopup;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

public class PersonalPlaylistFragment extends NetworkFragment {
    protected RecyclerView albumList;
    /**
     * Not assigned in this class. While it stays null, the account receiver and onResume skip
     * their adapter steps.
     */
    protected LoadMoreAdapter albumAdapter;
    protected ImageView addPlaylistButton;
    public static final String TAG = PersonalPlaylistFragment.class.getName();

    /**
     * One receiver registered twice, locally and globally. isAdded stops it from touching views
     * once the fragment is detached.
     */
    private BroadcastReceiver playlistChangeReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (PersonalPlaylistFragment.this.isAdded()) {
                        reloadPlaylists();
                    }
                }
            };


    /**
     * On login the adapter is reset and the playlists reload. On logout the adapter's items are
     * cleared and the list's adapter is removed, which leaves it empty.
     */
    private BroadcastReceiver accountChangeReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (PersonalPlaylistFragment.this.isAdded() && albumAdapter != null) {
                        if (NhacApplication.isLoggedIn()) {
                            albumAdapter.setHasMore(true);
                            albumAdapter.clearItems();
                            albumAdapter.notifyDataSetChanged();
                        } else {
                            albumAdapter.setHasMore(false);
                            albumAdapter.getItems().clear();
                            albumAdapter.notifyDataSetChanged();
                        }
                    }
                    if (PersonalPlaylistFragment.this.isAdded() && albumList != null) {
                        if (NhacApplication.isLoggedIn()) {
                            reloadPlaylists();
                        } else {
                            albumList.setAdapter(null);
                        }
                    }
                }
            };

    @Override
    protected boolean isNetworkRequired() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_personal_online;
    }

    @Override
    protected void initViews() {
        addPlaylistButton = rootView.findViewById(R.id.iv_add_playlist);
        albumList = rootView.findViewById(R.id.list_data);
        albumList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The first load shows a blocking loading dialog. Later reloads run without one.
        loadPlaylists(true);

        SwipeRefreshLayout refreshLayout = rootView.findViewById(R.id.view_pull_to_refresh);
        setupSwipeRefresh(refreshLayout, albumList);

        android.support.v4.content.LocalBroadcastManager.getInstance(
                getActivity()).registerReceiver(accountChangeReceiver, new IntentFilter("account change"));
        // Edits from EditPlaylistFragment arrive on this local channel.
        android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(playlistChangeReceiver,
                new IntentFilter("action_playlist_change"));
        ((MainActivity) getContext()).registerReceiver(playlistChangeReceiver, new IntentFilter("add_album_to_playlist"));
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getContext()).pushFragment(new CreatePlaylistPopup(), null);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (albumAdapter != null) {
            // Error display is enabled only for logged-in users.
            albumAdapter.setShowError(NhacApplication.isLoggedIn());
        }
        // The static flag is set elsewhere. It is cleared before reloading, so one request is made
        // each time it is set.
        if (NhacApplication.needReloadPlaylist) {
            NhacApplication.needReloadPlaylist = false;
            reloadPlaylists();
        }
    }

    public void setupSwipeRefresh(final SwipeRefreshLayout refreshLayout, final RecyclerView recyclerView) {
        if (refreshLayout != null && recyclerView != null) {
            refreshLayout.setProgressBackgroundColorSchemeResource(R.color.background_progress_pull_refresh);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    reloadPlaylists();
                    // The spinner is stopped right after the request is queued, without waiting
                    // for it to finish.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Reloads without the loading dialog. Receivers, refresh and onResume all go through here.
     */
    protected void reloadPlaylists() {
        loadPlaylists(false);

    }

    /**
     * Loads the user's playlists and shows the empty view when there are none.
     *
     * @param showLoading true to show a loading dialog while the request runs
     */
    private void loadPlaylists(boolean showLoading) {
        if (showLoading) {
            ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ((MainActivity) getContext()).hideLoading();
                }
            });
        }

        ApiService methods = RetrofitClient.createService(ApiService.class);
        String apiName = "userFavourite/playlist";
        retrofit2.Call<AlbumListResponse> completeCall = methods.getOnlineAccount(apiName);
        completeCall.enqueue(new retrofit2.Callback<AlbumListResponse>() {
            @Override
            public void onResponse(retrofit2.Call<AlbumListResponse> call, Response<AlbumListResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        AlbumListResponse baseRespone = response.body();

                        // A null body throws here; the catch below only logs it and leaves the
                        // list unchanged, and the dialog is still hidden afterwards.
                        boolean res = baseRespone.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        ArrayList<Album> listAlbums = baseRespone.getAlbums();
                        TextView txtvNoData = (TextView) rootView.findViewById(R.id.tv_no_data);
                        // Each non-empty success replaces the list's adapter with a new one. An
                        // empty list removes the old adapter and shows the no-data text; an error
                        // code only shows the no-data text and keeps the old adapter.
                        if (res && listAlbums != null && listAlbums.size() > 0) {
                            AlbumHorizontalAdapter albumHorizontalAdapter = new AlbumHorizontalAdapter(getContext(), listAlbums);
                            albumList.setAdapter(albumHorizontalAdapter);
                            txtvNoData.setVisibility(View.GONE);
                        } else {
                            if (res) {
                                albumList.setAdapter(null);
                            }
                            txtvNoData.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // hideLoading runs after every response, including reloads that never showed a
                    // dialog.
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideLoading();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<AlbumListResponse> call, Throwable t) {
                // Only failures while the device reports a connection show the error toast.
                // Offline failures just hide the dialog.
                if (NetworkStatusReceiver.isConnected() && getContext() != null) {
                    try {
                        if (getActivity() != null) {
                            ((MainActivity) getActivity()).showToast(getString(R.string.connect_server_error));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).hideLoading();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Each registration is removed in its own try, so one failure does not skip the rest.
        try {
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playlistChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(playlistChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            android.support.v4.content.LocalBroadcastManager.getInstance(
                    getActivity()).unregisterReceiver(accountChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public String getTitle() {
        // Needs an attached context, since getContext() is dereferenced directly.
        return getContext().getString(R.string.personal_playlist);
    }
}
