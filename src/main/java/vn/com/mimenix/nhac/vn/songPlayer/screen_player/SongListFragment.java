/*
 * Shows the songs currently held by the application's playing list as a scrollable list, and keeps
 * that list in step with app-wide broadcasts while the fragment is attached. The adapter is built
 * once from a copy of the playing list and is stored in songAdapter, which all four receivers read
 * and check for null before use. onAttach registers the receivers on the hosting MainActivity and
 * onDetach unregisters them. They update favourite flags, redraw a row when its download finishes,
 * and drop rows that were deleted or removed. The download and deletion checks look songs up in
 * Realm under the last logged-in account id.
 */
package vn.com.mimenix.nhac.vn.songPlayer.screen_player;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;

import io.realm.Realm;

import java.util.ArrayList;

import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.base.TitledListFragment;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.customview.VegaLinearLayoutManager;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;

public class SongListFragment extends TitledListFragment {
    LoadMoreAdapter songAdapter;

    @Override
    protected RecyclerView.Adapter<? extends RecyclerView.ViewHolder> createAdapter() {
        // The ArrayList copy constructor gives the adapter its own list, so rows removed here
        // leave the application's playing list as it was.
        songAdapter = new LoadMoreAdapter(getContext(), new ArrayList<RecyclerItem>(NhacApplication.getInstance().getPlayingSongs()));
        songAdapter.setMargins(0);
        // The whole list is already in memory, so paging is turned off.
        songAdapter.setHasMore(false);
        return songAdapter;
    }

    @Override
    protected boolean isNetworkRequired() {
        // Rows come from the in-memory playing list, so the screen is allowed to show without a
        // connection.
        return false;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Copies the broadcast's favourite flag onto every Song row with the same id; the
            // instanceof check skips other row types. No notify call follows, so the new flag
            // shows only when a row is next bound.
            SongPut song = (SongPut) intent.getSerializableExtra("song");
            if (song != null) {
                if(songAdapter != null) {
                    for (int j = 0; j < songAdapter.getItems().size(); j++) {
                        if(songAdapter.getItem(j) instanceof Song) {
                            if (((Song) songAdapter.getItems().get(j)).id == song.id) {
                                ((Song) songAdapter.getItems().get(j)).favourite = song.favorite;
                            }
                        }
                    }
                }
            }
        }
    };
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The Realm lookup runs 200 ms after the broadcast, posted to the Handler of the
            // thread that received it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Falls back to -1 when the intent carries no download id.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (context != null) {
                        // Sets the default Realm configuration from the broadcast's context before
                        // each lookup, so getDefaultInstance uses this app's configuration.
                        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(context));
                        Realm realm = Realm.getDefaultInstance();
                        int idAccount;
                        try {
                            // A last-login id that is not numeric, or is null, throws
                            // NumberFormatException and falls back to account 0.
                            idAccount = Integer.valueOf(LoginStorage.getLastLoginId(context));
                        } catch (NumberFormatException e) {
                            idAccount = 0;
                        }
                        SongRealm songRealmResult =
                                realm.where(SongRealm.class).equalTo("idDownloadManeger", downloadId).equalTo("idAccount", idAccount).findFirst();
                        if(songAdapter != null && songRealmResult != null) {
                            for (int j = 0; j < songAdapter.getItems().size(); j++) {
                                if(songAdapter.getItem(j) instanceof Song) {
                                    if (((Song) songAdapter.getItems().get(j)).id == songRealmResult.realmGet$id()) {
                                        // Redraws only the rows whose song id matches the
                                        // downloaded record.
                                        songAdapter.notifyItemChanged(j);
                                    }
                                }
                            }
                        }
                        // Each lookup opens its own Realm instance, so it is closed once the loop
                        // is done.
                        realm.close();
                    } else {
                        if(songAdapter != null) {
                            // With no context to open Realm, every row is redrawn instead.
                            songAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }, 200);
        }
    };
    private BroadcastReceiver mediaDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(songAdapter != null) {
                for (int i = 0; i < songAdapter.getItems().size(); i++) {
                    // Every row is cast straight to Song here, unlike the instanceof checks in the
                    // other receivers.
                    Song itemSong = (Song) songAdapter.getItems().get(i);
                    if (isSongNotSaved(itemSong)) {
                        songAdapter.removeItem(i);
                        // Steps back after a removal so that the item shifted into slot i is
                        // checked too. With rows [A,B,C], removing A at i=0 moves B to 0, and i--
                        // then i++ tests index 0 again.
                        i--;
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        // Receivers are registered on the activity, so onDetach must unregister all four from that
        // same activity.
        super.onAttach(context);
        ((MainActivity) getContext()).registerReceiver(mediaDeletedReceiver, new IntentFilter("media_deleted"));
        ((MainActivity) getContext()).registerReceiver(mediaRemovedReceiver, new IntentFilter("media_remove"));
        ((MainActivity) getContext()).registerReceiver(albumChangeReceiver, new IntentFilter("album_change"));
        ((MainActivity) getContext()).registerReceiver(downloadCompleteReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    private BroadcastReceiver mediaRemovedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The removed song's id arrives as a string extra and is parsed to an int.
            int songId = Integer.valueOf(intent.getStringExtra("song_player"));
            if (songAdapter != null) {
                for (int j = 0; j < songAdapter.getItems().size(); j++) {
                    if (((Song) songAdapter.getItems().get(j)).id == songId) {
                        songAdapter.removeItem(j);
                        songAdapter.notifyDataSetChanged();
                        // Same step-back as the deletion loop, so consecutive rows with the same
                        // id are all removed.
                        j--;
                    }
                }
            }
        }
    };

    /**
     * Returns true only when the activity is present, Realm has no record with this song id for
     * the current account, and the song is not flagged as on the device. When detached it returns
     * false, so no row is removed. It opens and closes one Realm instance per call, which means
     * once per row during a deletion pass.
     */
    private boolean isSongNotSaved(Song itemSong) {
        if (getActivity() != null) {
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();
            int idAccount;
            try {
                idAccount = Integer.valueOf(LoginStorage.getLastLoginId(getContext()));
            } catch (NumberFormatException e) {
                idAccount = 0;
            }
            SongRealm songRealmResult =
                    realm.where(SongRealm.class).equalTo("id", itemSong.id).equalTo("idAccount", idAccount).findFirst();
            boolean notSaved = songRealmResult == null && !itemSong.isInDevice;
            realm.close();
            return notSaved;
        }
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new VegaLinearLayoutManager(getFragmentContext());
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Each unregister has its own try, so a failure on one receiver does not stop the others.
        // Android throws IllegalArgumentException for a receiver that is not registered.
        try {
            ((MainActivity) getContext()).unregisterReceiver(mediaDeletedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(downloadCompleteReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(albumChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(mediaRemovedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
