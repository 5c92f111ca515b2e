package vn.com.mimenix.nhac.vn.base;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import io.realm.Realm;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;

/**
 * The music app: the logged-in account, the app-wide flags, the play queue, the sleep timer and the
 * offline data helper.
 */
public class NhacApplication extends ApplicationBaseVegaID {

    private static NhacApplication instance;
    private static Account account;
    private static OfflineDatabase offlineDatabase;

    public static boolean isTablet;
    public static boolean isCasting;
    public static String loginType;
    public static String accessToken;
    public static String lastLoginName;
    public static boolean loggedIn;
    public static boolean accountChanged;
    public static boolean needRelaunch;
    public static Account pendingAccount;
    public static boolean favouriteAfterLogin;
    public static boolean waitingLoginForFavourite;
    public static boolean favouriteChanged;
    public static Song pendingFavouriteSong;
    public static String eventBannerUrl;
    public static String eventLinkUrl;
    public static int pendingHeaderIndex;
    public static int currentScreenType;
    public static int currentVideoId;
    public static boolean forceShowTutorial;
    public static boolean tutorialShowing;
    public static boolean tutorialPending;
    public static boolean showSearchTutorial;
    // when true the splash shows the welcome pages again
    public static boolean showWelcome;
    // set when the app validation failed
    public static boolean d;
    public static boolean useSmallImage;
    public static boolean needReloadPlaylist;

    public boolean timerEnabled;
    public long timerRemaining;

    private ArrayList<Song> currentPlaylist = new ArrayList<>();
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            timerRemaining -= 1000;
            if (timerRemaining <= 0) {
                timerRemaining = 0;
                timerEnabled = false;
                sendBroadcast(new Intent(PlayerService.ACTION_STOP_PLAYER));
            } else {
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(this));
        offlineDatabase = new OfflineDatabase();
        // the image loader the screens use directly (a deep link may open one before any other image loads)
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
        lastLoginName = LoginStorage.getLastLoginName(this);
    }

    public static NhacApplication getInstance() {
        return instance;
    }

    /** The logged-in account, or null when nobody is logged in. */
    public static Account getAccount() {
        return account;
    }

    public static void setAccount(Account newAccount) {
        account = newAccount;
    }

    public static boolean isLoggedIn() {
        return account != null;
    }

    public static OfflineDatabase getOfflineDatabase() {
        return offlineDatabase;
    }

    /** Sets the songs the player plays from now on. */
    public void setCurrentPlaylist(ArrayList<Song> songs) {
        currentPlaylist = new ArrayList<>(songs);
    }

    public ArrayList<Song> getPlayingSongs() {
        return currentPlaylist;
    }

    /** True when the song is in the current play queue. */
    public boolean isListened(Song song) {
        for (int i = 0; i < currentPlaylist.size(); i++) {
            if (currentPlaylist.get(i).id == song.id) {
                return true;
            }
        }
        return false;
    }

    /** True for a song of the device, or one the account downloaded whose file is on this device. */
    public boolean isPlayableOffline(Song song) {
        if (song.isInDevice) {
            return true;
        }
        if (!isLoggedIn()) {
            return false;
        }
        Realm realm = Realm.getDefaultInstance();
        SongRealm row = realm.where(SongRealm.class)
                .equalTo("id", song.id)
                .equalTo("idAccount", account.id)
                .equalTo("isDownloading", false)
                .findFirst();
        boolean playable = row != null && row.realmGet$cached_file_path() != null
                && new File(row.realmGet$cached_file_path()).exists();
        realm.close();
        return playable;
    }

    /** Starts the sleep timer ({@code ms} from now) or, with {@code cancel}, stops it. */
    public void setTimer(int ms, boolean cancel) {
        timerHandler.removeCallbacks(timerTick);
        if (cancel || ms <= 0) {
            timerEnabled = false;
            timerRemaining = 0;
            return;
        }
        timerEnabled = true;
        timerRemaining = ms;
        timerHandler.postDelayed(timerTick, 1000);
    }

    /** After {@code delayMs}: stops the player and clears the app's notifications; then ends the process if asked. */
    public void exitApp(long delayMs, final boolean killProcess) {
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setTimer(0, true);
                sendBroadcast(new Intent(PlayerService.ACTION_STOP_PLAYER));
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                if (killProcess) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }, delayMs);
    }

    /** Storage may be written: makes the folders the downloads of the account go to. */
    public void onPermissionGranted() {
        if (isLoggedIn() && getExternalFilesDir(null) != null) {
            new File(getExternalFilesDir(null), account.id + "/Song").mkdirs();
            new File(getExternalFilesDir(null), account.id + "/Video").mkdirs();
        }
    }
}
