/*
 * Drives the song cover tab of the player screen: it shows the current song's cover, a circular
 * progress ring with elapsed time, and the download, like and option buttons, and it reports
 * listening statistics. initViews takes the playing song from SongPlayerManager, starts a
 * once-a-second tick through CoverProgressHandler, and calls autoLoginVegaId to bind views and
 * read the download state from Realm. Receivers registered in onAttach keep the icons, the
 * play/pause/seek counters and the player state current. handlePlaybackState starts a 20-second
 * loop that calls sendBigData. That method turns the counters held in dataLog into one report,
 * either built in place by fillDataLog or stored first through createOfflineLogRealm, and sends
 * it. dataLog is then replaced so the next window starts from zero.
 */
package vn.com.mimenix.nhac.vn.songPlayer.screen_player;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.exceptions.RealmMigrationNeededException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.AlbumCheckRequest;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.CircleImageView;
import vn.com.mimenix.nhac.vn.customview.CircularSeekBar;
import vn.com.mimenix.nhac.vn.customview.CircularSeekBar.OnSeekChangeListener;
import vn.com.mimenix.nhac.vn.database.DataLogRealm;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.playlistdialog.AddSongToPlaylistPopup;
import vn.com.mimenix.nhac.vn.playlistdialog.SongInfoDialog;
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.nhac.vn.model.DataLog;
import vn.com.mimenix.nhac.vn.model.PlayerType;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongJson;
import vn.com.mimenix.nhac.vn.model.SongProfile;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.popupnew.SongPopupCompactFragment;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup;
import vn.com.mimenix.nhac.vn.popupnew.SongVipBlockPopup2;
import vn.com.mimenix.nhac.vn.songPlayer.BottomMiniPlayer;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.TimeUtils;

import static vn.com.mimenix.nhac.vn.model.PlayerType.Type.STATE_BUFFERING;
import static vn.com.mimenix.nhac.vn.model.PlayerType.Type.STATE_PAUSE;
import static vn.com.mimenix.nhac.vn.model.PlayerType.Type.STATE_PLAY;

/**
 * Most methods here read the song field and the bound views without null checks, so they depend on
 * initViews having found a current song and run autoLoginVegaId.
 */
public class SongCoverFragment extends NetworkFragment {
    /**
     * Set in initViews from the playing song, and replaced by the server copy in loadSongDetail;
     * clickListener reads the playing song directly instead.
     */
    private Song song;
    /**
     * Read from the fragment arguments; updateProgress sets it to true after its first tick.
     */
    private boolean startFromBottomMiniPlayer = false;
    /**
     * Null until the first initViews and set back to null in onDetach, so every use checks it
     * first.
     */
    private CoverProgressHandler handler3;
    /**
     * Guards handlePlaybackState so the report loop is posted from there at most once per fragment
     * instance, because nothing shown resets the count.
     */
    private int bigDataCount = 0;
    private boolean isDownloaded = false;
    /**
     * Null until the first real state arrives; updatePlayerState(null) flushes time without
     * changing it.
     */
    private PlayerType.Type lastPlayerState = null;
    /**
     * Epoch seconds as an int marking when the current player-state interval began.
     */
    private int lastTimestamp = (int) (System.currentTimeMillis() / 1000);
    /**
     * Epoch seconds when an error interval began; zero means no interval is open.
     */
    private int errorStartTime = 0;
    private ImageButton btDownload, btStatus;
    /**
     * Holds an unmanaged copy from copyFromRealm, so it stays readable after its Realm instance is
     * closed.
     */
    private SongRealm downloadedSong;

