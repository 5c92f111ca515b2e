/*
 * Lists the last-login account's offline playlists in its own RecyclerView from the
 * fragment_personal_online layout. initViews replaces the base version without calling super, so
 * the inherited items list and adapter are not used. createAdapter queries Realm every time it is
 * called. refreshList installs a fresh adapter when a local "action_playlist_offline_change"
 * broadcast arrives. The receiver is registered with LocalBroadcastManager in initViews and
 * unregistered in onDestroy. Playlists are listed even when they have no songs, unlike albums.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.PlaylistRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.playlistdialog.CreatePlaylistDialog;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class OfflinePlaylistFragment extends OfflineListFragment {
    /**
     * Adapter for recyclerView2, kept apart from the inherited adapter field.
     */
    protected LoadMoreAdapter adapter2;
    protected RecyclerView recyclerView2;
    protected ImageView addButton;


    private BroadcastReceiver playlistChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_personal_online;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected void initViews() {
        createLoader().start();
        addButton = (ImageView) rootView.findViewById(R.id.iv_add_playlist);
        // The add button is hidden here; its click listener acts only if the button is shown
        // again.
        addButton.setVisibility(View.GONE);
        recyclerView2 = (RecyclerView) rootView.findViewById(R.id.list_data);
        recyclerView2.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView2.setAdapter(createAdapter());


        // LocalBroadcastManager delivers only broadcasts sent through it inside this app.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(playlistChangeReceiver, new IntentFilter("action_playlist_offline_change"));


        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a playlist needs a last-login id; without one, a toast is shown and the
                // login flow opens.
                if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
                    ((MainActivity) getContext()).pushFragment(new CreatePlaylistDialog(), null);
                } else {
                    getBaseActivity().showToast(getContext().getString(R.string.msg_need_login));
                    ((MainActivity) getContext()).login((Bundle) null);
                }
            }
        });
    }

    @Override
    protected void refreshList() {
        // Reloads by building a new adapter, which runs a fresh query, rather than changing the
        // existing one.
        recyclerView2.setAdapter(createAdapter());
    }

    @Override
    protected RecyclerView.Adapter<?> createAdapter() {
        // getOfflineItems returns null when there is no last-login id or the query fails.
        adapter2 = new LoadMoreAdapter(getActivity(), getOfflineItems());
        adapter2.setHasMore(false).setNoDataText("Bạn chưa tạo Playlist nào");
        return adapter2;
    }

    @Override
    protected ArrayList<RecyclerItem> getOfflineItems() {

        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            return queryPlaylists(Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext())));
        } else {
            return null;
        }
    }

    private ArrayList<RecyclerItem> queryPlaylists(int idAccount) {
        ArrayList<RecyclerItem> songs;
        Realm realm = null;
        try {


            songs = new ArrayList<>();


            realm = Realm.getDefaultInstance();

            RealmResults playlistRealms = realm.where(PlaylistRealm.class).equalTo("idAccount", idAccount).findAll();


            if (playlistRealms.size() > 0) {

                // Walks backwards, so rows are shown in reverse of query order.
                for (int i = playlistRealms.size() - 1; i >= 0; i--) {
                    Playlist playlist = new Playlist();

                    playlist.setViewType(R.string.item_playlist_horizon);

                    // Cast to int, the type used for Playlist.id and for getPlaylistSongs.
                    playlist.id = (int) ((PlaylistRealm) playlistRealms.get(i)).realmGet$id();
                    playlist.title = ((PlaylistRealm) playlistRealms.get(i)).realmGet$playlistTitle();
                    playlist.isOffline = true;
                    playlist.isInDevice = false;
                    playlist.artistName = ((PlaylistRealm) playlistRealms.get(i)).realmGet$artistName();
                    playlist.artistId = ((PlaylistRealm) playlistRealms.get(i)).realmGet$artistId();

                    playlist.listSongOffline = NhacApplication.getOfflineDatabase().getPlaylistSongs((int) (((PlaylistRealm) playlistRealms.get(i)).realmGet$id()));
                    songs.add(playlist);
                }

            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure makes the whole result null.
            songs = null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        return songs;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering throws when the receiver was never registered, so the exception is
            // caught and printed.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(playlistChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
