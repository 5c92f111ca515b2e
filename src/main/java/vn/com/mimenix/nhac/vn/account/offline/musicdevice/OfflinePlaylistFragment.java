/*
 * Lists the playlists saved in Realm for the last logged-in account, followed by playlists read
 * from the device, and lets the user create a new playlist. initViews starts the loader, attaches
 * an adapter built by createAdapter to the RecyclerView, registers refreshReceiver and sets the
 * add button's click handler. Each broadcast of the playlist-change action rebuilds the adapter
 * from a fresh getItems call instead of updating the existing one. The receiver is unregistered in
 * onDestroy.
 */
package vn.com.mimenix.nhac.vn.account.offline.musicdevice;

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
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.PlaylistRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.playlistdialog.CreatePlaylistDialog;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.LocalMediaReader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class OfflinePlaylistFragment extends NetworkFragment {
    protected RecyclerView recyclerView;
    protected LoadMoreAdapter adapter;
    protected ImageView addButton;

    /**
     * Copies the reader's raw playlist list into a RecyclerItem list, so every element the reader
     * returns must be a RecyclerItem.
     */
    protected ArrayList<RecyclerItem> getDevicePlaylists() {
        LocalMediaReader reader = new LocalMediaReader(getActivity());
        ArrayList playlists = reader.loadPlaylists();
        return new ArrayList<>(playlists);
    }


    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_personal_online;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }


    @Override
    protected void initViews() {
        createLoader().start();
        addButton = (ImageView) rootView.findViewById(R.id.iv_add_playlist);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        RecyclerView.Adapter adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // The action string must match the one senders broadcast. This is registered on each
        // initViews call and unregistered once in onDestroy.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("action_playlist_offline_change"));
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty stored login id counts as logged in. Without one, a toast is shown
                // and the login flow starts instead of the create-playlist dialog.
                if(!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))){
                    ((MainActivity) getContext()).pushFragment(new CreatePlaylistDialog(),null);
                }else {
                    getBaseActivity().showToast(getContext().getString(R.string.msg_need_login));
                    ((MainActivity)getContext()).login((Bundle) null);
                }
            }
        });

    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    /**
     * Sets a new adapter rather than notifying the current one, so the whole list is read again
     * from Realm and the device.
     */
    protected void refreshList() {
        recyclerView.setAdapter(createAdapter());
    }

    protected RecyclerView.Adapter<?> createAdapter() {
        // getItems can return null, either when no login id is stored or when loading failed.
        adapter = new LoadMoreAdapter(getActivity(), getItems());
        adapter.setNoDataView(R.layout.layout_no_data, null);
        adapter.setHasMore(false);
        return adapter;
    }


    /**
     * Parses the stored login id as the account id. A non-numeric id throws here, before
     * loadPlaylists and its catch block run.
     */
    protected ArrayList<RecyclerItem> getItems() {
        return !TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext())) ? loadPlaylists(Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()))) : null;
    }

    /**
     * Builds Playlist items from the account's PlaylistRealm rows, walking the results from last
     * to first, so rows A, B, C are listed as C, B, A. Device playlists are then appended. The
     * Realm instance is closed in finally on every path.
     */
    private ArrayList<RecyclerItem> loadPlaylists(int account_id) {
        ArrayList<RecyclerItem> playlists = null;
        Realm realm = null;
        try {
            playlists = new ArrayList<>();
            realm = Realm.getDefaultInstance();
            RealmResults playlistRealms = realm.where(PlaylistRealm.class).equalTo("idAccount", account_id).findAll();
            if(playlistRealms.size() > 0){
                    for(int i = playlistRealms.size() -1 ;i >=0 ; i--) {
                        Playlist playlist = new Playlist();
                        playlist.setViewType(R.string.item_playlist_horizon);
                        // Each Realm playlist is marked offline and not on the device, and its
                        // songs come from the offline database under the same id.
                        playlist.id = (int) ((PlaylistRealm) playlistRealms.get(i)).realmGet$id();
                        playlist.title= ((PlaylistRealm) playlistRealms.get(i)).realmGet$playlistTitle();
                        playlist.isOffline = true;
                        playlist.isInDevice = false;
                        playlist.artistName = ((PlaylistRealm) playlistRealms.get(i)).realmGet$artistName();
                        playlist.artistId = ((PlaylistRealm) playlistRealms.get(i)).realmGet$artistId();
                        playlist.listSongOffline = NhacApplication.getOfflineDatabase().getPlaylistSongs((int) ((PlaylistRealm) playlistRealms.get(i)).realmGet$id());
                        playlists.add(playlist);
                    }
            }
            // Device playlists always follow the account's playlists. getDevicePlaylists is called
            // once for the size check and once more for the copy, so the device is read twice.
            if(getDevicePlaylists().size() > 0){
                playlists.addAll(getDevicePlaylists());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from the device read, throws away the partly built list
            // and returns null.
            playlists = null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return playlists;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