    /**
     * Fires on the local "buy album success" broadcast and replays a download-button click, so
     * clickListener runs the same download path again after the purchase.
     */
    private BroadcastReceiver buyAlbumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((MainActivity) getActivity()).buyAlbumSuccess = true;
            btDownload.performClick();
        }
    };

    /**
     * On the local "account change" broadcast, reloads the song detail so the like icon follows
     * the newly signed-in account.
     */
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (song != null) {
                // loadSongDetail reads song.saveDetail, so it is only called once song is set.
                loadSongDetail();
            }
        }
    };
    /**
     * Handles the local "media downloading" broadcast by switching btDownload to the animated
     * downloading icon when a Realm row for the playing song and the last login account exists.
     */
    private BroadcastReceiver mediaDownloadingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() != null) {
                try {
                    // This local shadows the song field and always refers to the song now playing.
                    Song song = SongPlayerManager.getCurrentSong();
                    // Every Realm access in this class sets the default configuration, opens the
                    // default instance and closes it before leaving.
                    Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
                    Realm realm = Realm.getDefaultInstance();
                    if (song != null) {
                        int accountId = 0;
                        try {
                            // A missing or non-numeric login id leaves the account at 0, so the
                            // lookup then matches rows stored under account 0.
                            accountId = Integer.valueOf(LoginStorage.getLastLoginId(getContext()));
                        } catch (NumberFormatException ignore) {
                        }
                        // Only the count matters: any matching row, finished or still downloading,
                        // selects the downloading icon.
                        int size = realm.where(SongRealm.class)
                                .equalTo("idAccount", accountId)
                                .equalTo("id", song.id)
                                .findAll()
                                .size();
                        if (size > 0) {
                            isDownloaded = false;
                            btDownload.setImageResource(R.drawable.ic_main_player_downloading);
                            // The cast works only when the drawable is an animation list; any
                            // other drawable throws and is caught, leaving a static image.
                            try {
                                ((AnimationDrawable) btDownload.getDrawable()).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    realm.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Handles the global "album_change" broadcast, which carries a SongPut as the "song" extra,
     * and updates the like state only when its id matches the playing song.
     */
    private BroadcastReceiver albumChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SongPut song1Put = (SongPut) intent.getSerializableExtra("song");
            if (song1Put != null && SongPlayerManager.getCurrentSong() != null && SongPlayerManager.getCurrentSong().id == song1Put.id) {
                // This writes the favourite flag onto the song field, which loadSongDetail may
                // have replaced with a fetched copy.
                song.favourite = song1Put.favorite;
                if (song1Put.favorite) {
                    btStatus.setImageResource(R.drawable.ic_like_song);
                } else {
                    btStatus.setImageResource(R.drawable.ic_dislike_player);
                }
            }
        }
    };
    /**
     * Listens to the system DownloadManager completion broadcast and, 200 ms later, resets the
     * download icon from the stored Realm row.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed run checks again because the fragment may have been detached or
                    // playback cleared during the delay.
                    if (getActivity() != null && SongPlayerManager.getCurrentSong() != null) {
                        RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(getActivity());
                        Realm.setDefaultConfiguration(realmConfig);
                        Realm realm;
                        try {
                            realm = Realm.getDefaultInstance();
                        } catch (RealmMigrationNeededException exception) {
                            if (realmConfig != null) {
                                Realm.deleteRealm(realmConfig);
                            }
                            realm = Realm.getDefaultInstance();
                        }
                        SongRealm songRealm = null;
                        // When signed out no lookup happens, songRealm stays null and the plain
                        // download icon is shown.
                        if (NhacApplication.isLoggedIn()) {
                            songRealm = (SongRealm) realm.where(SongRealm.class)
                                    .equalTo("id", SongPlayerManager.getCurrentSong().id)
                                    .equalTo("idAccount", NhacApplication.getAccount().id)
                                    .findFirst();
                        }

                        // Icon selection: a finished row gives the downloaded icon, a row still
                        // downloading gives the downloading icon, and no row gives the download
                        // icon.
                        if (songRealm != null && !songRealm.isDownloading()) {
                            isDownloaded = true;
                            btDownload.setImageResource(R.drawable.ic_downloaded);
                        } else {
                            isDownloaded = false;
                            if (songRealm != null) {

                                if (songRealm.isDownloading()) {
                                    btDownload.setImageResource(R.drawable.ic_main_player_downloading);
                                } else {
                                    btDownload.setImageResource(R.drawable.ic_main_player_download);
                                }
                            } else {
                                btDownload.setImageResource(R.drawable.ic_main_player_download);
                            }
                        }
                        realm.close();
                    }
                }
            }, 200);


        }
    };

    /**
     * Passed to MainActivity.startDownload so the button switches to the downloading icon once the
     * download begins.
     */
    private Song.DownloadDelegate downloadDelegate = new Song.DownloadDelegate() {
        @Override
        public void onDownloading() {
            // The check on btDownload lets the callback arrive before the views are bound without
            // failing.
            if (btDownload != null) {
                btDownload.setImageResource(R.drawable.ic_main_player_downloading);
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        // The layout must contain every view id that autoLoginVegaId and updateActiveMessageView
        // look up.
        return R.layout.tab_song_cover;
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    protected void initViews() {
        // With no current song, or when not added, nothing is bound, and later code that touches
        // views or the song field would see nulls.
        Song song = SongPlayerManager.getCurrentSong();
        if (isAdded() && song != null) {

            Bundle bundle = getArguments();
            if (bundle != null) {
                // Defaults to false when the flag is absent, so the first tick shows 00:00.
                startFromBottomMiniPlayer = bundle.getBoolean("start_from_bottom_mini_player", false);
            }
            this.song = song;
            // A repeat initViews must not start a second tick loop, so pending ticks are
            // removed before the new one is sent.
            if (handler3 != null) {
                handler3.removeMessages(KEY_PROGRESS_UPDATE);
            } else {
                handler3 = new CoverProgressHandler(SongCoverFragment.this);
            }
            handler3.sendEmptyMessage(KEY_PROGRESS_UPDATE);
            // Binds the views and sets the buttons; it must run before the ad view setup below and
            // before any receiver touches the views.
            autoLoginVegaId();

            // The ad SDK is initialized on each initViews before the banner request is made.
            MobileAds.initialize(getActivity(), getString(R.string.admob_app_id));

            adView = (AdView) rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Ads are hidden only for a signed-in account whose package_id is non-empty and not
            // "0"; for example "5" hides the banner, while "" or "0" keeps it.
            if (NhacApplication.isLoggedIn()) {
                if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                    adView.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Adds the seconds spent in the previous state to the matching dataLog.pst counter when the
     * state changes. Example: PLAY began at 100, PAUSE arrives at 130, so playing grows by 30,
     * lastPlayerState becomes PAUSE and lastTimestamp becomes 130.
     */
    private void updatePlayerState(PlayerType.Type state) {

        Log.e("oldTime", lastTimestamp + "");

        int currentTimestamp = (int) (System.currentTimeMillis() / 1000);
        // The elapsed time is worked out before the early return, but a repeated state leaves
        // lastTimestamp untouched.
        int sendTimestamp = currentTimestamp - lastTimestamp;
        // A repeated state keeps its interval running so the time is counted at the next change.
        if (state != null && state == lastPlayerState) {
            return;
        }

        // A null state counts as a change for these checks, so the time of the current state is
        // flushed while that state is kept.
        if (lastPlayerState == STATE_PLAY) {
            if (state != STATE_PLAY) {
                dataLog.pst.playing += sendTimestamp;
            }
        }
        if (lastPlayerState == STATE_PAUSE) {
            if (state != STATE_PAUSE) {
                dataLog.pst.pause += sendTimestamp;
            }
        }
        if (lastPlayerState == STATE_BUFFERING) {
            if (state != STATE_BUFFERING) {
                dataLog.pst.buffer += sendTimestamp;
            }
        }
        // Null never overwrites the stored state, so the flush in sendBigData keeps the tracking
        // going.
        if (state != null) {
            lastPlayerState = state;
        }
        // Restarts the interval here, so the next change counts only the time from this call.
        lastTimestamp = (int) (System.currentTimeMillis() / 1000);
        // When an error interval is open, its length goes into pst.error and it is closed.
        if (errorStartTime > 0) {
            dataLog.pst.error += (int) (System.currentTimeMillis() / 1000 - errorStartTime);
            errorStartTime = 0;
        }

    }

    /**
     * The report window being built: receivers and the seek listener increment its counters, and
     * sendBigData replaces it with a fresh instance after each send.
     */
    private DataLog dataLog = new DataLog();

    @Override
    public void onResume() {
        super.onResume();

        // adView is bound only inside initViews, so when that was skipped the call throws and the
        // exception is caught.
        try {
            adView.resume();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        // Pauses the banner before the superclass pause, with the same null handling as onResume.
        try {
            adView.pause();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Local broadcasts go through LocalBroadcastManager, while player status, download completion
     * and album change are registered on the context; onDestroy releases all of them except
     * playerStatusReceiver, which onDetach releases.
     */
    @Override
    public void onAttach(Context context) {
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(accountChangeReceiver, new IntentFilter("account change"));
        if (resetTimeReceiver != null) {
            IntentFilter statusPlayPause = new IntentFilter("status click pause");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(resetTimeReceiver, statusPlayPause);
        }
        if (clickPlayPauseReceiver != null) {
            IntentFilter clickPlayPauseStatus = new IntentFilter("click pause play");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(clickPlayPauseReceiver, clickPlayPauseStatus);
        }
        if (playerStatusReceiver != null) {
            // The filter comes from BottomMiniPlayer, so this receiver hears the same player
            // status actions as the mini player.
            getContext().registerReceiver(playerStatusReceiver, BottomMiniPlayer.getIntentFilterSongStatus());
        }
        if (buyAlbumReceiver != null) {
            IntentFilter intentFilterBuyAlbum = new IntentFilter("buy album success");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(buyAlbumReceiver, intentFilterBuyAlbum);
        }
        if (mediaDownloadingReceiver != null) {
            IntentFilter intentFilterDownloading = new IntentFilter("media downloading");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mediaDownloadingReceiver, intentFilterDownloading);
        }
        if (downloadCompleteReceiver != null) {
            // This is the system DownloadManager completion action, so it fires for any finished
            // DownloadManager download, not only this song's.
            IntentFilter intentFilterDownloadComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            getContext().registerReceiver(downloadCompleteReceiver, intentFilterDownloadComplete);
        }
        if (albumChangeReceiver != null) {
            IntentFilter intentFilterAlbumChange = new IntentFilter("album_change");
            getContext().registerReceiver(albumChangeReceiver, intentFilterAlbumChange);
        }
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {

        // Each unregister sits in its own try, so a receiver that is not registered cannot stop
        // the others from being released.
        try {
            if (mediaDownloadingReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaDownloadingReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (clickPlayPauseReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(clickPlayPauseReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (buyAlbumReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(buyAlbumReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (downloadCompleteReceiver != null) {
                getContext().unregisterReceiver(downloadCompleteReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (albumChangeReceiver != null) {
                getContext().unregisterReceiver(albumChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (resetTimeReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(resetTimeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (accountChangeReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(accountChangeReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The banner is destroyed here, after all receivers are released and before the
            // superclass teardown.
            if (adView != null) {
                adView.destroy();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * These view fields are bound in autoLoginVegaId and stay null until it runs.
     */
    private LinearLayout layoutOptionButton;
    private View viewNull1, viewNull2;
    private TextView tvOpeningSong;
    private LinearLayout layoutMusicInDevice;
    private CircleImageView imgCover, imgTop;
    private CircularSeekBar progressBar;
    private TextView tvCurrentTime;
    private AdView adView;
    private FrameLayout layoutOption;

    /**
     * Binds the views and sets the download and like buttons for the current song. It expects song
     * to be non-null, which initViews guarantees before calling it.
     */
    private void autoLoginVegaId() {
        imgCover = (CircleImageView) rootView.findViewById(R.id.img_cover_album);
        imgTop = (CircleImageView) rootView.findViewById(R.id.image_top);
        progressBar = (CircularSeekBar) rootView.findViewById(R.id.song_progress);
        tvCurrentTime = (TextView) rootView.findViewById(R.id.tv_current_time);
        viewNull1 = rootView.findViewById(R.id.view_null_1);
        viewNull2 = rootView.findViewById(R.id.view_null_2);
        tvOpeningSong = (TextView) rootView.findViewById(R.id.tv_opening_song);
        rootView.findViewById(R.id.bt_add_player).setOnClickListener(clickListener);
        rootView.findViewById(R.id.bt_setting).setOnClickListener(clickListener);
        rootView.findViewById(R.id.bt_popup_player).setOnClickListener(clickListener);
        rootView.findViewById(R.id.bt_info).setOnClickListener(clickListener);
        rootView.findViewById(R.id.bt_add).setOnClickListener(clickListener);
        layoutOptionButton = (LinearLayout) rootView.findViewById(R.id.layout_option_button);
        layoutOption = (FrameLayout) rootView.findViewById(R.id.layout_option);
        layoutMusicInDevice = (LinearLayout) rootView.findViewById(R.id.layout_music_in_device);
        btDownload = (ImageButton) rootView.findViewById(R.id.bt_download);
        btDownload.setOnClickListener(clickListener);
        // A nonzero "check_show_download" preference hides the download button; zero, also the
        // default, shows it.
        if (PreferencesUtils.getInt2("check_show_download", getContext(), 0) != 0) {
            btDownload.setVisibility(View.GONE);
        } else {
            btDownload.setVisibility(View.VISIBLE);
        }
        btStatus = (ImageButton) rootView.findViewById(R.id.bt_status_song);
        // The like button hands the song field to MainActivity, whose favourite change is reported
        // back through albumChangeReceiver.
        btStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() != null) {
                    ((MainActivity) getContext()).toggleSongFavourite(song);
                }
            }
        });
        // The ring works in per-mille, so 1000 is the whole song and 250 is a quarter of it.
        progressBar.setMax(1000);
        if (song != null) {
            setupPlayerUi();
        }
        // The top image starts fully transparent.
        imgTop.setAlpha(0.0f);

        // Offline songs get the offline layout; every other song gets the option buttons.
        if (song.isOffline) {
            showOfflineLayout();
        } else {
            showOnlineLayout();
        }

        // The popup button is shown when the song has a positive artist id, a nonzero album count,
        // or is offline; otherwise it is hidden.
        if (song.artistId > 0 || song.albumCount != 0 || song.isOffline) {
            rootView.findViewById(R.id.bt_popup_player).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.bt_popup_player).setVisibility(View.GONE);
        }
        if (song.favourite) {
            btStatus.setImageResource(R.drawable.ic_like_song);
        } else {
            btStatus.setImageResource(R.drawable.ic_dislike_player);
        }

        // If the schema no longer matches, the stored database is deleted and reopened, as in
        // downloadCompleteReceiver.
        RealmConfiguration realmConfig = RealmConfigProvider.createRealmConfig(getActivity());
        Realm.setDefaultConfiguration(realmConfig);
        Realm realm;
        try {
            realm = Realm.getDefaultInstance();
        } catch (RealmMigrationNeededException exception) {
            Realm.deleteRealm(realmConfig);
            realm = Realm.getDefaultInstance();
        }
        // The Realm lookup runs only for a signed-in account, keyed by song id and account id.
        if (NhacApplication.isLoggedIn()) {
            downloadedSong = (SongRealm) realm.where(SongRealm.class)
                    .equalTo("id", song.id)
                    .equalTo("idAccount", NhacApplication.getAccount().id)
                    .findFirst();
            if (downloadedSong != null) {
                // Copying before realm.close keeps the row usable by later code.
                downloadedSong = realm.copyFromRealm(downloadedSong);
            }
        }

        // isDownloaded is true both for a finished row and for one still downloading; only the
        // icon tells the two apart.
        if (downloadedSong != null) {
            isDownloaded = true;
            if (downloadedSong.isDownloading()) {
                btDownload.setImageResource(R.drawable.ic_main_player_downloading);
            } else {
                btDownload.setImageResource(R.drawable.ic_downloaded);
            }
        } else {
            isDownloaded = false;
            btDownload.setImageResource(R.drawable.ic_main_player_download);
        }
        realm.close();

    }

    /**
     * Refreshes the like icon and the active-message layout, either from the cached song when
     * saveDetail is set or from a "song/view" request keyed by the song id.
     */
    private void loadSongDetail() {
        if (song.saveDetail) {
            if (song.favourite) {
                btStatus.setImageResource(R.drawable.ic_like_song);
            } else {
                btStatus.setImageResource(R.drawable.ic_dislike_player);
            }
            updateActiveMessageView();
        } else {
            Map<String, String> data = new HashMap<>();
            data.put("id", String.valueOf(song.id));
            Call<SongJson> call = RetrofitClient.createService(ApiService.class).getSongJson("song/view", data);
            call.enqueue(new Callback<SongJson>() {
                @Override
                public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                    if (response.isSuccessful()) {
                        SongJson baseResponse = response.body();
                        if (baseResponse != null) {
                            if (baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                                // The server copy replaces the song field, so later reports and
                                // clicks on the like button use its values.
                                song = baseResponse.getData();
                                if (song.favourite) {
                                    btStatus.setImageResource(R.drawable.ic_like_song);
                                } else {
                                    btStatus.setImageResource(R.drawable.ic_dislike_player);
                                }
                                updateActiveMessageView();
                            }
                        }
                    }
                }

                // A failed request leaves the icon and layout as they were.
                @Override
                public void onFailure(Call<SongJson> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Offline songs never show the option row; the in-device panel appears only when the song is
     * not flagged isInDevice.
     */
    private void showOfflineLayout() {
        if (!song.isInDevice) {
            layoutOptionButton.setVisibility(View.GONE);
            layoutMusicInDevice.setVisibility(View.VISIBLE);
        } else {
            layoutOptionButton.setVisibility(View.GONE);
            layoutMusicInDevice.setVisibility(View.GONE);
        }

    }

    /**
     * Online songs show the option row and hide the in-device panel.
     */
    private void showOnlineLayout() {
        layoutMusicInDevice.setVisibility(View.GONE);
        layoutOptionButton.setVisibility(View.VISIBLE);
    }

    /**
     * Resets the time and ring, then loads the cover. For a signed-in user it first tries a local
     * PNG, for example filesDir/42/Song/7.png for account 42 and song 7; otherwise it loads the
     * artist image URL with a blurred default placeholder.
     */
    private void setupPlayerUi() {
        tvCurrentTime.setText("00:00");
        progressBar.setProgress(0);

        progressBar.setOnSeekBarChangeListener(seekBarListener);

        if (NhacApplication.isLoggedIn()) {
            // The last login id is parsed as an int here without a catch, unlike the parsing in
            // the receivers.
            int uid = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            File file = new File(getContext().getFilesDir() + "/" + uid + "/Song/" + song.id + ".png");
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                imgCover.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), imgCover, BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
            }
        } else {
            ImageLoader.getInstance().displayImage(song.getArtistImageUrl(), imgCover, BlurImageLoader.create(R.drawable.avatar_default, getActivity()));
        }

    }

    /**
     * The message code for a progress tick; removing messages with this code cancels every pending
     * tick.
     */
    private static final int KEY_PROGRESS_UPDATE = 1000;

    /**
     * A plain Handler on the looper of the thread that builds the fragment; it runs the reporting
     * loop.
     */
    private Handler bigDataHandler = new Handler();
    /**
     * Sends one report, then reposts itself 20 seconds later for as long as the fragment is added;
     * once it is not, the loop stops. Example: started at 0, it reports at 20, 40, 60 seconds.
     */
    private Runnable bigDataRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && isAdded()) {
                sendBigData();
                bigDataHandler.postDelayed(this, 1000 * 20);
            } else {
                bigDataHandler.removeCallbacks(this);
            }
        }
    };

    /**
     * An offline song is reported only when a finished download exists. Its report is first stored
     * in Realm and then sent if the device is online, and the row is deleted after a 204 reply. An
     * online song's report is built in place and sent, and the reply is ignored.
     */
    private void sendBigData() {

        if (song.isOffline) {
            if (hasDownloadedSong()) {
                Log.e("Build log:", "start build log");
                // Flushes the time of the current state into dataLog before its counters are
                // copied into the stored row.
                updatePlayerState(null);
                DataLogRealm dataLogRealm = createOfflineLogRealm();
                final DataLog dataLog = toDataLog(dataLogRealm);
                // A new window starts here. The local copy, which shadows the field, is what gets
                // sent and later matched for deletion.
                this.dataLog = new DataLog();

                // While offline the stored row stays in Realm, and nothing shown here sends it
                // later.
                if (NetworkStatusReceiver.isConnected()) {
                    String jsonData = new Gson().toJson(dataLog);
                    // NO_WRAP keeps the encoded payload on one line, so it can be appended
                    // directly to the collect URL.
                    String base64Data = AppUtils.base64Encode(jsonData, android.util.Base64.NO_WRAP);
                    Log.e("Big data", new Gson().toJson(dataLog));
                    String apis = getString(R.string.collect_url) + base64Data;
                    RetrofitClient.createService(ApiService.class).getRawUrl(apis).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            if (response.code() == 204) {
                                deleteReportedLog(dataLog);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                }

            }
        } else {
            // fillDataLog sets the identity and context fields; the flush below then adds the time
            // of the current state.
            fillDataLog();
            updatePlayerState(null);
            final String json = new Gson().toJson(dataLog);
            String base64Data = AppUtils.base64Encode(json, android.util.Base64.NO_WRAP);
            Log.e("Big data", new Gson().toJson(dataLog));
            this.dataLog = new DataLog();
            final String apis = getString(R.string.collect_url) + base64Data;
            RetrofitClient.createService(ApiService.class).getRawUrl(apis).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {

                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {

                }
            });
        }


    }

    /**
     * Finds the stored row by its ctime second, and deletes it inside a transaction because Realm
     * writes need one.
     */
    private void deleteReportedLog(final DataLog log) {
        if (getActivity() != null) {
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    DataLogRealm logRealm = realm.where(DataLogRealm.class).equalTo("ctime", log.ctime).findFirst();
                    if (logRealm != null) {
                        Log.e("delete Log", "finish del");
                        logRealm.deleteFromRealm();
                    }
                }
            });
            realm.close();
        }
    }

    /**
     * Copies a stored offline row into a DataLog for sending. cstr is the current time, lst is
     * "offline", and the profile-change and caption counters are zero; any exception gives null.
     */
    private DataLog toDataLog(DataLogRealm dataLogRealm) {
        DataLog log = null;
        try {
            log = new DataLog();
            log.uid = dataLogRealm.getUid();
            log.vid = dataLogRealm.getVid();
            log.msi = dataLogRealm.getMsi();
            log.etime = dataLogRealm.getEtime();
            log.pid = dataLogRealm.getPid();
            log.ctime = dataLogRealm.getCtime();
            log.cstr = AppUtils.formatDate(Calendar.getInstance().getTimeInMillis());
            // 20 matches the report period in seconds used by the reporting loop.
            log.du = 20;
            log.cid = dataLogRealm.getCid();
            log.ctype = dataLogRealm.getCtype();
            log.uso = dataLogRealm.getUso();
            log.ume = dataLogRealm.getUme();
            log.ute = dataLogRealm.getUte();
            log.uco = dataLogRealm.getUco();
            log.uca = dataLogRealm.getUca();
            log.em = dataLogRealm.getEm();
            log.aid = dataLogRealm.getAid();
            log.pro.highQuality = dataLogRealm.getHighQuality();
            log.pro.lowQuality = dataLogRealm.getLowQuality();
            log.pst.buffer = dataLogRealm.getBuffer();
            log.pst.playing = dataLogRealm.getPlaying();
            log.pst.pause = dataLogRealm.getPause();
            log.pst.idle = dataLogRealm.getIdle();
            log.pst.error = dataLogRealm.getError();
            log.event.play = dataLogRealm.getPlayEvent();
            log.event.pause = dataLogRealm.getPauseEvent();
            log.event.seek = dataLogRealm.getSeekEvent();
            log.event.user_change_profile = 0;
            log.event.auto_change_profile = 0;
            log.event.change_caption = 0;
            log.pos = dataLogRealm.getPos();
            log.dti = dataLogRealm.getDti();
            log.os = "Android";
            log.osv = Build.VERSION.RELEASE;
            log.br = dataLogRealm.getBr();
            log.brv = dataLogRealm.getBrv();
            log.did = dataLogRealm.getDid();
            log.c = dataLogRealm.getC();
            log.s = dataLogRealm.getS();
            log.ua = dataLogRealm.getUa();
            log.url = dataLogRealm.getUrl();
            log.ref = dataLogRealm.getRef();
            log.act = dataLogRealm.getAct();
            log.sr = dataLogRealm.getSr();
            log.ptype = dataLogRealm.getPtype();
            log.sid = dataLogRealm.getSid();
            log.lst = "offline";
            log.o = "";

        } catch (Exception e) {
            e.printStackTrace();
            log = null;
        }

        return log;
    }

    /**
     * Writes one offline report row in its own transaction and returns an unmanaged copy of it. Time
     * counters are in seconds; pos and dti are converted from milliseconds.
     */
    private DataLogRealm createOfflineLogRealm() {
        // The created row belongs to this Realm instance, so the unmanaged copy must be taken
        // before the finally block closes it.
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
        Realm realm = Realm.getDefaultInstance();

        realm.beginTransaction();
        try {
        DataLogRealm dataLogRealm = realm.createObject(DataLogRealm.class);

        if (NhacApplication.isLoggedIn()) {
            dataLogRealm.setUid(NhacApplication.getAccount().id);
            dataLogRealm.setVid(NhacApplication.getAccount().id);
            dataLogRealm.setMsi(NhacApplication.getAccount().phoneNumber);
            dataLogRealm.setPid(parsePackageId(NhacApplication.getAccount().package_id));
            // etime comes from package_expires only for a real package, meaning package_id is
            // non-empty and not "0"; otherwise it is 0.
            if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                dataLogRealm.setEtime((int) AppUtils.parseTimestamp(NhacApplication.getAccount().package_expires));
            } else {
                dataLogRealm.setEtime(0);
            }
        } else {
            dataLogRealm.setUid(0);
            dataLogRealm.setVid(0);
            dataLogRealm.setMsi(String.valueOf(0));
            dataLogRealm.setEtime(0);
            dataLogRealm.setPid(0);

        }
        // ctime is epoch seconds; deleteReportedLog later uses it to find this row.
        dataLogRealm.setCtime((int) (System.currentTimeMillis() / 1000));
        dataLogRealm.setDu(20);
        dataLogRealm.setCid(song.id);
        dataLogRealm.setCtype("song");
        dataLogRealm.setUso("");
        dataLogRealm.setUme("");
        dataLogRealm.setUte("");
        dataLogRealm.setUco("");
        dataLogRealm.setUca("");
        dataLogRealm.setEm(0);
        dataLogRealm.setAid(song.albumId);

        dataLogRealm.setBuffer(0);
        dataLogRealm.setPlaying(dataLog.pst.playing);
        // The playing seconds go to the low-quality counter when idProfileDownload is 1, and to
        // high quality otherwise; only one of the two is set.
        if (song.idProfileDownload == 1) {
            dataLogRealm.setLowQuality(dataLog.pst.playing);
        } else {
            dataLogRealm.setHighQuality(dataLog.pst.playing);
        }
        dataLogRealm.setPause(dataLog.pst.pause);
        dataLogRealm.setIdle(0);
        dataLogRealm.setError(0);

        dataLogRealm.setSeekEvent(dataLog.event.seek);
        dataLogRealm.setPauseEvent(dataLog.event.pause);
        dataLogRealm.setUser_change_profile(0);
        dataLogRealm.setAuto_change_profile(0);
        dataLogRealm.setChange_caption(0);
        dataLogRealm.setPlayEvent(dataLog.event.play);

        dataLogRealm.setPos(SongPlayerManager.getCurrentPosition() / 1000);
        dataLogRealm.setDti(SongPlayerManager.getDuration() / 1000);
        dataLogRealm.setOs("Android");
        dataLogRealm.setOsv(Build.VERSION.RELEASE);
        dataLogRealm.setBr("");
        dataLogRealm.setBrv("");
        dataLogRealm.setDid(AppUtils.getDeviceId(getActivity()));
        if (NhacApplication.isTablet) {
            dataLogRealm.setC("APP_ANDROID_TABLET");
        } else {
            dataLogRealm.setC("APP_ANDROID_SMARTPHONE");
        }
        dataLogRealm.setS("");
        dataLogRealm.setUa("");
        dataLogRealm.setUrl("");
        dataLogRealm.setRef("");
        dataLogRealm.setAct("play_song");
        dataLogRealm.setSr("rand");
        dataLogRealm.setPtype("NotDRM");
        dataLogRealm.setSid(0);
        dataLogRealm.setLst("offline");
        dataLogRealm.setO("");
        dataLogRealm.setV(AppUtils.getAppVersion(getActivity()));

        // On success the commit comes before the copy; on a runtime failure the catch below
        // cancels the open transaction and rethrows.
        realm.commitTransaction();
        return realm.copyFromRealm(dataLogRealm);
        } catch (RuntimeException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            throw e;
        } finally {
            realm.close();
        }
    }

    /**
     * Parses a package id to an int, falling back to 0; for example "12" gives 12, while "", "abc"
     * or null give 0.
     */
    private int parsePackageId(String packageId) {
        try {
            return Integer.parseInt(packageId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Fills the online report in place. An empty or non-numeric package_id is reported as pid 0.
     */
    private void fillDataLog() {
        if (song != null) {
            try {
                // Signed-in accounts report their id for both uid and vid, plus the phone number;
                // signed-out users report zeros.
                if (NhacApplication.isLoggedIn()) {
                    dataLog.uid = NhacApplication.getAccount().id;
                    dataLog.vid = NhacApplication.getAccount().id;
                    dataLog.msi = NhacApplication.getAccount().phoneNumber;
                    dataLog.pid = parsePackageId(NhacApplication.getAccount().package_id);
                    if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                        dataLog.etime = (int) AppUtils.parseTimestamp(NhacApplication.getAccount().package_expires);
                    } else {
                        dataLog.etime = 0;
                    }
                } else {
                    dataLog.uid = 0;
                    dataLog.vid = 0;
                    dataLog.msi = String.valueOf(0);
                    dataLog.etime = 0;
                    dataLog.pid = 0;
                }
                // ctime is epoch seconds and cstr is the same moment as formatted text.
                dataLog.ctime = (int) (System.currentTimeMillis() / 1000);
                dataLog.cstr = AppUtils.formatDate(Calendar.getInstance().getTimeInMillis());
                dataLog.du = 20;
                dataLog.cid = song.id;
                dataLog.ctype = "song";
                dataLog.uso = "";
                dataLog.ume = "";
                dataLog.ute = "";
                dataLog.uco = "";
                dataLog.uca = "";
                dataLog.em = 0;
                // With an album check, aid comes from it and any low profile marks 20 low-quality
                // seconds. Without one, aid is the song's album and the default profile counts as
                // low when its id is "1" and as high otherwise.
                if (song.albumCheck != null) {
                    dataLog.aid = song.albumCheck.album_id;
                    // A null listProfile would throw here; the catch below then leaves the later
                    // fields unset for this report.
                    for (SongProfile songProfile : song.listProfile) {
                        if (songProfile.isLow) {
                            dataLog.pro.lowQuality = 20;
                        }
                    }
                } else {
                    dataLog.aid = song.albumId;
                    for (SongProfile songProfile : song.listProfile) {
                        if (songProfile.isDefault) {
                            if (songProfile.id.equals("1")) {
                                dataLog.pro.lowQuality = 20;
                            } else {
                                dataLog.pro.highQuality = 20;
                            }
                        }
                    }
                }
                // Position and duration come from the player in milliseconds and are reported in
                // seconds, for example 45000 ms gives 45.
                dataLog.pos = SongPlayerManager.getCurrentPosition() / 1000;
                dataLog.dti = SongPlayerManager.getDuration() / 1000;
                dataLog.os = "Android";
                dataLog.osv = Build.VERSION.RELEASE;
                dataLog.br = "";
                dataLog.brv = "";
                // The online report uses the GCM registration id as the device id, while the
                // offline row uses AppUtils.getDeviceId.
                dataLog.did = GcmPreferences.getRegistrationId(getContext());
                if (NhacApplication.isTablet) {
                    dataLog.c = "APP_ANDROID_TABLET";
                } else {
                    dataLog.c = "APP_ANDROID_SMARTPHONE";
                }
                dataLog.s = "";
                dataLog.ua = "";
                dataLog.url = "";
                dataLog.ref = "";
                // songWhere selects the action: 0 gives play_song with "rand", 1 gives play_song
                // with "rec", and any other value gives play_album with "next".
                if (song.songWhere == 0) {
                    dataLog.act = "play_song";
                    dataLog.sr = "rand";
                } else if (song.songWhere == 1) {
                    dataLog.act = "play_song";
                    dataLog.sr = "rec";
                } else {
                    dataLog.act = "play_album";
                    dataLog.sr = "next";
                }

                dataLog.ptype = "NotDRM";
                dataLog.sid = 0;
                dataLog.lst = "online";
                dataLog.o = "";
                dataLog.v = AppUtils.getAppVersion(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The first tick after initViews shows 0 unless the screen was opened from the mini player;
     * after that the flag stays true, so every later tick uses the real position.
     */
    public void updateProgress() {
        // Called by CoverProgressHandler once per tick to refresh the label and the ring.
        long chasTime = 0l;
        if (startFromBottomMiniPlayer) {
            chasTime = SongPlayerManager.getCurrentPosition();
        } else {
            chasTime = 0;
        }
        startFromBottomMiniPlayer = true;
        String timeUpdate = TimeUtils.formatTime(chasTime, "mm:ss");
        tvCurrentTime.setText(timeUpdate);
        // Position over duration in per-mille: 45000 ms of 180000 ms gives 250. With a zero
        // duration the float division gives NaN at position 0, cast to 0, or infinity, cast to
        // Integer.MAX_VALUE.
        progressBar.setProgress((int) ((float) chasTime / SongPlayerManager.getDuration() * 1000f));
    }

    /**
     * Keeps the label and the player in step with drags on the ring; data is per-mille of the
     * song.
     */
    private OnSeekChangeListener seekBarListener = new OnSeekChangeListener() {
        @Override
        public void onProgressChanged(CircularSeekBar seekBar, int data, boolean isTouch) {
            // Every touch-driven change counts as a seek event, so one drag can add several. The
            // label shows the dragged time, for example data 500 of a 200000 ms song gives 100000
            // ms, "01:40".
            if (isTouch) {
                dataLog.event.seek++;
                tvCurrentTime.setText(TimeUtils.formatTime(SongPlayerManager.getDuration() * data / 1000, "mm:ss"));
            }
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar seekBar) {
            if (SongPlayerManager.getCurrentSong() != null) {
                // Converts per-mille back to milliseconds before seeking, then restarts the tick
                // loop that onStartTrackingTouch stopped.
                SongPlayerManager.seekTo((long) (seekBar.getProgress() * SongPlayerManager.getDuration() / 1000));
                if (handler3 != null) {
                    handler3.sendEmptyMessage(KEY_PROGRESS_UPDATE);
                }
            }
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar seekBar) {
            // Pause progress updates while the user drags the seek bar
            if (handler3 != null) {
                handler3.removeMessages(KEY_PROGRESS_UPDATE);
            }
        }
    };

    /**
     * Expects a signed-in account, which clickListener checks, because getAccount().id is read
     * directly. An existing row only shows a toast (downloading or downloaded); with no row the
     * album check starts the download.
     */
    private void onDownloadClick() {
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
        Realm realm = Realm.getDefaultInstance();
        downloadedSong = (SongRealm) realm.where(SongRealm.class)
                .equalTo("id", song.id)
                .equalTo("idAccount", NhacApplication.getAccount().id)
                .findFirst();
        if (downloadedSong != null) {
            downloadedSong = realm.copyFromRealm(downloadedSong);
            if (downloadedSong.isDownloading()) {
                ((MainActivity) getContext()).showToast(R.string.msg_downloading);
            } else {
                ((MainActivity) getContext()).showToast(R.string.msg_downloaded);
            }
        } else {
            checkAlbumAndDownload();
        }
        realm.close();
    }

    private void checkAlbumAndDownload() {
        // Asks the server whether the song may be downloaded and fills the returned AlbumCheck
        // with this song's title, artist and image for the popups.
        new AlbumCheckRequest(getContext(), String.valueOf(song.id), null, new ObjectLoadListener() {
            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(String error) {
                super.onError(error);
            }

            @Override
            public void onItemResult(boolean success, ListItem item, BaseResponse data) {
                try {
                    if (success) {
                        AlbumCheck albumCheck = (AlbumCheck) item;

                        if (song.title != null) {
                            albumCheck.song_name = song.title;
                        }
                        if (song.artistName != null) {
                            albumCheck.artist = song.artistName;
                        }
                        if (song.artistImageUrl != null) {
                            albumCheck.thumb_song = song.artistImageUrl;
                        }

                        albumCheck.typeAction = 0;
                        albumCheck.typeShow = 1;
                        Bundle bundlePopup = new Bundle();
                        bundlePopup.putSerializable("bundle album check", albumCheck);

                        // When the download is blocked, type 1 and type 2 open different block
                        // popups, type 3 sends the local "warning song downlaod" broadcast, and
                        // any other type does nothing.
                        if (albumCheck.can_download == 0) {
                            if (albumCheck.type == 1) {
                                ((MainActivity) getContext()).pushFragment(new SongVipBlockPopup(), bundlePopup);
                            } else if (albumCheck.type == 2) {
                                ((MainActivity) getContext()).pushFragment(new SongVipBlockPopup2(), bundlePopup);
                            } else if (albumCheck.type == 3) {
                                Intent intent = new Intent("warning song downlaod");
                                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                            }
                        } else {
                            // An allowed download goes ahead with isAlbumDetail cleared.
                            albumCheck.isAlbumDetail = false;
                            startAlbumDownload(albumCheck);
                        }
                    } else {
                        // Among failures, only error code 1115 still starts a download, and it
                        // does so without an album check; other errors are ignored.
                        if (data.getErrorCode() == 1115) {
                            startAlbumDownload(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the full song again, copies this screen's album context onto it, attaches the album
     * check, which may be null, and hands it to MainActivity.startDownload. A cancellable loading
     * dialog covers the request.
     */
    private void startAlbumDownload(final AlbumCheck albumCheck) {
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(song.id));
        Call<SongJson> call = RetrofitClient.createService(ApiService.class).getSongJson("song/view", data);
        try {
            ((MainActivity) getContext()).showLoading(getActivity().getResources().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        call.enqueue(new Callback<SongJson>() {
            @Override
            public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                // The response may arrive after the fragment has detached; in that case
                // getContext() is null and nothing is done.
                if ((MainActivity) getContext() != null) {
                    ((MainActivity) getContext()).hideLoading();
                    if (response.isSuccessful()) {
                        SongJson baseResponse = response.body();
                        if (baseResponse != null) {
                            if (baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE) {
                                // The downloaded object is this fresh copy; the song field here is
                                // unchanged.
                                final Song song = baseResponse.getData();
                                song.loadFromAlbumId = SongCoverFragment.this.song.loadFromAlbumId;
                                song.activeMessage = SongCoverFragment.this.song.activeMessage;
                                song.urlImageAlbum = SongCoverFragment.this.song.urlImageAlbum;
                                song.loadFromAlbumTitle = SongCoverFragment.this.song.loadFromAlbumTitle;
                                song.albumArtistName = SongCoverFragment.this.song.albumArtistName;
                                song.albumDescripTion = SongCoverFragment.this.song.albumDescripTion;
                                song.albumArtistId = SongCoverFragment.this.song.albumArtistId;
                                song.albumCheck = albumCheck;

                                ((MainActivity) getContext()).downloadingAlbum = false;
                                ((MainActivity) getContext()).startDownload(song, downloadDelegate, false);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<SongJson> call, Throwable t) {
                // A failed request shows the server-error toast and removes the loading dialog.
                if ((MainActivity) getContext() != null) {
                    ((MainActivity) getContext()).showToast(getString(R.string.connect_server_error));
                    ((MainActivity) getContext()).hideLoading();
                }
            }
        });
    }

    /**
     * Dispatches the option buttons, using the song now playing rather than the song field; with
     * no current song, clicks do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Song song = SongPlayerManager.getCurrentSong();
            if (song != null) {
                switch (v.getId()) {

                    case R.id.bt_download:
                        // Signed-out users are sent to login instead of downloading.
                        if (NhacApplication.isLoggedIn()) {
                            // 1: bai downloaded; 2: bai dang download; 3: bai chua duoc download
                            onDownloadClick();
                        } else {
                            ((MainActivity) getContext()).login(null);
                        }
                        break;
                    case R.id.bt_setting:
                        ((MainActivity) getContext()).showSharePopup((RecyclerItem) song);
                        break;
                    case R.id.bt_info:
                        // Song info opens only for offline songs not flagged isInDevice; for other
                        // songs the button does nothing.
                        if (song.isOffline && !song.isInDevice) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("song_data", song);
                            ((MainActivity) getContext()).pushFragment(new SongInfoDialog(), bundle);
                        }
                        break;
                    case R.id.bt_add_player:
                        song.showPopupAddToPlaylist((MainActivity) getActivity());
                        break;
                    case R.id.bt_add:
                        // Offline songs not in the device open the playlist popup; other songs get
                        // a toast with an empty message.
                        if (song.isOffline && !song.isInDevice) {
                            Bundle bundle2 = new Bundle();
                            bundle2.putSerializable("song_data", song);
                            ((MainActivity) getContext()).pushFragment(new AddSongToPlaylistPopup(), bundle2);
                        } else {
                            ((MainActivity) getContext()).showToast("");
                        }
                        break;
                    case R.id.bt_popup_player:
                        Bundle bundlePopup = new Bundle();
                        bundlePopup.putSerializable("song_data", song);
                        ((MainActivity) getActivity()).pushFragment(new SongPopupCompactFragment(), bundlePopup);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected LoadingPresenter createLoader() {
        // Supplies the loading presenter that the base fragment uses, built over rootView.
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public void onDetach() {
        // Stops the ticks and drops the handler, so the next initViews creates a new one bound to
        // the fragment again.
        if (handler3 != null) {
            handler3.removeMessages(KEY_PROGRESS_UPDATE);
            handler3 = null;
        }
        // playerStatusReceiver was registered on the context in onAttach, so it is released here;
        // an exception from an unregistered receiver is caught.
        try {
            ((MainActivity) getContext()).unregisterReceiver(playerStatusReceiver);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Holds the fragment only weakly, so queued tick messages do not keep a discarded fragment in
     * memory.
     */
    private static class CoverProgressHandler extends Handler {
        private WeakReference<SongCoverFragment> fragmentRef;

        public CoverProgressHandler(SongCoverFragment instance) {
            fragmentRef = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            SongCoverFragment fragment = fragmentRef.get();
            // When the fragment is gone or detached, every pending message is cleared and the loop
            // ends.
            if (fragment != null && !fragment.isDetached()) {
                switch (msg.what) {
                    case KEY_PROGRESS_UPDATE:
                        // Removing before re-posting keeps at most one pending tick, so the
                        // display refreshes once a second even when extra messages are sent from
                        // initViews, a seek or a reset.
                        removeMessages(KEY_PROGRESS_UPDATE);
                        fragment.updateProgress();
                        sendEmptyMessageDelayed(KEY_PROGRESS_UPDATE, 1000);
                        break;
                }
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * A non-empty activeMessage switches to an opening-song view: the option area gets a 200-pixel
     * bottom margin, the spacers and message appear, and download, popup, ad, ring and time are
     * hidden. An empty message restores them. A null message counts as non-empty.
     */
    private void updateActiveMessageView() {
        if (song != null) {
            if (!"".equals(song.activeMessage)) {
                setBottomMargin(layoutOption, 200);
                viewNull1.setVisibility(View.VISIBLE);
                viewNull2.setVisibility(View.VISIBLE);
                btDownload.setVisibility(View.GONE);
                rootView.findViewById(R.id.bt_popup_player).setVisibility(View.GONE);
                adView.setVisibility(View.GONE);
                tvOpeningSong.setVisibility(View.VISIBLE);
                tvOpeningSong.setText(song.activeMessage);
                progressBar.setVisibility(View.INVISIBLE);
                tvCurrentTime.setVisibility(View.GONE);
            } else {
                setBottomMargin(layoutOption, 0);
                viewNull1.setVisibility(View.GONE);
                viewNull2.setVisibility(View.GONE);
                btDownload.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.bt_popup_player).setVisibility(View.VISIBLE);
                adView.setVisibility(View.VISIBLE);
                tvOpeningSong.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                tvCurrentTime.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only ACTION_PLAYSTATE_CHANGED is acted on, and only once the player is prepared; the other
     * listed actions are received and ignored.
     */
    private BroadcastReceiver playerStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction().intern();
            if (PlayerService.ACTION_BUFFERING.equals(action)) {

            } else if (PlayerService.ACTION_PLAYSTATE_CHANGED.equals(action)) {
                if (SongPlayerManager.isPrepared()) {
                    handlePlaybackState();
                }
            } else if (PlayerService.ACTION_COMPLETED.equals(action)) {

            } else if (PlayerService.ACTION_STOP.equals(action)) {

            } else if (PlayerService.ACTION_SERVICE_ERROR.equals(action)) {

            }
        }
    };

    /**
     * Stops the tick loop and shows the default time. Ticks resume only when KEY_PROGRESS_UPDATE
     * is sent again, from a seek release or initViews.
     */
    private BroadcastReceiver resetTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                try {
                    tvCurrentTime.setText(getString(R.string.time_default));
                    if (handler3 != null) {
                        handler3.removeMessages(KEY_PROGRESS_UPDATE);
                    }
                    progressBar.setProgress(0);
                    Log.d("FragmentTabSongCover", "resetCurrentTime");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Counts user play and pause taps for the report: status 0 in the bundle adds a play event,
     * and any other value, including a missing key, adds a pause.
     */
    private BroadcastReceiver clickPlayPauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("click pause play");
            if (bundle != null) {
                if (bundle.getInt("status click pause") == 0) {
                    dataLog.event.play++;
                } else {
                    dataLog.event.pause++;
                }
            }
        }
    };

    /**
     * Near the start of a track, under 1500 ms, the first report is posted 20 seconds ahead, at
     * most once. The player state then maps to PLAY when playing, BUFFERING when buffering, and
     * PAUSE otherwise.
     */
    private void handlePlaybackState() {
        if (SongPlayerManager.getCurrentPosition() < 1500) {
            if (bigDataCount < 1) {
                bigDataCount++;
                Log.e("CheckBigData", "start handle");
                bigDataHandler.postDelayed(bigDataRunnable, 1000 * 20);
            }
        }
        updatePlayerState(SongPlayerManager.isPlaying() ? STATE_PLAY : SongPlayerManager.isBuffering() ? STATE_BUFFERING : STATE_PAUSE);
    }

    /**
     * True only when a finished row, one not downloading, exists for this song and the last login
     * account, which is 0 if its id is not numeric.
     */
    private boolean hasDownloadedSong() {
        boolean hasDownload = false;
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
        Realm realm = Realm.getDefaultInstance();
        int accountId = 0;
        try {
            accountId = Integer.valueOf(LoginStorage.getLastLoginId(getActivity()));
        } catch (NumberFormatException ignore) {
        }
        SongRealm songRealm = realm.where(SongRealm.class)
                .equalTo("id", song.id)
                .equalTo("idAccount", accountId)
                .equalTo("isDownloading", false)
                .findFirst();

        if (songRealm != null) {
            hasDownload = true;
        }
        realm.close();

        return hasDownload;
    }

    /**
     * The view's layout params must be MarginLayoutParams or the cast throws. The margin is in
     * pixels and replaces only the bottom value.
     */
    public static void setBottomMargin(View view, int bottomMargin) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        p.setMargins(p.leftMargin, p.topMargin, p.rightMargin, bottomMargin);
    }
}
