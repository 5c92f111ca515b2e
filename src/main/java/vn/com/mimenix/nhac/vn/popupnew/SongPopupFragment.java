/*
 * Shows the full action popup for one song: favourite toggle, add to playlist, share, video,
 * remove-from-queue and download entries, plus an artist-page footer, under a header with artwork
 * and titles. The download entry's state comes from a Realm SongRealm record keyed by song id and
 * account id. Four receivers keep the popup current: favourite changes rebuild the list, download
 * progress and completion relabel the download row, and a login with a paid package resumes a
 * download the user asked for while logged out. initViews registers the receivers before the base
 * setup runs, and onDestroy unregisters them.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.PopupMenuItem;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongJson;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.projectbase.customview.AutoResizeImageView;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class SongPopupFragment extends BaseBlurPopup {
    private static String TAG = "get song detail";
    public TextView tvTitle, tvSubTitle;
    public AutoResizeImageView ivThumb;
    public ImageView ivClose;
    private Song currentSong;
    private LoadMoreAdapter adapter;
    /**
     * favouriteItem is replaced whenever the favourite state changes, so it always refers to the
     * row currently built for the song.
     */
    private PopupMenuItem favouriteItem, shareItem;
    private ArrayList<RecyclerItem> menuItems;
    /**
     * fromSongPlayer adds the remove and download entries. pendingDownload records a download tap
     * made while logged out, so accountChangeReceiver can start it after login.
     */
    private boolean fromSongPlayer = false, pendingDownload = false;

    @Override
    protected void initViews() {
        // The song and flag must be read before super.initViews(), because the menu built from
        // them depends on both values.
        currentSong = (Song) getArguments().getSerializable("song_data");
        fromSongPlayer = getArguments().getBoolean("is_song_player", false);
        // ACTION_DOWNLOAD_COMPLETE is a system-wide DownloadManager broadcast. The receiver itself
        // checks Realm to see whether this song finished.
        getContext().registerReceiver(downloadCompleteReceiver,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        registerAlbumReceiver();
        // "media downloading" and "account change" arrive as in-app local broadcasts, so they are
        // registered with LocalBroadcastManager rather than the context.
        IntentFilter i = new IntentFilter("media downloading");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadingReceiver, i);

        IntentFilter accountChang = new IntentFilter("account change");
        LocalBroadcastManager.getInstance((MainActivity) getContext()).registerReceiver(accountChangeReceiver,
                accountChang);
        super.initViews();
    }

    private void registerAlbumReceiver() {
        if (favouriteReceiver != null) {
            getContext().registerReceiver(favouriteReceiver,
                    new IntentFilter("album_change"));
        }
    }

    /**
     * Counterpart of registerAlbumReceiver; it is called from onDestroy inside a try block, so a
     * failure here is printed and ignored.
     */
    private void unregisterAlbumReceiver() {
        if (favouriteReceiver != null) {
            getActivity().unregisterReceiver(favouriteReceiver);
        }
    }

    private BroadcastReceiver favouriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An "album_change" broadcast carries a SongPut whose favorite flag is copied onto the
            // favourite row's song. The whole menu is then rebuilt through createAdapter, which
            // also installs the new adapter on the recycler view, and row 0, the favourite row, is
            // redrawn. Intents without a "song" extra are ignored.
            SongPut songPut = (SongPut) intent.getSerializableExtra("song");
            if (songPut != null) {
                favouriteItem.song.favourite = songPut.favorite;
                favouriteItem = new PopupMenuItem(currentSong,
                        currentSong.favourite ? getString(R.string.unfolow_song) : getString(R.string.follow_song),
                        currentSong.favourite ? R.drawable.ic_like_song : R.drawable.ic_dislike_song);
                createAdapter().notifyItemChanged(0);
            }
        }
    };
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A download resumes only when the user is logged in with a non-empty package_id other
            // than "0", and only if a download was left pending. The flag is cleared first, so a
            // second account broadcast cannot start it again.
            if (NhacApplication.isLoggedIn() && !TextUtils.isEmpty(NhacApplication.getAccount().package_id)
                    && !TextUtils.equals(NhacApplication.getAccount().package_id, "0"))
                if (pendingDownload) {
                    pendingDownload = false;
                    downloadSong();
                }
        }
    };

    @Override
    protected LoadMoreAdapter createAdapter() {
        menuItems = new ArrayList<>();
        // The title and icon follow the song's current favourite flag: a favourite song shows the
        // unfollow text and the liked icon.
        favouriteItem = new PopupMenuItem(currentSong,
                currentSong.favourite ? getString(R.string.unfolow_song) : getString(R.string.follow_song),
                currentSong.favourite ? R.drawable.ic_like_song : R.drawable.ic_dislike_song) {
            @Override
            public void onClick() {
                MainActivity mainActivity = (MainActivity) getContext();
                if (mainActivity != null) {
                    ((MainActivity) getContext()).toggleSongFavourite(song);
                    dismissPopup();
                }
            }
        };
        menuItems.add(favouriteItem);
        PopupMenuItem addToPlaylist = new PopupMenuItem(currentSong,
                getString(R.string.add_popup), R.drawable.ic_popup_add) {
            @Override
            public void onClick() {
                // Logged-out users are sent to login instead of the playlist picker, and the popup
                // stays open in both cases.
                if (NhacApplication.isLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("song_data", song);
                    bundle.putSerializable("is_song_player", true);
                    ((MainActivity) getContext()).pushFragment(new AddSongToPlaylistPopup(), bundle);
                } else {
                    ((MainActivity) getContext()).login(null);
                }
            }
        };
        menuItems.add(addToPlaylist);
        shareItem = new PopupMenuItem(currentSong,
                getString(R.string.share), R.drawable.ic_popup_share) {
            @Override
            public void onClick() {
                try {
                    // Offline songs have nothing to share. Any exception from the share call is
                    // printed and swallowed.
                    if (!song.isOffline) {
                        ((MainActivity) getContext()).showSharePopup(song);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        menuItems.add(shareItem);
        PopupMenuItem video = new PopupMenuItem(currentSong,
                getString(R.string.show_movie), R.drawable.ic_video) {
            @Override
            public void onClick() {
                // Same rule as the video row in the compact popup: offline does nothing, videoId 0
                // pushes SongHeaderPopup, and other ids open the player and close the popup.
                if (!song.isOffline) {
                    if (song.videoId != 0) {
                        Video video1 = new Video();
                        video1.id = song.videoId;
                        ((MainActivity) getContext()).showVideoPlayer(video1);
                        dismissPopup();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("song_data", song);
                        ((MainActivity) getContext()).pushFragment(new SongHeaderPopup(), bundle);
                    }
                }
            }
        };
        menuItems.add(video);

        if (fromSongPlayer) {
            PopupMenuItem popupMenuItem4 = new PopupMenuItem(currentSong,
                    getString(R.string.remo_song_in_list),
                    R.drawable.ic_remove_song) {
                @Override
                public void onClick() {
                    // The song that is playing now cannot be removed; the user gets a toast and
                    // the popup stays open. Any other song goes to RemoveSongFragment and the
                    // popup closes.
                    if (SongPlayerManager.getCurrentSong().id == song.id) {
                        if ((MainActivity) getContext() != null)
                            ((MainActivity) getContext()).showToast(R.string.error_song_playing);
                    } else {
                        if ((MainActivity) getContext() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("song_data", song);
                            ((MainActivity) getContext()).pushFragment(new RemoveSongFragment(), bundle);
                        }
                        dismissPopup();
                    }
                }
            };
            menuItems.add(popupMenuItem4);
        }
        // Opening the default Realm can fail with RealmMigrationNeededException when the stored
        // schema is out of date. In that case the Realm file is deleted and reopened empty, so no
        // song shows as downloaded after that.
        final RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(getActivity());
        Realm.setDefaultConfiguration(realmConfig);
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException realmMigrationException) {
            Realm.deleteRealm(realmConfig);
            realm = Realm.getDefaultInstance();
        }

        // The lookup needs an account id, so logged-out users never match a record and always get
        // the plain download entry.
        SongRealm songRealm = null;
        if (NhacApplication.isLoggedIn()) {
            songRealm = realm.where(SongRealm.class)
                    .equalTo("id", currentSong.id)
                    .equalTo("idAccount", NhacApplication.getAccount().id)
                    .findFirst();
        }
        PopupMenuItem popupMenuItem3;
        // With an existing record, both the downloading and downloaded rows just call
        // downloadSong, which answers with a toast because the record exists. They are built with
        // a null song.
        if (songRealm != null) {
            if (songRealm.realmGet$isDownloading()) {
                popupMenuItem3 = new PopupMenuItem(null, getString(R.string.downloading),
                        R.drawable.ic_popup_downloading) {
                    @Override
                    public void onClick() {
                        downloadSong();
                    }
                };
            } else {
                popupMenuItem3 = new PopupMenuItem(null, getString(R.string.downloaded),
                        R.drawable.ic_downloaded) {
                    @Override
                    public void onClick() {
                        downloadSong();
                    }
                };
            }
        } else {
            popupMenuItem3 = new PopupMenuItem(currentSong, getString(R.string.download),
                    R.drawable.ic_popup_download) {
                @Override
                public void onClick() {
                    // The tap is first marked pending and cleared again if already logged in.
                    // Otherwise it stays set while the login dialog is shown, for
                    // accountChangeReceiver to pick up.
                    pendingDownload = true;
                    if (NhacApplication.isLoggedIn()) { //user login
                        pendingDownload = false;
                        downloadSong();
                    } else {
                        ((MainActivity) getContext()).showLoginDialog();
                    }
                }
            };
        }
        // The Realm is closed once the lookup is done; the rows keep only their strings and icons,
        // not the record.
        realm.close();
        // The download row is added only for online songs opened from the player. It then follows
        // favourite, add, share, video and remove (indexes 0 to 4) and sits at index 5, the index
        // the download receivers update.
        if (!currentSong.isOffline && fromSongPlayer) {
            menuItems.add(popupMenuItem3);
        }
        PopupBottomItem footerButton = new PopupBottomItem(getString(R.string.artis_page)) {
            @Override
            public void reset() {
                if (currentSong != null && currentSong.artistId > 0) {
                    Artist artist = new Artist();
                    artist.id = currentSong.artistId;
                    artist.showDetailNew((MainActivity) getActivity());
                    dismissPopup();
                }
            }
        };
        menuItems.add(footerButton);
        adapter = new LoadMoreAdapter(getContext(), menuItems);
        adapter.setShowLoading(false);
        adapter.setMargins(0);
        // Unlike the compact popup, this method also attaches the adapter itself, which the
        // favourite receiver depends on when it rebuilds the list.
        recyclerView.setAdapter(adapter);
        return adapter;
    }

    /**
     * Every caller reaches this only while logged in, since it reads
     * NhacApplication.getAccount().id. An existing Realm record ends with a toast. Otherwise the
     * song details are fetched from "song/view" and handed to MainActivity.startDownload with
     * downloadDelegate.
     */
    private void downloadSong() {
        RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(getActivity());
        Realm.setDefaultConfiguration(realmConfig);
        SongRealm realmSong;
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
            realmSong = realm
                    .where(SongRealm.class)
                    .equalTo("id", currentSong.id)
                    .equalTo("idAccount", NhacApplication.getAccount().id)
                    .findFirst();
        } catch (RealmMigrationNeededException realmMigrationException) {
            Realm.deleteRealm(realmConfig);
            Realm.getDefaultInstance().close();
            return;
        }
        if (realmSong != null) {
            if (realmSong.isDownloading())
                getBaseActivity().showToast(R.string.msg_downloading);
            else
                getBaseActivity().showToast(R.string.msg_downloaded);
        } else {
            // The request sends only the song id; the fetched Song carries the download profiles
            // that the local copy may lack.
            Map<String, String> map = new HashMap<>();
            map.put("id", String.valueOf(currentSong.id));
            retrofit2.Call<SongJson> call = RetrofitClient.createService(ApiService.class).getSongJson(
                    "song/view", map);
            // Cancelling the loading dialog only closes it; the request keeps running and its
            // callback still acts.
            getBaseActivity().showLoading(getString(R.string.loading_please), true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
            call.enqueue(new retrofit2.Callback<SongJson>() {
                @Override
                public void onResponse(retrofit2.Call<SongJson> songCall, retrofit2.Response<SongJson> response) {
                    // Callbacks arriving after the popup has lost its context are ignored, loading
                    // dialog included.
                    if ((MainActivity) getContext() != null) {
                        getBaseActivity().hideLoading();
                        if (response.isSuccessful()) {
                            SongJson songJson = response.body();
                            if (songJson != null) {
                                // A download starts only when the server code equals
                                // ApiConstants.SUCCESS_CODE, data is present and listProfile has
                                // at least one entry. Any other body toasts the server's error
                                // message. A failed HTTP response or null body only hides the
                                // loading dialog.
                                boolean success = songJson.getErrorCode() == ApiConstants.SUCCESS_CODE;
                                Song song = songJson.getData();
                                if (success && song != null && song.listProfile != null
                                        && song.listProfile.size() > 0) {
                                    if (NhacApplication.isLoggedIn())
                                    {
                                        // The fetched song replaces currentSong for the download,
                                        // so the album context known locally (album id, title,
                                        // image, artist and description) is copied onto it.
                                        if (currentSong != null) {
                                            song.loadFromAlbumId = currentSong.loadFromAlbumId;
                                            song.urlImageAlbum = currentSong.urlImageAlbum;
                                            song.loadFromAlbumTitle = currentSong.loadFromAlbumTitle;
                                            song.albumArtistName = currentSong.albumArtistName;
                                            song.albumDescripTion = currentSong.albumDescripTion;
                                            song.albumArtistId = currentSong.albumArtistId;
                                        }
                                        ((MainActivity) getContext()).startDownload(song, downloadDelegate, false);
                                    } else {
                                        ((MainActivity) getActivity()).showLoginDialog();

                                    }
                                } else {
                                    ((MainActivity) getActivity()).showToast(songJson.getErrorMsg());
                                }
                            }
                        }
                    }
                }

                // Network failures show a connection error toast and hide the loading dialog.
                @Override
                public void onFailure(retrofit2.Call<SongJson> songCall, Throwable t) {
                    if ((MainActivity) getContext() != null) {
                        ((MainActivity) getActivity()).showToast(getString(R.string.connect_server_error));
                        ((MainActivity) getActivity()).hideLoading();
                    }
                }
            });
        }
        realm.close();
    }

    /**
     * Called when a download begins; it relabels the row at index 5 as downloading. If that row is
     * missing or is not a PopupMenuItem, the exception is printed and the list is left as it is.
     */
    private Song.DownloadDelegate downloadDelegate = new Song.DownloadDelegate() {
        @Override
        public void onDownloading() {
            try {
                PopupMenuItem popupMenuItem3 = (PopupMenuItem) adapter.getItem(5);
                popupMenuItem3.title = getString(R.string.downloading);
                popupMenuItem3.drawbleId = R.drawable.ic_popup_downloading;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Any "media downloading" broadcast applies the same relabel to row 5; the intent's contents
     * are not read.
     */
    private BroadcastReceiver downloadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                PopupMenuItem popupMenuItem3 = (PopupMenuItem) adapter.getItem(5);
                popupMenuItem3.title = getString(R.string.downloading);
                popupMenuItem3.drawbleId = R.drawable.ic_popup_downloading;
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * On each completed system download this checks, after a 200 ms delay, whether this song now
     * has a finished record for the last stored login id. If so, row 5 is relabelled as
     * downloaded. If the fragment is detached by then, the check is skipped.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {

                // Give the download bookkeeping a moment before checking the stored state
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() != null)
                        {
                            RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(getActivity());
                            Realm.setDefaultConfiguration(realmConfig);
                            Realm realm =  Realm.getDefaultInstance();
                            // The account is taken from LoginStorage's last login id, which must
                            // parse as an int; with no song or no stored login, nothing is
                            // updated.
                            if (currentSong!=null && !TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext())))
                            {
                                int id = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                                RealmResults<SongRealm> ss =  realm.where(SongRealm.class)
                                        .equalTo("id", currentSong.id).equalTo("idAccount", id).equalTo("isDownloading",false).findAll();
                                // Only records with isDownloading false count, so a song still in
                                // progress keeps its downloading label.
                                if (ss.size()>0)
                                {
                                    try {
                                        PopupMenuItem popupMenuItem3 = (PopupMenuItem) adapter.getItem(5);
                                        popupMenuItem3.title = getString(R.string.downloaded);
                                        popupMenuItem3.drawbleId = R.drawable.ic_downloaded;
                                        adapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            realm.close();

                        }

                    }
                },200);

            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy() {
        // All four receivers are unregistered in one try block: the first failure skips the rest,
        // and super.onDestroy() still runs.
        try {
            getContext().unregisterReceiver(downloadCompleteReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadingReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(accountChangeReceiver);
            unregisterAlbumReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected int autoLoginVegaId() {
        // Same header layout as the compact popup, read by initHeader below.
        return R.layout.item_popup_song_header;
    }

    @Override
    protected void initHeader() {
        currentSong = (Song) getArguments().getSerializable("song_data");
        tvSubTitle = (TextView) rootView.findViewById(R.id.tv_sub_title);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        ivThumb = (AutoResizeImageView) rootView.findViewById(R.id.iv_thumb);
        ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // Artwork lookup matches the compact popup: <filesDir>/<lastLoginId>/Song/<songId>.png for
        // offline songs (login 12, song 345 gives .../12/Song/345.png), then the blurred Universal
        // Image Loader fallback, and the project ImageLoader for online songs or no stored login.
        if (currentSong.isOffline)
        {
            if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
                int loginId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                File imagefile = new File(getContext().getFilesDir() + "/" + loginId + "/Song/" +
                        currentSong.id + ".png");
                if (imagefile.exists()) {
                    Bitmap b = BitmapFactory.decodeFile(imagefile.getAbsolutePath());
                    ivThumb.setImageBitmap(b);
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(currentSong.getArtistImageUrl(), ivThumb,
                            BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
                }
            } else
                ImageLoader.load(this, currentSong.getArtistImageUrl(), R.drawable.avatar_default, ivThumb);
        }else
            ImageLoader.load(this, currentSong.getArtistImageUrl(), R.drawable.avatar_default, ivThumb);
        tvTitle.setText(currentSong.title);
        tvSubTitle.setText(currentSong.artistName);
        tvTitle.setTextColor(getBaseActivity().getResources().getColor(R.color.text_title_item));
        tvSubTitle.setTextColor(getBaseActivity().getResources().getColor(R.color.sub_title_item));
    }

}
