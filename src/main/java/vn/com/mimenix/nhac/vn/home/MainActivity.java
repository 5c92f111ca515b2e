/*
 * Hosts the app's main screen. It routes fragments into a content frame, a video frame and a
 * one-deep overlay stack, and reacts to account, notification, download and headset broadcasts.
 * Login and session recovery go through VegaIdSdkHelper and AccountManager, and account changes
 * arrive as a local "account change" broadcast that onAccountChanged handles. Album and
 * single-song downloads share downloadQueue, downloadIndex and downloadedCount:
 * processDownloadQueue starts one song, and the DownloadManager completion receiver calls it again
 * to advance. The notification, song-opening and other-device receivers are active only between
 * onResume and onPause, and offline playback logs kept in Realm are uploaded shortly after
 * creation.
 */
package vn.com.mimenix.nhac.vn.home;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.ApiObject;
import vn.com.mimenix.clipvn.object.OnCloseSDKListener;
import vn.com.mimenix.clipvn.object.OnTokenExpiredListener;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.TypeRefreshToken;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.FragmentNavigator;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.account.payment.PackageListFragment;
import vn.com.mimenix.nhac.vn.api.AppValidator;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.base.PageSettings;
import vn.com.mimenix.nhac.vn.chart.ChartFragment;
import vn.com.mimenix.nhac.vn.customview.ButtonSavealbum;
import vn.com.mimenix.nhac.vn.database.AlbumRealm;
import vn.com.mimenix.nhac.vn.database.DataLogRealm;
import vn.com.mimenix.nhac.vn.downloadservice.DownloadCompleteService;
import vn.com.mimenix.nhac.vn.favourite.ArtistFavouriteFragment;
import vn.com.mimenix.nhac.vn.favourite.GenreFavouriteFragment;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.firebase.fcm.NhacFirebaseMessagingService;
import vn.com.mimenix.nhac.vn.headset.HeadSetReceiver;
import vn.com.mimenix.nhac.vn.login.AccountManager;
import vn.com.mimenix.nhac.vn.login.ResultCallback;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.AlbumCheck;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.DataLog;
import vn.com.mimenix.nhac.vn.model.Nation;
import vn.com.mimenix.nhac.vn.model.Notification;
import vn.com.mimenix.nhac.vn.model.Playlist;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongJson;
import vn.com.mimenix.nhac.vn.model.SongProfile;
import vn.com.mimenix.nhac.vn.model.SongPut;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.album.Album;
import vn.com.mimenix.nhac.vn.model.checkprofiledownload.CheckProfileDownload;
import vn.com.mimenix.nhac.vn.model.checkversion.VersionAppResponse;
import vn.com.mimenix.nhac.vn.response.account.AccountListCallback;
import vn.com.mimenix.nhac.vn.response.account.AccountListResponse;
import vn.com.mimenix.nhac.vn.popup.SongProfileSelectPopup;
import vn.com.mimenix.nhac.vn.popupnew.NotificationPopup;
import vn.com.mimenix.nhac.vn.popupnew.SongSharePopup;
import vn.com.mimenix.nhac.vn.songPlayer.BottomMiniPlayer;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.SongOpeningFragment;
import vn.com.mimenix.nhac.vn.splash.SplashActivity;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.video.VideoDetailFragment;
import vn.com.mimenix.projectbase.RefreshableFragment;
import vn.com.mimenix.projectbase.homescreennhac.NhacActivityBase;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.SessionCallback;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;

/**
 * Members used here but not declared, such as isRestarting, headerView, showLoading, hideLoading
 * and getContentFrameId, come from NhacActivityBase. The overrides below consult them.
 */
public class MainActivity extends NhacActivityBase {

    public static final String TAG = MainActivity.class.getName();
    /**
     * Static, so isInstanceCreated can be asked without a reference to the activity. It is set
     * true at the end of first-time setup in onCreate and false in onDestroy.
     */
    private static boolean isCreated = false;
    private static String songDetailAction = "get song detail";
    public static String songStreamingAction = "get song streaming";
    /**
     * Delegate from the most recent startDownload call; enqueueDownloadManager calls its
     * onDownloading once a request is queued. downloadSong passes null, so queue downloads
     * overwrite any earlier delegate.
     */
    private Song.DownloadDelegate downloadDelegate;

    public static boolean isInstanceCreated() {
        return isCreated;
    }

    /**
     * Looked up only on a non-restarting onCreate. hideMiniPlayer and showMiniPlayer check it for
     * null, so they do nothing while it is unset.
     */
    private BottomMiniPlayer miniPlayer;
    private int screenWidth;
    private int screenHeight;
    /**
     * Views inside which a touch keeps the current focus. dispatchTouchEvent clears focus and
     * hides the keyboard for a touch outside all of them. setTouchableViews replaces the whole
     * list.
     */
    private ArrayList<View> touchableViews;
    private CallbackManager facebookCallbackManager;
    private CastContext castContext;
    private SessionManagerListener<CastSession> castSessionListener;
    /**
     * Maps a fragment class name to the flag passed to setFragmentActionBarVisible. Every update
     * invalidates the options menu so that it is rebuilt.
     */
    private HashMap<String, Boolean> actionBarVisibility = new HashMap<String, Boolean>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Registered for headset plug events only on Lollipop and later. It is unregistered in
     * onDestroy through unregisterReceivers.
     */
    private BroadcastReceiver headsetReceiver = new HeadSetReceiver();
    public boolean needRefresh;
    public boolean needReload;

    @Override
    protected Intent getSplashIntent() {
        return new Intent(this, SplashActivity.class);
    }

    /**
     * Runs on every content-fragment switch. The options menu is rebuilt first, and the mini
     * player is hidden only while PlayerFragment is shown. A fragment implementing PageSettings
     * then drives the action bar, but only once it is added: it sets a title or hides the title,
     * shows a logo when getPageType() is positive, and shows or hides the bar itself according to
     * isAnalyticsEnabled().
     */
    @Override
    protected void onFragmentChanged(Fragment newFragment) {
        supportInvalidateOptionsMenu();

        // Every fragment other than PlayerFragment lifts the forced hide, so the mini player comes
        // back as soon as the player screen is left.
        if (newFragment instanceof PlayerFragment) {
            hideMiniPlayer();
        } else {
            showMiniPlayer();
        }
        if (newFragment instanceof PageSettings) {
            if (newFragment.isAdded()) {
                PageSettings screenSettings = (PageSettings) newFragment;
                // An empty or null title turns title display off rather than showing a blank
                // title.
                if (!TextUtils.isEmpty(screenSettings.getTitle())) {
                    setActionBarTitle(screenSettings.getTitle(), false);
                } else {
                    getSupportActionBar().setDisplayShowTitleEnabled(false);
                }
                int pageType = screenSettings.getPageType();
                // A zero or negative page type means no logo. For example, 0 disables the logo,
                // while 2 is passed on to setActionBarLogo.
                if (pageType > 0) {
                    setActionBarLogo(pageType);
                } else {
                    getSupportActionBar().setDisplayUseLogoEnabled(false);
                }
                // When the bar is shown, the fragment's class name is stored with its
                // isCacheable() value as the visibility flag, which rebuilds the menu once more.
                if (screenSettings.isAnalyticsEnabled()) {
                    getSupportActionBar().show();
                    setFragmentActionBarVisible(newFragment.getClass().getName(), screenSettings.isCacheable());
                } else {
                    getSupportActionBar().hide();
                }
            }
        }
    }

    /**
     * Dismisses the keyboard on taps. On each ACTION_DOWN the raw screen point is tested against
     * every view in touchableViews. Only a touch outside all of them, while some view has focus,
     * clears focus and hides the soft keyboard. A null or empty list turns this off entirely. The
     * event is then passed on to the base dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        getSupportFragmentManager().findFragmentById(getContentFrameId());
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            final View v = getCurrentFocus();
            if (touchableViews != null && !touchableViews.isEmpty()) {
                int i = 0;
                // The loop breaks at the first view containing the point, so i equals the list
                // size only when no view matched.
                for (; i < touchableViews.size(); i++) {
                    if (isTouchInside(touchableViews.get(i), (int) ev.getRawX(),
                            (int) ev.getRawY()))
                        break;
                }
                if (i == touchableViews.size() && v != null) {
                    v.clearFocus();
                    hideSoftKeyboard(v);
                }
            }
        }
        // If the base dispatch throws, the exception is swallowed and the event is reported as not
        // consumed by returning false.
        try {
            ret = super.dispatchTouchEvent(ev);
            return ret;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Inclusive hit test in screen coordinates. Example: a view at (100, 200) sized 50×40 accepts
     * x from 100 to 150 and y from 200 to 240, so a touch at (150, 240) counts as inside and one
     * at (151, 240) does not. Any exception is logged and treated as outside.
     */
    private boolean isTouchInside(View view, int x, int y) {
        try {
            int location[] = new int[2];
            // Screen location is used because dispatchTouchEvent passes getRawX and getRawY, which
            // are also screen coordinates.
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            boolean isTouchHorizontalInside = false;
            boolean isTouchVerticalInside = false;
            if (x >= viewX && x <= viewX + viewWidth) {
                isTouchHorizontalInside = true;
            }
            if (y >= viewY && y <= viewY + viewHeight) {
                isTouchVerticalInside = true;
            }
            return isTouchHorizontalInside && isTouchVerticalInside;
        } catch (Exception ex) {
            Log.e("exception", ex.toString());
            return false;
        }
    }

    /**
     * Asks the input method manager to hide the keyboard for the window that holds v, identified
     * by its window token.
     */
    private void hideSoftKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Called when an API call finds the session expired. A cancelable loading dialog is shown
     * whose cancel is forwarded to the callback. If NhacApplication.needRelaunch is set, the
     * splash screen starts, the back stack is emptied and this activity finishes. Otherwise
     * VegaIdSdkHelper.autoLogin is tried. Error code 0 authenticates the returned account through
     * AccountManager; any other code hides the loading, logs out and shows the session time-out
     * message.
     */
    @Override
    public void onSessionExpired(final SessionCallback callback) {
        String msg = getString(R.string.loading_please);
        showLoading(msg, true, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
        if (NhacApplication.needRelaunch) {
            Intent intent = getSplashIntent();
            // FLAG_ACTIVITY_SINGLE_TOP keeps a splash instance already at the top of the task from
            // being started a second time.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every back stack entry
            // before finish.
            getSupportFragmentManager().popBackStack(null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            finish();
        } else {
            // The "17 - " label prefix is the same one logged by autoLogin for this analytics
            // event.
            AnalyticsTracker.getInstance(this).logEvent(
                    getString(R.string.account_category),
                    getString(R.string.account_action_auto_login_before_call_api),
                    "17 - " + getString(R.string.account_action_auto_login_before_call_api));
            VegaIdSdkHelper.autoLogin(new OnVegaIDAutoLoginListener() {
                @Override
                public void onResult(int errorCode, String errorMsg, VegaIDAccountObject data, VegaIdSdkHelper.LoginType state) {
                    if (errorCode == 0) {
                        // On success the SDK account goes to
                        // AccountManager.authenticateWithCallback; the AccountCallback passed here
                        // has an empty body.
                        new AccountManager().authenticateWithCallback(data, MainActivity.this, MainActivity.this, new AccountManager.AccountCallback() {
                            @Override
                            public void onAccount(Account account) {

                            }
                        });
                    } else {
                        hideLoading();
                        // The account is cleared before the time-out message is shown, so the
                        // dialog appears over a logged-out state.
                        new AccountManager().logout(MainActivity.this, false);
                        showMessageDialog(getString(R.string.session_time_out));
                    }
                }
            });
        }
    }

    /**
     * Full setup runs only when isRestarting is false. On a restart only the display size, header
     * colour, touch list, SDK hooks and mini-player refresh happen. The full path finds the views,
     * sets the home root, registers receivers, handles the launch intent, checks the app version,
     * starts number detection, wires casting and ads, may show the event banner, schedules the
     * offline log upload and registers the headset receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The default display's width and height are read once here, in pixels; nothing else in
        // this class assigns these fields.
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // A failure while tinting the header is logged, so the rest of creation still runs.
        try {
            headerView.setBackgroundResource(R.color.green);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        touchableViews = new ArrayList<>();
        // The SDK keeps this activity. Its token-expiry callback shows the SDK's message as a
        // toast and then runs logout().
        VegaIdSdkHelper.setActivity(this);
        VegaIdSdkHelper.setTokenExpiredListener(new OnTokenExpiredListener() {
            @Override
            public void onToken(int eCode, String eMsg, TypeRefreshToken eState) {
                showToast(eMsg);
                logout();
            }
        });
        // Sent before the restart check, so the mini player is refreshed on both paths whenever a
        // song is current.
        sendMiniPlayerUpdate();
        if (!isRestarting) {
            miniPlayer = (BottomMiniPlayer) findViewById(R.id.mini_player);
            tutorialImage = (ImageView) findViewById(R.id.iv_tutorial_song);
            // Tapping the tutorial overlay simply hides it.
            tutorialImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tutorialImage.setVisibility(View.GONE);
                }
            });
            // The home root is set before handleLaunchIntent, so deep-link or notification targets
            // open on top of home and back returns there.
            showFirstFragment();
            registerAccountReceivers();
            handleLaunchIntent();
            // Needed by onActivityResult, which forwards results to it only when it is non-null.
            facebookCallbackManager = CallbackManager.Factory.create();
            isCreated = true;
            checkAppVersion();
            // Number detection makes network calls, so it runs on its own thread, and only when a
            // connection is present at creation.
            if(NetworkStatusReceiver.isConnected()){
                Thread thread=new Thread(){
                    public void run() {
                        detectMsisdn();
                    }
                };
                thread.start();
            }
            // Cast setup is wrapped so that a failure to get the shared CastContext or to add the
            // listener leaves casting unconfigured instead of stopping creation. setupCastListener
            // must build castSessionListener before it is added.
            try {
                castContext = CastContext.getSharedInstance(this);
                castContext.registerLifecycleCallbacksBeforeIceCreamSandwich(this, savedInstanceState);
                setupCastListener();
                castContext.getSessionManager().addSessionManagerListener(castSessionListener, CastSession.class);
            } catch (Exception e){
                e.printStackTrace();
            }

            //ad
            MobileAds.initialize(this, getString(R.string.admob_app_id));
            // The banner ad view is found and loaded with a default request after the ads SDK has
            // been initialised with the app id resource.
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // Below Android M, permissions are granted at install time and no runtime result
            // arrives, so the granted handler is called directly. On M and later
            // onRequestPermissionsResult calls it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NhacApplication.getInstance().onPermissionGranted();
            }
            //end ad

            //show dialog Event
            if (NhacApplication.eventBannerUrl != null && !NhacApplication.eventBannerUrl.equals("")) {
                // Called only for a non-null, non-empty banner URL; showEventPopup then decides
                // per day whether the dialog actually appears.
                showEventPopup();
            }

            // upload Log
            Handler handler = new Handler();
            // The offline log upload runs one second after creation.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadPendingLogs();
                }
            }, 1000);

            // registerHeadsetReceiver itself skips registration below Lollipop.
            registerHeadsetReceiver();
        }
    }

    /**
     * Copies every stored DataLogRealm row, oldest ctime first, into plain DataLog objects and
     * schedules one upload per log. Each conversion happens before the Realm is closed in finally:
     * managed rows cannot be read after close, but the DataLog copies stay usable. Any failure is
     * logged and the rows stay for a later launch.
     */
    private void uploadPendingLogs() {
        Realm realm = null;
        try {
            ArrayList<DataLogRealm> list = new ArrayList<>();
            // The default configuration is set on each call, so the instance opened next uses
            // RealmConfigProvider's settings.
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(this));
            realm = Realm.getDefaultInstance();
            // Sorting by ctime ascending queues the older logs first.
            RealmResults<DataLogRealm> _list = realm.where(DataLogRealm.class).findAllSorted(
                    "ctime", Sort.ASCENDING);
            if (_list.size() > 0) {
                for (int i = 0; i < _list.size(); i++) {
                    list.add((DataLogRealm) _list.get(i));
                }
            }
            if (list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {

                    // The converted object is declared final so the posted Runnable can capture it
                    // after the loop moves on.
                    final DataLog logs = toDataLog(list.get(i));
                    Handler handler = new Handler();
                    // Every log is posted with the same 1000 ms delay from within one loop, so all
                    // uploads start about one second later, in list order.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendDataLog(logs);
                        }
                    }, 1000);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Serialises the log to JSON, Base64-encodes it without line breaks and sends it as the data
     * query parameter of the URL in R.string.log_upload_url. Only an HTTP 204 reply deletes the
     * stored row. Any other status, or a network failure, leaves the row for the next upload pass.
     */
    private void sendDataLog(final DataLog logs) {
        String dataLog = new Gson().toJson(logs);
        // NO_WRAP keeps the encoded value on one line so it can sit inside the query string.
        dataLog =  AppUtils.base64Encode(dataLog, Base64.NO_WRAP);
        Log.d("Big data", new Gson().toJson(logs));
        String url = getString(R.string.log_upload_url) + "?data=" + dataLog;
        ApiService apiService = RetrofitClient.createService(ApiService.class);
        apiService.getRawUrl(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Deletion depends on status 204 alone; a 200 with a body keeps the row.
                if (response.code() == 204) {
                    deleteDataLog(logs);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }

    /**
     * Removes the stored row whose ctime equals the log's ctime, inside a synchronous Realm
     * transaction, and then closes the instance. ctime serves as the key here: if two rows share
     * it, only the first match is deleted, and a missing row is ignored.
     */
    private void deleteDataLog(final DataLog logs) {
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(this));
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The int ctime is boxed to match the Integer overload of equalTo.
                DataLogRealm log = (DataLogRealm) realm.where(DataLogRealm.class).equalTo("ctime", Integer.valueOf(logs.ctime)).findFirst();
                if (log != null) {
                    Log.e("delete Log","finish del");
                    log.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    /**
     * Listens for ACTION_HEADSET_PLUG with the shared HeadSetReceiver, only on Lollipop and later;
     * unregisterReceivers removes it in onDestroy.
     */
    private void registerHeadsetReceiver(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            this.registerReceiver(headsetReceiver, filter);
        }
    }

    /**
     * Found and loaded in onCreate on the non-restarting path.
     */
    private AdView adView;
    /**
     * Holds whether the banner was dismissed under the current day key. It is read from
     * preferences and overwritten with the checkbox state when the dialog closes.
     */
    private boolean dismissedToday;
    /**
     * Shows the event banner dialog unless the user asked, for today, not to see it again. The
     * preference key joins the day of year, the year and the account id, or the fixed fallback
     * string when logged out; for day 5 and account 42 it is "5", then the year, then "42". The
     * dialog covers half the screen, and the banner image load drives the spinner and reveals the
     * close controls.
     */
    private void showEventPopup(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final SharedPreferences.Editor editor = prefs.edit();

        Calendar calendar = Calendar.getInstance();
        int dateInYear = calendar.get(Calendar.DAY_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        String id = NhacApplication.isLoggedIn() ? String.valueOf(NhacApplication.getAccount().id) : "zezo";
        final String dateString =  String.valueOf(dateInYear) + String.valueOf(year) + id;
        dismissedToday = prefs.getBoolean(dateString, false);

        if (!dismissedToday) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Each side is half the screen; on a 1080×1920 screen the window is set to 540×960
            // pixels.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.5);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.5);
            dialog.getWindow().setLayout(width, height);
            dialog.setContentView(R.layout.popup_show_event);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            final ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            final CheckBox choise_close_dialog_in_day = (CheckBox) dialog.findViewById(R.id.choise_close_dialog_in_day);
            // Closing stores the checkbox state under today's key. An unchecked box writes false,
            // so the banner shows again on the next launch that day.
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissedToday = choise_close_dialog_in_day.isChecked();
                    editor.putBoolean(dateString, dismissedToday);
                    editor.commit();
                    dialog.dismiss();
                }
            });

            ImageView iv_banner_event = (ImageView) dialog.findViewById(R.id.iv_banner_event);
            // A banner tap saves the same checkbox state and then opens eventLinkUrl in a viewer
            // when it is set; with an empty link it only closes the dialog.
            iv_banner_event.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dismissedToday = choise_close_dialog_in_day.isChecked();
                    editor.putBoolean(dateString, dismissedToday);
                    editor.commit();
                    String urlLink = NhacApplication.eventLinkUrl;
                    if (urlLink != null && !urlLink.equals("")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(urlLink));
                        startActivity(intent);
                    }
                }
            });

            // The image load controls the dialog: start shows the spinner, failure closes
            // everything, and completion reveals the controls.
            imageLoader.displayImage(NhacApplication.eventBannerUrl, iv_banner_event, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // The spinner starts with the image load. Its cancel dismisses the spinner's
                    // own dialog, not the banner.
                    showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    // On failure both the spinner and the banner dialog close, so no empty dialog
                    // remains on screen.
                    hideLoading();
                    if (dialog != null) dialog.dismiss();
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // Once the image arrives, the close button appears, the checkbox appears only
                    // for logged-in users, and the dialog stops closing on back, so it closes
                    // through the close button or the banner. A BadTokenException is logged.
                    try {
                        hideLoading();
                        iv_close.setVisibility(View.VISIBLE);
                        if (NhacApplication.isLoggedIn()) {
                            choise_close_dialog_in_day.setVisibility(View.VISIBLE);
                        }
                        dialog.setCancelable(false);
                    } catch (WindowManager.BadTokenException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            // The dialog is shown at once; the banner fills in when the image load completes.
            dialog.show();
        }
    }

    /**
     * Request code 1 is the only one handled here. A grant calls NhacApplication's
     * onPermissionGranted and then the base handler. A denial, or an empty result array from a
     * cancelled request, returns early, so the base handler is not called. Any other request code
     * goes straight to the base handler.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    NhacApplication.getInstance().onPermissionGranted();
                } else {
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Logs out through AccountManager and shows a cancelable logout spinner.
     */
    public void logout() {
        final AccountManager am = new AccountManager();
        am.logout(this, true);
        String msg = getString(R.string.msg_doing_logout);
        showLoading(msg, new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                hideLoading();
            }
        });
        // Re-arms the one-time register prompt, so the next login reported as a registration can
        // show it again.
        registerPromptEnabled = true;
    }

    /**
     * Builds a listener that only keeps NhacApplication.isCasting in step with the Cast session.
     * Started or resumed sessions set it true. Ended sessions and failed starts or resumes set it
     * false. Starting, ending, resuming and suspended events change nothing. It must run before
     * onCreate adds the listener to the session manager.
     */
    private void setupCastListener() {
        castSessionListener = new SessionManagerListener() {

            @Override
            public void onSessionEnded(Session session, int error) {
                handleSessionEnded((CastSession) session, error);
            }

            @Override
            public void onSessionResumed(Session session, boolean wasSuspended) {
                handleSessionResumed((CastSession) session, wasSuspended);
            }

            @Override
            public void onSessionStarted(Session session, String sessionId) {
                handleSessionStarted((CastSession) session, sessionId);
            }

            @Override
            public void onSessionEnding(Session session) {
                handleSessionEnding((CastSession) session);
            }

            @Override
            public void onSessionResumeFailed(Session session, int arg1) {
                handleResumeFailed((CastSession) session, arg1);
            }

            @Override
            public void onSessionResuming(Session session, String arg1) {
                handleSessionResuming((CastSession) session, arg1);
            }

            @Override
            public void onSessionStartFailed(Session session, int errno) {
                handleStartFailed((CastSession) session, errno);
            }

            @Override
            public void onSessionStarting(Session session) {
                handleSessionStarting((CastSession) session);
            }

            @Override
            public void onSessionSuspended(Session session, int reason) {
                handleSessionSuspended((CastSession) session, reason);
            }

            /* Callbacks */

            public void handleSessionEnded(CastSession session, int error) {
                markCastDisconnected();
            }

            public void handleSessionResumed(CastSession session,
                                             boolean wasSuspended) {
                markCastConnected(session);
            }

            public void handleResumeFailed(CastSession session, int arg1) {
                markCastDisconnected();
            }

            public void handleSessionResuming(CastSession session, String arg1) {
            }

            public void handleSessionStarted(CastSession session,
                                             String sessionId) {
                markCastConnected(session);
            }

            public void handleStartFailed(CastSession session, int errno) {
                markCastDisconnected();
            }

            public void handleSessionStarting(CastSession session) {
            }

            public void handleSessionEnding(CastSession session) {
            }

            public void handleSessionSuspended(CastSession session, int reason) {
            }

            // The session argument is not used; only the global flag changes.
            private void markCastConnected(final CastSession session) {
                NhacApplication.isCasting = true;
            }

            private void markCastDisconnected() {
                NhacApplication.isCasting = false;
            }
        };
    }

    /**
     * Asks AppValidator to detect the phone number and routes the account-list reply. A success
     * code stores the first account as the current login. Code 1055 does nothing. Code 1054 takes
     * the first account and, when the stored login type is "WIFI", asks whether to keep the old
     * account; otherwise it stores the account directly. Any other code falls back to autoLogin.
     * Failures are only logged.
     */
    private void detectMsisdn() {
        AppValidator appValidator = new AppValidator();
        appValidator.detectMsisdn();
        appValidator.setMsisdnListener(new AccountListCallback() {
            @Override
            public void onResponse(Call<AccountListResponse> call, Response<AccountListResponse> response) {
                AccountListResponse accResponse = response.body();
                Log.d(TAG, "setOnDetectMsisdnListener=>onResponse=>response.isSuccessful() " + response.isSuccessful());
                // Both an HTTP success and a non-null body are required; otherwise the reply is
                // ignored.
                if(response.isSuccessful() && accResponse!=null){
                    int errorCode=accResponse.getErrorCode();
                    Log.d(TAG, "setOnDetectMsisdnListener=>onResponse=>errorCode " + errorCode);
                    if (errorCode == ApiConstants.SUCCESS_CODE) {
                        // The first entry of the returned list becomes the account field, which is
                        // read by the store-account method below.
                        account = (Account) accResponse.getAccounts().get(0);
                        applyViettelAccount();
                    } else if (errorCode != 1055) {
                        if (errorCode == 1054) {
                            String typeLogin = LoginStorage.getTypeLogin(MainActivity.this);
                            account = (Account) accResponse.getAccounts().get(0);
                            // The stored login type decides the route: "WIFI" asks the user, and
                            // any other value, including none, stores the detected account at
                            // once.
                            if( TextUtils.equals(typeLogin, "WIFI")){
                                confirmOldAccountLogin();
                            } else {
                                applyViettelAccount();
                            }
                        } else {
                            autoLogin();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<AccountListResponse> call, Throwable t) {
                Log.d(TAG, "setOnDetectMsisdnListener=>onFailure=>error " + t.getMessage());
            }
        });
    }

    /**
     * Account chosen by number detection; replaced on each detection that returns one.
     */
    private Account account;
    /**
     * Read by confirmOldAccountLogin and loginWithPhoneNumber to choose between the phone-number
     * path and a fresh detection or auto login.
     */
    private String phoneNumber;

    /**
     * Tries a silent SDK login and logs the same "17 - " analytics event as the session-expiry
     * path. The base URL is reset from resources on every result. Only error code 0 with non-null
     * data authenticates through AccountManager; other results leave the user logged out without a
     * message.
     */
    private void autoLogin() {
        AnalyticsTracker.getInstance(this).logEvent(
                getString(R.string.account_category),
                getString(R.string.account_action_auto_login_before_call_api),
                "17 - " + getString(R.string.account_action_auto_login_before_call_api));
        VegaIdSdkHelper.autoLogin(new OnVegaIDAutoLoginListener() {
            @Override
            public void onResult(int errorCode, String errorMsg, VegaIDAccountObject data, VegaIdSdkHelper.LoginType state) {
                NhacApplication.baseUrl = MainActivity.this.getString(R.string.base_url);
                if (errorCode == 0 && data != null) {
                    AccountManager am = new AccountManager();
                    am.authenticate(data, MainActivity.this, MainActivity.this);
                }
            }
        });
    }

    /**
     * Asks whether to keep the previous login name. The button in the positive slot carries the
     * "no" label: with no phone number it logs out and runs detection again once logout completes;
     * otherwise it starts the phone-number login. The neutral "yes" button keeps the old account
     * through autoLogin. The dialog is skipped when the activity is finishing, because the
     * detection reply can arrive after that.
     */
    private void confirmOldAccountLogin() {
        if (!isFinishing()) {
            String oldLoginName = LoginStorage.getLoginName(this);
            String msg = String.format(getString(R.string.msg_login_old),
                    oldLoginName);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NhacAlertDialogStyle);
            builder.setMessage(msg)
                    .setPositiveButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    if (TextUtils.isEmpty(phoneNumber)) {
                                        AccountManager am = new AccountManager();
                                        // Detection restarts only after the logout callback, so it
                                        // runs without the old account in place.
                                        am.logoutWithCallback(MainActivity.this, false, new ResultCallback<ApiObject>() {
                                            @Override
                                            public void onResult(ApiObject apiObject) {
                                                detectMsisdn();
                                            }
                                        });
                                    } else {
                                        loginWithPhoneNumber();
                                    }
                                    dialog.dismiss();
                                }
                            })
                    .setNeutralButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    autoLogin();
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Stores the detected account as the current login. The last logout id becomes "0", the last
     * login id becomes the account id, and the login type is recorded both in LoginStorage and in
     * NhacApplication.
     */
    private void applyViettelAccount() {
        if (account != null) {
            LoginStorage.setLastLogoutId("0", this);
            LoginStorage.setLastLoginId(String.valueOf(account.id), this);
            LoginStorage.setTypeLogin("VIETTEL", this);
            NhacApplication.loginType = "VIETTEL";
            NhacApplication.setAccount(account);
        }
        // The "account change" local broadcast is sent even when account is null, so
        // onAccountChanged always runs after this.
        Intent accountChange = new Intent("account change");
        LocalBroadcastManager.getInstance(this).sendBroadcast(accountChange);
    }

    /**
     * With a phone number, builds a placeholder account whose name is that number, records the
     * login type, keeps it as NhacApplication.pendingAccount and asks whether to register. Without
     * a number it falls back to autoLogin.
     */
    private void loginWithPhoneNumber() {
        if (!TextUtils.isEmpty(phoneNumber)) {
            Account newAccount = new Account();
            newAccount.phoneNumber = phoneNumber;
            newAccount.fullName = phoneNumber;
            LoginStorage.setTypeLogin("VIETTEL", this);
            NhacApplication.loginType = "VIETTEL";
            // pendingAccount must be set before showAutoRegisterDialog, which reads it.
            NhacApplication.pendingAccount = newAccount;
            showAutoRegisterDialog();
        } else {
            autoLogin();
        }
    }

    /**
     * Reads the "go to screen" extra, defaulting to -1. Values 1 and 2 both open login, 3 opens a
     * shared link, and anything else does nothing. For 3, the "content data" URI supplies id,
     * type, nation, title and campaign parameters. Chart types use the nation as the target and
     * the others use the id; for example, type=SONGCHART&nation=VN opens the chart screen for
     * "VN". The deep-link analytics event is logged after opening.
     */
    private void handleLaunchIntent() {
        if (getIntent().getIntExtra("go to screen", -1) == 2) {
            login(null);
        } else if (getIntent().getIntExtra("go to screen", -1) == 1) {
            login(null);
        } else if (getIntent().getIntExtra("go to screen", -1) == 3) {
            String data = getIntent().getStringExtra("content data");
            Uri uri = Uri.parse(data);
            String id = uri.getQueryParameter("id");
            String type = uri.getQueryParameter("type");
            String nation = uri.getQueryParameter("nation");
            String title = uri.getQueryParameter("title");
            String utm_source = uri.getQueryParameter("utm_source");
            String utm_campaign = uri.getQueryParameter("utm_campaign");
            Log.d(TAG,"checkLinkShare=>onSuccess=>type="+type+" id= "+id+" nation= " + nation+"utm_campaign="+utm_campaign+"utm_source="+utm_source);
            String target = id;
            if ("ALBUMCHART".equals(type)||"SONGCHART".equals(type)||"VIDEOCHART".equals(type)) {
                target = nation;
            }
            openLinkTarget(type, target);
            // The label joins the "43 - " prefix, category, title, type, id, source and campaign
            // with " - " separators.
            String label="43 - " +
                    getString(R.string.deeplink_category) + " - "
                    + title + " - "+type+" - "+id+" - "
                    + utm_source+ " - "+utm_campaign;
            AnalyticsTracker.getInstance(this).logEvent(getString(R.string.deeplink_category),
                    getString(R.string.deeplink_category),
                    label);
            Log.d(TAG,label);
        }
    }

    /**
     * Overlay found in onCreate; a tap on it hides it.
     */
    private ImageView tutorialImage;

    /**
     * Sends a global broadcast asking the mini player to refresh, but only when SongPlayerManager
     * has a current song.
     */
    private void sendMiniPlayerUpdate() {
        if (SongPlayerManager.getCurrentSong() != null) {
            Intent broadcast = new Intent("update mini player");
            sendBroadcast(broadcast);
        }
    }

    /**
     * Forces the mini player hidden whatever the playback state; showMiniPlayer lifts the force.
     * Both do nothing before the view is found.
     */
    public void hideMiniPlayer() {
        if (miniPlayer != null) {
            miniPlayer.setForceHide(true);
        }
    }

    public void showMiniPlayer() {
        if (miniPlayer != null) {
            miniPlayer.setForceHide(false);
        }
    }

    /**
     * Records a fragment's action bar flag by class name and rebuilds the options menu.
     */
    public void setFragmentActionBarVisible(String fragmentClass, boolean visible) {
        actionBarVisibility.put(fragmentClass, visible);
        supportInvalidateOptionsMenu();
    }

    /**
     * Fragment transactions are skipped while the activity is restarting, so callers during a
     * restart get no screen change.
     */
    @Override
    public void showFragment(Fragment f, Bundle data) {
        if (!isRestarting) {
            super.showFragment(f, data);
        }
    }

    /**
     * Adds f on top of the content frame with a back stack entry named after its class. Nothing is
     * added when the current fragment is of the same class, is a RefreshableFragment and reports
     * isSameData for data; the method then returns false, and true otherwise. Example: opening the
     * same class with the same data twice in a row adds one screen.
     */
    public boolean showFragmentIfNew(Fragment f, Bundle data) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(
                getContentFrameId());
        if (currentFragment != null
                && currentFragment instanceof RefreshableFragment
                && currentFragment.getClass() == f.getClass()
                && ((RefreshableFragment) currentFragment).isSameData(data)) {
            return false;
        }
        // ADD keeps the previous screen under the new one, so a back press reveals it unchanged.
        FragmentNavigator builder = new FragmentNavigator(getContentFrameId(),
                getSupportFragmentManager(), f).setArguments(data)
                .setBackStackName("" + f.getClass().getName())
                .setOperation(FragmentNavigator.Operation.ADD);
        builder.addToBackStack();
        builder.commit();
        return true;
    }

    @Override
    public void setRootFragment(Fragment f, Bundle data) {
        super.setRootFragment(f, data);
    }

    /**
     * Set to true when openFragment finds the video in fullscreen.
     */
    private boolean videoPlayingBefore = false;

    /**
     * Offers the video fragment a chance to leave fullscreen first, then removes a PlayerFragment
     * that sits on top of the content frame, so the new screen takes the player's place instead of
     * stacking above it. An IllegalStateException from popping is logged and the open still goes
     * ahead.
     */
    @Override
    public boolean openFragment(Fragment f, Bundle data, boolean needInflate) {
        if (isVideoFullscreen()) {
            videoPlayingBefore = true;
        }
        handleVideoBack();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(getContentFrameId());
        if (currentFragment != null && currentFragment instanceof PlayerFragment) {
            try {
                getSupportFragmentManager().popBackStack();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return super.openFragment(f, data, needInflate);
    }

    /**
     * Offers registration for NhacApplication.pendingAccount, with its phone number formatted into
     * the message. OK starts the SDK login through AccountManager.loginWithVegaId; "later" just
     * closes. pendingAccount must be non-null.
     */
    public void showAutoRegisterDialog() {
        Account newAccount = NhacApplication.pendingAccount;
        String msg = String.format(
                getString(R.string.msg_auto_register),
                newAccount.phoneNumber);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NhacAlertDialogStyle);
        builder.setMessage(msg)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                AccountManager am = new AccountManager();
                                am.loginWithVegaId(MainActivity.this);
                                dialog.dismiss();
                            }
                        })
                .setNeutralButton(R.string.later,
                        null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Passes orientation changes to the video fragment: landscape maximises its panel and portrait
     * restores it. Other orientations change nothing.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rotateVideoLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            rotateVideoPortrait();
        }
    }

    /**
     * Reacts to every "account change" broadcast. When logged in, it may show the register prompt
     * and then replays a favourite requested before login, clearing the waiting flags and the
     * pending song. When logged out, it resets navigation to the home screen.
     */
    public void onAccountChanged() {
        if (NhacApplication.isLoggedIn()) {
            showRegisterPromptIfNeeded();
            // The replay needs favouriteAfterLogin to be set. Closing the login SDK clears it, so
            // an abandoned login drops the request.
            if (NhacApplication.favouriteAfterLogin) {
                NhacApplication.favouriteAfterLogin = false;
                NhacApplication.waitingLoginForFavourite = false;
                if (NhacApplication.pendingFavouriteSong != null) {
                    toggleSongFavourite(NhacApplication.pendingFavouriteSong);
                    NhacApplication.pendingFavouriteSong = null;
                }
            }
        } else {
            resetToHome();
        }
    }

    /**
     * Opens GenreFavouriteFragment once after a login that the SDK reported as an email, phone or
     * username registration. The flag is cleared first, so repeated account changes do not open it
     * again; logout sets it back to true.
     */
    public void showRegisterPromptIfNeeded() {
        if (registerPromptEnabled
                && (registerState == VegaIdSdkHelper.LoginType.REGISTER_EMAIL
                || registerState == VegaIdSdkHelper.LoginType.REGISTER_PHONE
                || registerState == VegaIdSdkHelper.LoginType.REGISTER_USERNAME)) {
            registerPromptEnabled = false;
            showFragment(new GenreFavouriteFragment(), null);
        }
    }

    // video player support
    public int getVideoFrameId() {
        return R.id.frame_video_player;
    }

    /**
     * Reuses an existing video fragment by giving it new arguments. Otherwise it replaces the
     * video frame with a new VideoDetailFragment and broadcasts a stop to the audio player, so
     * audio is stopped only when the video screen is first created.
     */
    public void showVideoPlayer(Video video) {
        VideoDetailFragment fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentById(getVideoFrameId());

        Bundle bundle = new Bundle();
        bundle.putSerializable("video_data", (Serializable) video);
        if (fragment != null) {
            fragment.onNewArguments(bundle);
        } else {
            new FragmentNavigator(getVideoFrameId(), getSupportFragmentManager(),
                    new VideoDetailFragment()).setArguments(bundle)
                    .setBackStackName(VideoDetailFragment.class.getName())
                    .setOperation(FragmentNavigator.Operation.REPLACE).commit();
            sendBroadcast(new Intent(PlayerService.ACTION_STOP_PLAYER));
        }

    }

    /**
     * Returns what the video fragment's toggleFullScreen reports, or false when the video frame
     * holds no VideoDetailFragment. Back handling and openFragment use it to leave fullscreen
     * first.
     */
    public boolean handleVideoBack() {
        boolean handled = false;
        Fragment fragment = getSupportFragmentManager().findFragmentById(getVideoFrameId());
        if (fragment != null && fragment instanceof VideoDetailFragment) {
            VideoDetailFragment videoFragment = (VideoDetailFragment) fragment;
            handled = videoFragment.toggleFullScreen();
        }
        return handled;
    }

    /**
     * Returns false when the video frame is empty. The cast relies on only VideoDetailFragment
     * being placed there, as showVideoPlayer does.
     */
    public boolean isVideoFullscreen() {
        VideoDetailFragment fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentById(getVideoFrameId());
        if (fragment != null) {
            return fragment.isFullScreen();
        }
        return false;
    }

    /**
     * Forwards landscape rotation to the video fragment; nothing happens without one.
     */
    public void rotateVideoLandscape() {
        VideoDetailFragment fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentById(getVideoFrameId());
        if (fragment != null) {
            fragment.onPanelMaximized();
        }
    }

    /**
     * Forwards portrait rotation to the video fragment; nothing happens without one.
     */
    public void rotateVideoPortrait() {
        VideoDetailFragment fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentById(getVideoFrameId());
        if (fragment != null) {
            fragment.onPanelRestored();
        }
    }

    /**
     * Returns true whenever a video fragment existed, even if the remove commit threw
     * IllegalStateException and the exception was swallowed.
     */
    public boolean removeVideoPlayer() {
        boolean removed = false;
        VideoDetailFragment fragment = (VideoDetailFragment) getSupportFragmentManager().findFragmentById(getVideoFrameId());
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (IllegalStateException e) {
            }
            removed = true;
        }
        return removed;
    }

    // stackable fragment support
    private ArrayList<Fragment> fragmentStack = new ArrayList<Fragment>();

    /**
     * Shows an overlay fragment over the whole root view with a fade. The previous overlay is
     * popped first, so the stack never holds more than one entry when only this method adds to it.
     * A null fragment is ignored.
     */
    public void pushFragment(Fragment fragment, Bundle data) {
        if (fragment != null) {
            popFragment();
            new FragmentNavigator(R.id.root_view,
                    getSupportFragmentManager(), fragment).setArguments(data)
                    .setOperation(FragmentNavigator.Operation.ADD)
                    .setEnterExitAnimations(R.anim.fade_in, R.anim.fade_out)
                    .commit();
            fragmentStack.add(fragment);
        }
    }

    /**
     * Removes the newest overlay from fragmentStack and from the fragment manager; does nothing
     * when the stack is empty.
     */
    public void popFragment() {
        if (fragmentStack.size() > 0) {
            Fragment fragment = fragmentStack.remove(fragmentStack.size() - 1);
            new FragmentNavigator(getContentFrameId(),
                    getSupportFragmentManager(), fragment)
                    .setOperation(FragmentNavigator.Operation.REMOVE)
                    .setEnterExitAnimations(R.anim.fade_in, R.anim.fade_out)
                    .commit();
        }
    }

    /**
     * Removes the given overlay. It does nothing when the stack is empty, even if that fragment is
     * still shown.
     */
    public void removeFragment(Fragment fragment) {
        if (fragmentStack.size() > 0) {
            new FragmentNavigator(getContentFrameId(),
                    getSupportFragmentManager(), fragment)
                    .setOperation(FragmentNavigator.Operation.REMOVE)
                    .setEnterExitAnimations(R.anim.fade_in, R.anim.fade_out)
                    .commit();
            fragmentStack.remove(fragment);
        }
    }

    /**
     * Overlays are closed before the base class's back handling; returns true when an overlay was
     * removed.
     */
    @Override
    public boolean handleBackPress() {
        boolean handled = false;
        if (fragmentStack.size() > 0) {
            popFragment();
            handled = true;
        } else {
            handled = super.handleBackPress();
        }
        return handled;
    }

    /**
     * Confirms exit. OK stops the player service and releases the player only when nothing is
     * playing, so running playback goes on after finish. Back does not close the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NhacAlertDialogStyle);
        builder.setMessage(R.string.exit_app_dialog_message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                if (!SongPlayerManager.isPlaying()) {
                                    sendBroadcast(new Intent(PlayerService.ACTION_STOP_PLAYER));
                                    SongPlayerManager.release();
                                }
                                dialog.dismiss();
                                finish();
                            }
                        })
                .setNeutralButton(R.string.cancel,
                        null).setCancelable(false);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showFirstFragment() {
        // HomeTabsFragment becomes the root of the content frame.
        setRootFragment(new HomeTabsFragment(), null);
    }


    /**
     * Empties the back stack before installing a new HomeTabsFragment root; onAccountChanged uses
     * it when the user is logged out.
     */
    public void resetToHome() {
        clearBackStack();
        setRootFragment(new HomeTabsFragment(), null);
    }

    /**
     * Pops back to and including the first back stack entry by name, which empties the stack.
     * Exceptions from popping are ignored, and nothing happens on an empty stack.
     */
    private void clearBackStack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = getSupportFragmentManager()
                    .getBackStackEntryAt(0);
            try {
                getSupportFragmentManager().popBackStack(first.getName(),
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } catch (IllegalStateException ex) {
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Shown by loginRequiredReceiver. Register closes any overlay and opens PackageListFragment
     * with a "register_detail" string; cancel just closes.
     */
    private void showRegisterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NhacAlertDialogStyle);
        builder.setMessage(R.string.msg_need_register)
                .setPositiveButton(R.string.action_register,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                                popFragment();
                                Bundle data = new Bundle();
                                data.putString("register_detail",
                                        "Đăng ký VIP");
                                showFragment(new PackageListFragment(), data);
                            }
                        })
                .setNeutralButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The account-change and need-register receivers use local broadcasts on the application
     * context, while the download-complete receiver is a global one for DownloadManager's
     * ACTION_DOWNLOAD_COMPLETE. All three are removed in unregisterReceivers from onDestroy.
     */
    private void registerAccountReceivers() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(accountChangeReceiver, new IntentFilter("account change"));
        LocalBroadcastManager.getInstance(
                getApplicationContext()).registerReceiver(
                loginRequiredReceiver,
                new IntentFilter(PlayerService.ACTION_NEED_REGISTER));
        registerReceiver(downloadCompleteReceiver, new IntentFilter(
                DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Each group is unregistered inside its own try, so a failure in one group is logged without
     * stopping the others.
     */
    private void unregisterReceivers() {
        try {
            unregisterReceiver(downloadCompleteReceiver);
            unregisterReceiver(headsetReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(accountChangeReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(loginRequiredReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs an analytics event and opens the SDK login only when the network is up; offline it
     * shows a toast and returns. A completed login records the SDK's LoginType for
     * showRegisterPromptIfNeeded, resets the base URL and authenticates non-null account data.
     * Closing the SDK while a favourite is waiting on login cancels that pending favourite.
     */
    public void login(Bundle data) {
        AnalyticsTracker.getInstance(this).logEvent(
                getString(R.string.account_category),
                getString(R.string.account_action_login_before_call_api),
                "17 - " + getString(R.string.account_action_login_before_call_api));
        // The network receiver is given this context before isConnected is checked.
        NetworkStatusReceiver.setContext(this);
        if (!NetworkStatusReceiver.isConnected()) {
            showToast(R.string.not_network_connect);
            return;
        } else {
            VegaIdSdkHelper.showLogin(new OnVegaIdLoginListener() {
                @Override
                public void onLogin(String token, VegaIDAccountObject data, VegaIdSdkHelper.LoginType state) {
                    registerState=state;
                    NhacApplication.baseUrl = MainActivity.this.getString(R.string.base_url);
                    if (data != null) {
                        AccountManager am = new AccountManager();
                        am.authenticate(data, MainActivity.this, MainActivity.this);
                    }
                }
            });

            VegaIdSdkHelper.setCloseSdkListener(new OnCloseSDKListener() {
                @Override
                public void onClose() {
                    // Both flags are cleared, so onAccountChanged will not replay the favourite if
                    // a login happens later.
                    if (NhacApplication.waitingLoginForFavourite) {
                        NhacApplication.favouriteAfterLogin = false;
                        NhacApplication.waitingLoginForFavourite = false;
                    }
                }
            });
        }
    }

    /**
     * The update button opens the store page for this package. A forced update makes the dialog
     * non-cancelable with no "later" button; otherwise "later" closes it.
     */
    private void showUpdateDialog(String msg, boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NhacAlertDialogStyle);
        builder.setMessage(msg)
                .setPositiveButton(R.string.update,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id="
                                        + getPackageName()));
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
        if (forceUpdate) {
            builder.setCancelable(false);
        } else {
            builder.setNeutralButton(R.string.later,
                    null);
        }
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Posts os, app_version and os_version to app/checkVersionInfo and shows the update dialog
     * when the reply says an update exists, forced when the reply marks it as required.
     * app_version falls back to "5.1" if the package info cannot be read, and os_version to an
     * empty string.
     */
    private void checkAppVersion() {
        Map<String, String> param = new HashMap<>();
        String app_version = "5.1";
        String os_version = "";
        try {
            app_version = getPackageManager().getPackageInfo(getPackageName(),
                    0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        try {
            os_version = String.valueOf(android.os.Build.VERSION.RELEASE);
        } catch (Exception e) {

        }
        param.put("os", "ANDROID");
        param.put("app_version", app_version);
        param.put("os_version", os_version);
        ApiService service = RetrofitClient
                .createService(ApiService.class);
        service.postVersionCheck("app/checkVersionInfo",
                param).enqueue(new Callback<VersionAppResponse>() {
            @Override
            public void onResponse(Call<VersionAppResponse> call, Response<VersionAppResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    VersionAppResponse chartResponse = response.body();
                    try {
                        // Exceptions while reading the reply or showing the dialog are ignored.
                        if (chartResponse.isUpdate()) {
                            boolean isUpdate = chartResponse.isRequired();
                            String msg = chartResponse.getMessage();
                            showUpdateDialog(msg, isUpdate);
                        }
                    } catch (Exception ex) {
                    }
                }
            }

            @Override
            public void onFailure(Call<VersionAppResponse> call, Throwable t) {
                // A failed check only hides the loading dialog.
                hideLoading();
            }
        });

    }

    // notification support

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {

        // Registered in onResume and removed in onPause, so notification broadcasts are handled
        // only while the screen is in front. Handler exceptions are logged; the sticky broadcast
        // is then removed so it is not delivered again on the next registration.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                handleNotificationIntent(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            removeStickyBroadcast(intent);
        }
    };

    /**
     * Reads the notification bundle and picks a target: chart types use "nation", LINK uses "url",
     * and the others use "id". With "alert" true the notification shows as an in-app popup;
     * otherwise the target opens directly. Either way an analytics event is logged, with label
     * prefix 41 for in-app and 42 for outside.
     */
    private void handleNotificationIntent(Intent intent) {
        Bundle data = intent
                .getBundleExtra(NhacFirebaseMessagingService.EXTRA_NOTIFY_DATA);
        String message = data.getString("message");
        String type = data.getString("type");
        String notify_id = data.getString("notify_id");
        boolean insideApp = data.getBoolean("alert");
        String targetValue = "";
        String actionType = "";
        String actionLabel = "";
        // indexOf greater than 0 matches types that have CHART after the first character.
        // "SONGCHART" gives 4 and takes the nation; a type that starts with CHART gives 0 and
        // takes the id.
        if (type.indexOf("CHART") > 0) {
            targetValue = data.getString("nation");
        } else if ("LINK".equals(type)) {
            targetValue = data.getString("url");
        } else {
            targetValue = data.getString("id");
        }
        if (insideApp) {
            actionType = getString(R.string.notification_action_inside_app_type);
            actionLabel="41 - NotifiInsideApp - " + type + " - " + targetValue;
            showInsideAppNotification(message, type, targetValue, notify_id);
        } else {
            actionType = getString(R.string.notification_action_outside_app_type);
            actionLabel = "42 - NotifiOutApp - " + type + " - " + targetValue;
            openLinkTarget(type, targetValue);
        }
        AnalyticsTracker.getInstance(this).logEvent(
                getString(R.string.notification_category),
                actionType,actionLabel);
        Log.d(TAG,"label=>"+actionLabel.toString());
    }

    /**
     * Cancels the system notification whose id is notify_id, then pushes NotificationPopup with
     * the message, type and target. A non-numeric id makes parseInt throw before the popup, and
     * the receiver's catch logs it.
     */
    private void showInsideAppNotification(String message, String type,
                                           String data, String id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(Integer.parseInt(id));
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle message show", message);
        bundle.putSerializable("bundle type notifi", type);
        bundle.putSerializable("bundle content notifi", data);
        pushFragment(new NotificationPopup(), bundle);
    }

    /**
     * Reports a notification as read for this device. A reply with a non-success code shows its
     * message as a toast; failures are only logged.
     */
    public void markNotificationRead(Notification notification) {
        String id = String.valueOf(notification.id);
        String device_id = AppUtils.getDeviceId(this);
        Map<String, String> param = new HashMap<>();
        param.put("notify_id", id);
        param.put("device_id", device_id);
        ApiService service = RetrofitClient
                .createService(ApiService.class);
        service.postNotificationRead(
                "notification/read",
                param).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                Log.d(TAG,"readNotification=>onResponse=>response.code" + response.code());
                BaseResponse baseResponse = response.body();
                Log.d(TAG,"readNotification=>onResponse=>"+baseResponse);
                if (response.isSuccessful() && baseResponse != null) {
                    Log.d(TAG,"readNotification=>response.isSuccessful()=>" + response.isSuccessful());
                    boolean isSuccess = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String errorMsg = baseResponse.getErrorMsg();
                    if (!isSuccess) {
                        showToast(errorMsg);
                    }
                }
            }
            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG,"readNotification=>onFailure=>" + t.getMessage());
            }
        });
    }

    /**
     * Opens the screen for a notification or deep-link target. ALBUM, PLAYLIST, VIDEO and ARTIST
     * build a model with the numeric id and call showDetailNew. SONG fetches and plays the song,
     * chart types open or update the chart screen, and LINK opens the URL in another app.
     * Non-numeric ids are silently ignored, and unknown types do nothing.
     */
    public void openLinkTarget(String type, String targetValue) {

        if ("ALBUM".equals(type)) {
            Album album = new Album();
            try {
                album.id = Integer.parseInt(targetValue);
                // Albums and playlists opened here get the same typePlay marker.
                album.typePlay = "pust_notification";
                album.showDetailNew(this);
            } catch (NumberFormatException ex) {
            }
        } else if ("PLAYLIST".equals(type)) {
            Playlist play = new Playlist();
            try {
                play.id = Integer.parseInt(targetValue);
                play.typePlay = "pust_notification";
                play.showDetailNew(this);
            } catch (NumberFormatException ex) {
            }
        } else if ("SONG".equals(type)) {
            Song song = new Song();
            try {
                song.id = Integer.parseInt(targetValue);
                fetchSongAndPlay(song, this);
            } catch (NumberFormatException ex) {
            }
        } else if ("VIDEO".equals(type)) {
            Video video = new Video();
            try {
                video.id = Integer.parseInt(targetValue);
                video.showDetailNew(this);
            } catch (NumberFormatException ex) {
            }
        } else if ("ARTIST".equals(type)) {
            Artist artist = new Artist();
            try {
                artist.id = Integer.parseInt(targetValue);
                artist.showDetailNew(this);
            } catch (NumberFormatException ex) {
            }
        } else if("ALBUMCHART".equals(type)||"SONGCHART".equals(type)||"VIDEOCHART".equals(type)) {
            // The chart nation id is the raw target. "VN", "QTE" and "KOR" get fixed display
            // titles, and any other code is used as its own title.
            Nation nation = new Nation();
            nation.id = targetValue;
            if (targetValue.equals("VN")) {
                nation.title = "VIỆT NAM";
            } else if (targetValue.equals("QTE")) {
                nation.title = "ÂU MỸ";
            } else if (targetValue.equals("KOR")) {
                nation.title = "KOREAN";
            } else {
                nation.title = targetValue;
            }
            // If the chart screen is already in front, it switches tab and nation in place instead
            // of stacking a second chart screen.
            Fragment f = getSupportFragmentManager().findFragmentById(getContentFrameId());
            if (f instanceof ChartFragment) {
                ((ChartFragment) f).selectTab(type);
                ((ChartFragment) f).selectNation(nation);
            } else {
                Bundle data = new Bundle();
                data.putSerializable("chart data",  type);
                data.putSerializable("nation data",  nation);
                showFragment(new ChartFragment(), data);
            }
        } else if( "LINK".equals(type) ){
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(targetValue));
            startActivity(intent);
        }
    }

    // fetches the song detail, then plays it in the player screen
    public void fetchSongAndPlay(final Song song, final MainActivity activity) {
        // Fetches the song by id from song/view behind a cancelable spinner. A success code makes
        // it a one-song current playlist, plays index 0 and opens PlayerFragment; a failure code
        // shows the server message. The spinner is hidden after any HTTP reply, and a network
        // failure shows a connection error.
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(song.id));
        Call<SongJson> call = RetrofitClient.createService(ApiService.class)
                .getSongJson("song/view", params);
        String message = getString(R.string.loading_please);
        showLoading(message, true,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
        call.enqueue(new Callback<SongJson>() {
            @Override
            public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                if (response.isSuccessful()) {
                    SongJson songResp = response.body();
                    if (songResp != null) {
                        boolean isStatus = songResp.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (isStatus) {
                            Song listSong = songResp.getData();
                            ArrayList<Song> listRecentSong = new ArrayList<>();
                            listRecentSong.add(listSong);
                            // NhacApplication's current playlist is replaced with the single
                            // fetched song before playback starts.
                            NhacApplication.getInstance().setCurrentPlaylist(listRecentSong);
                            SongPlayerManager.play(listRecentSong, 0, activity);
                            showFragment(new PlayerFragment(), null);
                        } else {
                            showToast(songResp.getErrorMsg());
                        }
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailure(Call<SongJson> call, Throwable t) {
                hideLoading();
                showToast(getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * Clears the static created flag, unregisters the receivers registered in onCreate and clears
     * ButtonSavealbum's ids before the base teardown.
     */
    @Override
    protected void onDestroy() {
        isCreated = false;
        unregisterReceivers();
        ButtonSavealbum.clearIds();
        super.onDestroy();
    }

    /**
     * Local "account change" broadcasts, such as the one sent after a detected account is stored,
     * run onAccountChanged.
     */
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onAccountChanged();
        }
    };
    /**
     * Reset to false in each onResume and set true when the fetch in syncAccountInBackground
     * returns.
     */
    public boolean accountSynced = false;
    /**
     * Handles local "show fragment opening" broadcasts, registered only while resumed, by pushing
     * SongOpeningFragment for the current song.
     */
    private BroadcastReceiver showFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Song song = SongPlayerManager.getCurrentSong();
            Bundle data = new Bundle();
            data.putSerializable("bundle id song", song);
            pushFragment(new SongOpeningFragment(), data);
        }
    };


    /**
     * Back handling order: an open overlay is popped; otherwise the video fragment gets a chance
     * to leave fullscreen. If that does not consume the press, pending tags close the video panel,
     * an empty back stack asks to exit, and any other stack is popped. The pop is skipped when
     * GenreFavouriteFragment or ArtistFavouriteFragment is in front, so back does nothing there.
     */
    @Override
    public void onBackPressed() {
        if (fragmentStack != null && fragmentStack.size() > 0) { // have fragment in fragment layout
            popFragment();
        } else if (!handleVideoBack()) {
            if (pendingTags.size() > 0) {

                Fragment fragment = getSupportFragmentManager().findFragmentById(getVideoFrameId());
                if (fragment != null && fragment instanceof VideoDetailFragment) {
                    VideoDetailFragment videoFragment = (VideoDetailFragment) fragment;
                    videoFragment.hidePanel();
                }

                pendingTags.clear();
            }
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                showExitDialog();
            } else {
                try {
                    Fragment currentFragment = getSupportFragmentManager()
                            .findFragmentById(getContentFrameId());
                    if (!(currentFragment instanceof GenreFavouriteFragment)
                            && !(currentFragment instanceof ArtistFavouriteFragment)) {
                        getSupportFragmentManager().popBackStack();
                    }
                } catch (java.lang.IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected boolean isMainActivity() {
        return true;
    }

    /**
     * Non-empty means the video panel should be hidden on the next back or home navigation; both
     * clear the list afterwards.
     */
    public ArrayList<String> pendingTags = new ArrayList<>();

    /**
     * Results go to the Facebook callback manager first, so Facebook SDK flows started from this
     * screen get their results, and then to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected Drawable getLoadingDrawable() {
        return getResources().getDrawable(R.drawable.clip_loading_drawable);
    }

    /**
     * Mirrors onResume. The external SDK's foreground flag is turned off and the receivers
     * registered in onResume are removed. Only the other-device receiver is wrapped in try, so the
     * notification receiver must have been registered by onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        com.lordatra.smi.LordatraSdk.setForeground(this, false);
        try {
            unregisterReceiver(differentDeviceReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // registered again by each onResume
        unregisterReceiver(notificationReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(showFragmentReceiver);

        AppEventsLogger.deactivateApp(this);
    }

    /**
     * Registers the notification, song-opening and other-device receivers and marks the external
     * SDK as foreground. It also restores the base URL from resources, refreshes the mini player
     * and clears accountSynced so that a later sync can set it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(notificationReceiver,
                new IntentFilter(NhacFirebaseMessagingService.ACTION_NOTIFY));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(showFragmentReceiver,
                        new IntentFilter("show fragment opening"));
        com.lordatra.smi.LordatraSdk.setForeground(this, true);
        IntentFilter intentFilter = new IntentFilter("com.action.LOGIN_DIFFERENT_DEVICE");
        registerReceiver(differentDeviceReceiver, intentFilter);

        NhacApplication.baseUrl = getString(R.string.base_url);
        sendMiniPlayerUpdate();
        accountSynced = false;
        AppEventsLogger.activateApp(this);
    }

    /**
     * Fetches account info on a worker thread when logged in and then sets accountSynced; nothing
     * runs when logged out.
     */
    private void syncAccountInBackground() {
        if (NhacApplication.isLoggedIn()) {
            Thread accountThread = new Thread() {
                @Override
                public void run() {
                    AccountManager am = new AccountManager();
                    am.fetchAccountInfo(MainActivity.this,
                            MainActivity.this);
                    accountSynced = true;
                }
            };
            accountThread.start();
        }
    }

    /**
     * On a "com.action.LOGIN_DIFFERENT_DEVICE" broadcast, logs out and shows the logout spinner.
     * The sticky broadcast is removed so it does not fire again when onResume registers the
     * receiver next time.
     */
    private BroadcastReceiver differentDeviceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager am = new AccountManager();
            am.logout(MainActivity.this, true);
            String msg = getString(R.string.msg_doing_logout);
            showLoading(msg, new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    hideLoading();
                }
            });
            context.removeStickyBroadcast(intent);
        }
    };

    // download functions

    private int pendingSongRequests = 0;

    /**
     * One-shot gate for showRegisterPromptIfNeeded; cleared when the prompt shows and set again by
     * logout.
     */
    public boolean registerPromptEnabled = true;
    /**
     * LoginType from the last SDK login callback; null until a login completes.
     */
    private VegaIdSdkHelper.LoginType registerState;

    /**
     * Songs of the album being downloaded, processed in order from downloadIndex. It is cleared by
     * resetDownloadState, or when a new album starts after the previous one has finished.
     */
    public ArrayList<RecyclerItem> downloadQueue = new ArrayList<>();
    /**
     * Position of the song in progress. The queue counts as busy while this is below the queue
     * size and as finished when it reaches it.
     */
    public int downloadIndex = 0;
    /**
     * Number of songs found already downloaded while the queue is walked; it is the numerator of
     * the final summary and never exceeds the queue size.
     */
    private int downloadedCount = 0;

    /**
     * Resets the queue counters, empties the queue and forgets the chosen profile name, so the
     * next song asks for a profile again.
     */
    public void resetDownloadState() {
        downloadIndex = 0;
        pendingSongRequests = 0;
        downloadedCount = 0;
        downloadQueue.clear();
        selectedProfileName = "";
    }

    public ArrayList<Song> pendingSongs = new ArrayList<Song>();

    /**
     * When true, the profile chooser opens only while the queue still holds songs.
     */
    public boolean downloadingAlbum = false;
    /** Set when an album purchase succeeds, before the download is tried again. */
    public boolean buyAlbumSuccess = false;

    /**
     * Home navigation hides the video panel and clears pendingTags as back does, then defers to
     * the base class.
     */
    @Override
    public boolean onNavigateHome() {
        if (pendingTags.size() > 0) {

            Fragment fragment = getSupportFragmentManager().findFragmentById(getVideoFrameId());
            if (fragment != null && fragment instanceof VideoDetailFragment) {
                VideoDetailFragment videoFragment = (VideoDetailFragment) fragment;
                videoFragment.hidePanel();
            }

            pendingTags.clear();
        }
        return super.onNavigateHome();

    }

    /**
     * Local PlayerService.ACTION_NEED_REGISTER broadcasts open the register dialog.
     */
    private BroadcastReceiver loginRequiredReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            showRegisterDialog();
        }
    };

    /**
     * Starts an album download from list unless another one is still in progress. While
     * downloadIndex is below the queue size the user gets a wait toast; a finished queue is reset
     * and refilled; an empty queue is just filled. An empty list does nothing. Example: a 10-song
     * queue at index 10 accepts a new album, but at index 4 it refuses.
     */
    public void downloadAlbum(ArrayList<RecyclerItem> list) {
        if (list.size() > 0) {
            if (downloadQueue != null && downloadQueue.size() > 0) {
                if (downloadIndex < downloadQueue.size()) {
                    showWaitingDownloadToast();
                } else {
                    downloadIndex = 0;
                    downloadQueue.clear();
                    downloadQueue.addAll(list);
                    processDownloadQueue();
                }
            } else {
                downloadQueue.addAll(list);
                processDownloadQueue();
            }
        }
    }

    /**
     * Shows the wait message and broadcasts "waiting session download" locally.
     */
    private void showWaitingDownloadToast() {
        Toast.makeText(this,
                "M\u1ed9t Album \u0111ang \u0111\u01b0\u1ee3c t\u1ea3i v\u1ec1, xin vui l\u00f2ng ch\u1edd \u0111\u1ee3i sau",
                Toast.LENGTH_SHORT).show();
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("waiting session download"));
    }

    // downloads the queued songs one by one, skipping those already downloaded
    private void processDownloadQueue() {
        // Each call handles the song at downloadIndex: it stores the album record, fetches album
        // art for songs that came from an album, and prepares the offline entry. An
        // already-downloaded song moves the index and count on and recurses; otherwise
        // downloadSong starts it, and the completion receiver later calls back here to check the
        // same index again. Example: three songs that all finish give the summary "3/3".
        if (downloadIndex < downloadQueue.size()) {
            Song song = (Song) downloadQueue.get(downloadIndex);
            saveAlbumLocally(song);
            if (!TextUtils.isEmpty(song.urlImageAlbum) && song.loadFromAlbumId > 0) {
                new ImageLoadTask(song, false).execute(song.urlImageAlbum);
            }
            NhacApplication.getOfflineDatabase().prepareDownload(song);
            if (NhacApplication.getOfflineDatabase().isDownloaded(song)) {
                downloadIndex++;
                // The check keeps the numerator from going past the queue size.
                if (downloadedCount < downloadQueue.size()) {
                    downloadedCount++;
                }
                processDownloadQueue();
            } else {
                downloadSong(song, false);
            }
        } else if (downloadIndex != 0 && downloadQueue.size() > 0) {
            // Reached only after the index has moved past the end of a non-empty queue; a call
            // with an empty queue, or with index 0, does nothing.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("notifi downloaded"));
            showDownloadedDialog(downloadedCount + "/" + downloadQueue.size());
        }
    }

    /**
     * Shows the completed count, such as "7/10", formatted into R.string.notifi_downloaded, in a
     * dialog that back does not close; its OK text dismisses it. Skipped when the activity is
     * finishing.
     */
    private void showDownloadedDialog(String count) {
        if (!isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogLayout = inflater.inflate(R.layout.dialog_downloaded, null);
            ((TextView) dialogLayout.findViewById(R.id.txt_question))
                    .setText(String.format(getString(R.string.notifi_downloaded), count));
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            ((TextView) dialog.findViewById(R.id.txt_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Fetches the song detail from song/view and hands it to startDownload with
     * keepSelectedProfile set to true. With prepare true it first does the album record, album art
     * and offline preparation that processDownloadQueue does for queue songs. A success copies
     * album and purchase fields from the request song onto the fetched one; a failure code or an
     * HTTP error moves downloadIndex on and continues the queue.
     */
    public void downloadSong(final Song song, boolean prepare) {
        if (prepare) {
            saveAlbumLocally(song);
            if (!TextUtils.isEmpty(song.urlImageAlbum) && song.loadFromAlbumId > 0) {
                new ImageLoadTask(song, false).execute(song.urlImageAlbum);
            }
            NhacApplication.getOfflineDatabase().prepareDownload(song);
        }
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(song.id));
        Call<SongJson> call = RetrofitClient.createService(ApiService.class)
                .getSongJson("song/view", params);
        // pendingSongRequests is raised only here and reset only by resetDownloadState, so the
        // spinner appears just for the first request since the last reset.
        if (pendingSongRequests < 1) {
            pendingSongRequests++;
            showLoading(getResources().getString(R.string.loading_please), true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
        }
        call.enqueue(new Callback<SongJson>() {
            @Override
            public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                if (response.isSuccessful()) {
                    SongJson songResp = response.body();
                    if (songResp != null) {
                        boolean isStatus = songResp.getErrorCode() == ApiConstants.SUCCESS_CODE;
                        if (isStatus) {
                            Song data = songResp.getData();
                            hideLoading();
                            // The fetched song replaces the caller's, so album context, the active
                            // message and album purchase info are copied over before the download
                            // starts.
                            data.loadFromAlbumId = song.loadFromAlbumId;
                            data.activeMessage = song.activeMessage;
                            data.urlImageAlbum = song.urlImageAlbum;
                            data.loadFromAlbumTitle = song.loadFromAlbumTitle;
                            data.albumArtistName = song.albumArtistName;
                            data.albumDescripTion = song.albumDescripTion;
                            data.albumArtistId = song.albumArtistId;
                            data.albumCheck = song.albumCheck;
                            startDownload(data, null, true);
                        } else {
                            hideLoading();
                            showToast(songResp.getErrorMsg());
                            // Moving the index on skips this song so the rest of the queue
                            // continues.
                            downloadIndex++;
                            processDownloadQueue();
                        }
                    }
                } else {
                    hideLoading();
                    downloadIndex++;
                    processDownloadQueue();
                }
            }

            @Override
            public void onFailure(Call<SongJson> call, Throwable t) {
                hideLoading();
                showToast(getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * Decides how to download a fetched song. A non-empty activeMessage shows SongOpeningFragment
     * instead. When the song has profiles and either none is flagged isDownload or its album has a
     * price, the method reuses the profile named selectedProfileName if asked to keep it, or else
     * lets the user pick; in every other case pickProfile chooses. Example: two profiles, neither
     * flagged isDownload, and no remembered name, so the chooser opens.
     */
    public void startDownload(final Song song, final Song.DownloadDelegate delegate, boolean keepSelectedProfile) {
        downloadDelegate = delegate;
        if (TextUtils.isEmpty(song.activeMessage)) {
            boolean proceed = true;
            // Any single profile flagged isDownload sets proceed to false; an album with a
            // positive price then sets it back to true.
            for (int i = 0; i < song.listProfile.size(); i++) {
                if (song.listProfile.get(i).isDownload) {
                    proceed = false;
                }
            }
            if (song.albumCheck != null && song.albumCheck.album_price > 0) {
                proceed = true;
            }
            if ((song.listProfile.size() > 0) && (proceed)) {
                // Every profile whose name equals the remembered one is downloaded; with no match,
                // nothing starts.
                if (keepSelectedProfile && !TextUtils.isEmpty(selectedProfileName)) {
                    for (int i = 0; i < song.listProfile.size(); i++) {
                        if (song.listProfile.get(i).name.equals(selectedProfileName)) {
                            downloadWithProfile(song.listProfile.get(i), song);
                        }
                    }
                } else {
                    chooseProfileAndDownload(song);
                }
            } else {
                // With an empty profile list pickProfile returns null, and downloadWithProfile
                // then does nothing.
                downloadWithProfile(pickProfile(song), song);
            }
        } else {
            Bundle data = new Bundle();
            data.putSerializable("bundle id song", song);
            pushFragment(new SongOpeningFragment(), data);
        }
    }

    /**
     * Picks a profile without asking. A logged-in user with a package id other than empty or "0"
     * gets the isDefault profile, else the only profile if there is exactly one, else null. A
     * logged-in user without a package gets the first profile whose name contains "128".
     * Logged-out users get null. Example: profiles "128" and "320" with "320" as default, so a
     * package holder gets "320" and a user without a package gets "128".
     */
    public SongProfile pickProfile(Song song) {
        if (NhacApplication.getInstance().isLoggedIn()) {
            if (!TextUtils.isEmpty(NhacApplication.getInstance().getAccount().package_id)
                    && !TextUtils.equals(NhacApplication.getInstance().getAccount().package_id, "0")) {
                if (song.listProfile != null) {
                    for (SongProfile profile : song.listProfile) {
                        if (profile.isDefault) {
                            return profile;
                        }
                    }
                    if (song.listProfile.size() == 1) {
                        return song.listProfile.get(0);
                    }
                }
                return null;
            }
            if (song.listProfile != null) {
                for (SongProfile profile : song.listProfile) {
                    if (profile.name.contains("128")) {
                        return profile;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens SongProfileSelectPopup as an overlay for the song. The chosen profile is downloaded at
     * once, and its name is kept in selectedProfileName for later queue songs. During an album
     * download the popup opens only while the queue still holds songs. An empty profile list shows
     * an error toast.
     */
    public void chooseProfileAndDownload(final Song song) {
        if (song.listProfile.size() > 0) {
            Bundle data = new Bundle();
            data.putSerializable("song_data", song);
            SongProfileSelectPopup.SongProfileListener listener = new SongProfileSelectPopup.SongProfileListener() {

                @Override
                public void onProfileSelected(SongProfile profile) {
                    selectedProfileName = profile.name;
                    downloadWithProfile(profile, song);
                }
            };
            SongProfileSelectPopup popup = new SongProfileSelectPopup();
            popup.setListener(listener);
            if (downloadingAlbum) {
                if (downloadQueue.size() > 0) {
                    Log.e("Remove download", "download Album");
                    pushFragment(popup, data);
                } else {
                    Log.e("Remove download", "success");
                }
            } else {
                Log.e("Remove download", "download Song");
                pushFragment(popup, data);
            }
        } else {
            showToast(R.string.error);
        }
    }

    /**
     * A profile that already carries a streaming URL is queued straight away. Otherwise
     * song/download is asked for a URL, with the song id, profile id and, for album songs, the
     * album id. A success with a URL queues it and broadcasts "action download album"; a success
     * without a URL shows a toast. Code 1112 reopens the chooser, and other codes send a download
     * failure and show the register-package dialog. A null profile or song does nothing.
     */
    private void downloadWithProfile(final SongProfile profile, final Song song) {
        if (profile != null && profile.streamingObject != null
                && !TextUtils.isEmpty(profile.streamingObject.streamingUrl)) {
            if (song.albumCheck != null) {
                song.albumId = song.albumCheck.album_id;
            }
            // profile.id must be numeric, since parseInt throws otherwise.
            song.idProfileDownload = Integer.parseInt(profile.id);
            enqueueDownloadManager(song, profile.streamingObject.streamingUrl, profile);
        } else {
            if (song != null && profile != null) {
                Log.d(TAG, "profile.name" + profile.name + ", song=>" + song.title);
                AnalyticsTracker.getInstance(this).logEvent(
                        getString(R.string.personal_category),
                        getString(R.string.personal_action_download_song_before_call_api),
                        "29 - DownloadSong - " + song.title + " - " + song.id + " - " + profile.name);
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(song.id));
                params.put("profile_id", profile.id);
                // album_id is sent only for songs opened from an album, which have a positive
                // loadFromAlbumId.
                if (song.loadFromAlbumId > 0) {
                    params.put("album_id", String.valueOf(song.loadFromAlbumId));
                }
                ApiService apiService = RetrofitClient
                        .createService(ApiService.class);
                apiService.postProfileDownloadCheck("song/download", params)
                        .enqueue(new Callback<CheckProfileDownload>() {

                            @Override
                            public void onResponse(Call<CheckProfileDownload> call,
                                                   Response<CheckProfileDownload> response) {
                                if (response.isSuccessful()) {
                                    CheckProfileDownload checkProfileDownload = response.body();
                                    if (checkProfileDownload != null) {
                                        boolean isStatus;
                                        String errorMsg = checkProfileDownload.getErrorMsg();
                                        int errorCode = checkProfileDownload.getErrorCode();
                                        // Exceptions while handling the reply, such as a
                                        // non-numeric profile id, are logged and nothing more
                                        // happens.
                                        try {
                                            isStatus = errorCode == ApiConstants.SUCCESS_CODE;
                                            if (isStatus) {
                                                String urlDownload = checkProfileDownload.getData();
                                                if(TextUtils.isEmpty(urlDownload))
                                                    showToast(getString(R.string.msg_download_wrong));
                                                else {
                                                    song.idProfileDownload = Integer.parseInt(profile.id);
                                                    if (song.albumCheck != null) {
                                                        song.albumId = song.albumCheck.album_id;
                                                    }
                                                    enqueueDownloadManager(song, urlDownload, profile);
                                                    Intent downloadAlbum = new Intent("action download album");
                                                    Bundle data = new Bundle();
                                                    data.putInt("bundle id song", song.id);
                                                    downloadAlbum.putExtra("action download album", data);
                                                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(downloadAlbum);
                                                }
                                            } else {
                                                if(errorCode==1112){
                                                    chooseProfileAndDownload(song);
                                                }else{
                                                    notifyDownloadFail();
                                                    showRegisterPackageDialog(errorMsg);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<CheckProfileDownload> call, Throwable t) {
                                showToast(getString(R.string.connect_server_error));
                                AnalyticsTracker.getInstance(MainActivity.this).logEvent(
                                        getString(R.string.personal_category),
                                        getString(R.string.personal_action_download_song_after_call_api),
                                        "30 - DownloadSong fail - checkProfileDownload - " + t.getMessage());
                                // A network failure skips the song and continues the queue.
                                downloadIndex++;
                                processDownloadQueue();
                            }
                        });
            }

        }
    }

    /**
     * Login prompt that back does not close. OK starts login(null); the close icon and cancel only
     * dismiss it.
     */
    public void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_login_new, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();

        TextView ok = (TextView) dialogLayout.findViewById(R.id.txt_ok);
        TextView cancel = (TextView) dialogLayout.findViewById(R.id.cancel);
        ImageView iv_close_register = (ImageView) dialogLayout.findViewById(R.id.iv_close);
        TextView adstxt = (TextView) dialogLayout.findViewById(R.id.txt_register_package);


        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.login(null);
                dialog.dismiss();
            }
        });

        iv_close_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Shows the server's HTML message; OK opens the SMS composer and cancel closes the dialog.
     * Back does not dismiss it.
     */
    public void showRegisterPackageDialog(String txt) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.dialog_register_package, null);
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        final android.app.AlertDialog dialog = builder.create();
        dialog.show();

        TextView ok = (TextView) dialogLayout.findViewById(R.id.txt_ok);
        TextView cancel = (TextView) dialogLayout.findViewById(R.id.cancel);

        TextView adstxt = (TextView) dialogLayout.findViewById(R.id.txt_register_package);
        adstxt.setText(Html.fromHtml(txt));

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSmsComposer();
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Opens the system messaging app with an empty address and body. If no activity handles the
     * intent, a short toast is shown instead.
     */
    protected void openSmsComposer() {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setData(Uri.parse(""));
        smsIntent.setType("vnd.android-dir/mms-sms");
        smsIntent.putExtra("address", "");
        smsIntent.putExtra("sms_body", "");
        try {
            startActivity(smsIntent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(MainActivity.this, "SMS faild, please try again later.", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Sends a global "download_fail" broadcast for screens that show download state.
     */
    public void notifyDownloadFail() {
        sendBroadcast(new Intent("download_fail"));
    }

    /**
     * Runs for every DownloadManager completion. The finished id is looked up and removed in
     * downloadingUrls; a missing extra gives -1, which matches nothing. The found URL is dropped
     * from downloadedPaths, so the same song can be requested again. After 200 ms
     * processDownloadQueue checks the current index again.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String finishedPath = downloadingUrls.remove(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            if (finishedPath != null && downloadedPaths != null) {
                downloadedPaths.remove(finishedPath);
            }
            // waits, as the other download receivers do, for the song's row to be marked downloaded
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    processDownloadQueue();
                }
            }, 200);
        }
    };

    /**
     * Queues a song with DownloadManager unless isAlreadyDownloading reports the URL as in
     * progress. The file goes under this app's external files directory in "<account id>/Song" and
     * is named with the fixed bracketed prefix plus the title and ".mp3"; it is hidden from the
     * downloads UI. The request id is mapped back to the URL for the completion receiver, the
     * offline database records the original URL and the id, artist art is fetched, and the
     * delegate, a local broadcast and analytics announce the download.
     */
    public void enqueueDownloadManager(Song song, String downloadURL,
                                       SongProfile title) {

        // isAlreadyDownloading also records a new URL, so this check reserves the URL before the
        // request is made.
        if (isAlreadyDownloading(downloadURL)) {
            showToast(R.string.msg_downloading);
        } else {
            String name = "[Music.example]" + song.title + ".mp3";
            Uri path1 = Uri.parse(downloadURL);
            // The request uses the URL returned by the external SDK's resolveUrl with the key
            // resource, while the database keeps the original URL held in path1.
            Uri mp3Uri = Uri.parse(com.lordatra.smi.LordatraSdk.resolveUrl(
                    getResources().getString(R.string.sdkSmiKey), this,
                    downloadURL, "").getUrl());
            // Needs a logged-in account, whose id names the download folder.
            String userId1 = String.valueOf(NhacApplication.getInstance().getAccount().id);
            DownloadManager.Request request = new DownloadManager.Request(mp3Uri);
            request.setDestinationInExternalFilesDir(this, userId1
                            + "/Song",
                    name);
            request.setMimeType("application/octet-stream");
            request.setVisibleInDownloadsUi(false);
            DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            Long reference = manager.enqueue(request);
            // The id-to-URL pair goes into the static map that downloadCompleteReceiver reads.
            downloadingUrls.put(reference, downloadURL);
            Intent downloading = new Intent(this,
                    DownloadCompleteService.class);
            startService(downloading);
            NhacApplication.getOfflineDatabase().addDownload(song, path1, reference, true);
            NhacApplication.getOfflineDatabase().addDownloadRecord(song, path1,
                    reference, true);
            if (!TextUtils.isEmpty(song.artistImageUrl)) {
                new ImageLoadTask(song, true).execute(song.artistImageUrl);
            }
            if (downloadDelegate != null) {
                downloadDelegate.onDownloading();
            }
            Intent download = new Intent("media downloading");
            download.putExtra("song_data", (Serializable) song);
            LocalBroadcastManager.getInstance(this).sendBroadcast(download);

            // The analytics title includes the profile name when one was given.
            String title1;
            if (title != null) {
                title1 = "DownloadSong - " + song.title + " - " + song.id + " - " + title.name;
            } else {
                title1 = "DownloadSong - " + song.title + " - " + song.id;
            }

            AnalyticsTracker.getInstance(this).logEvent(
                    getString(R.string.personal_category),
                    getString(R.string.personal_action_download_song_after_call_api),
                    title1);

        }
    }

    /**
     * Saves a song's art as "<files dir>/<user>/Song/<song id>.png", JPEG-compressed at quality
     * 85. The user is the logged-in account or, when logged out, the last login id; with neither,
     * nothing is saved. An existing file is overwritten, and IO errors are logged.
     */
    public void saveSongImage(Song song, Bitmap bmp) {
        String userId = "";
        if (NhacApplication.isLoggedIn()) {
            userId = String.valueOf(NhacApplication.getAccount().id);
        } else {
            userId = LoginStorage.getLastLoginId(this);
            if (TextUtils.isEmpty(userId)) {
                return;
            }
        }
        File localDir = new File(getFilesDir() + "/" + userId);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        File dir = new File(getFilesDir() + "/" + userId + "/Song/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            File file = new File(getFilesDir() + "/" + userId + "/Song/" + song.id + ".png");
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like saveSongImage for album art: the file is named by loadFromAlbumId under "Album",
     * and the current account's id is always used.
     */
    public void saveAlbumImage(Song song, Bitmap bmp) {
        String userId = String.valueOf(NhacApplication.getInstance().getAccount().id);
        File localDir = new File(getFilesDir() + "/" + userId);
        if (!localDir.exists()) {
            localDir.mkdirs();
        }
        File dir = new File(getFilesDir() + "/" + userId + "/Album/");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            File file = new File(getFilesDir() + "/" + userId + "/Album/"
                    + song.loadFromAlbumId + ".png");
            if (!file.exists()) {
                file.createNewFile();
            }
            OutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads one image off the main thread and saves it on the main thread as song art or album
     * art, depending on isSongImage.
     */
    public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

        private Song song;
        private boolean isSongImage; // true for a song image, false for an album image

        public ImageLoadTask(Song song, boolean isSong) {
            this.song = song;
            this.isSongImage = isSong;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is read. A failed download or an undecodable stream gives null,
            // and onPostExecute then saves nothing.
            String urlDisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urlDisplay).openStream();
                try {
                    mIcon11 = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {

            if (bitmap != null) {
                if (isSongImage) {
                    saveSongImage(song, bitmap);
                } else {
                    saveAlbumImage(song, bitmap);
                }
            }
        }
    }

    /**
     * Adds the song's album to the offline database once per account. When no AlbumRealm row has
     * id loadFromAlbumId and the current account's idAccount, both addAlbum and addAlbumRecord
     * run. Exceptions are logged and the Realm is always closed.
     */
    public void saveAlbumLocally(Song songForImage) {
        Realm realm = null;
        try {
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(this));
            realm = Realm.getDefaultInstance();
            RealmQuery<AlbumRealm> check = realm.where(AlbumRealm.class).equalTo(
                    "id", Integer.valueOf(songForImage.loadFromAlbumId));
            int idUser = NhacApplication.getInstance().getAccount().id;
            // The second equalTo joins the same query, so the check matches the album and the
            // account together.
            if (check.equalTo("idAccount", Integer.valueOf(idUser)).findAll().size() == 0) {
                NhacApplication.getOfflineDatabase().addAlbum(songForImage);
                NhacApplication.getOfflineDatabase().addAlbumRecord(songForImage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Profile name chosen in the popup; startDownload reuses it for later songs when asked to keep
     * it. Cleared by resetDownloadState.
     */
    public String selectedProfileName = "";


    /**
     * URLs currently being downloaded. Static, so they outlive any single activity instance within
     * the process. Created lazily by isAlreadyDownloading; entries are removed on completion.
     */
    private static ArrayList<String> downloadedPaths;
    /**
     * Maps a DownloadManager request id to its URL while the download is in flight; each
     * completion removes one entry.
     */
    private static HashMap<Long, String> downloadingUrls = new HashMap<Long, String>();

    /**
     * Returns true when path equals a stored URL, or a stored URL contains the last segment of
     * path; otherwise it records path and returns false. Example: with ".../a/song1.mp3" stored,
     * ".../b/song1.mp3" counts as in progress. A path ending in "/" has an empty last segment, so
     * only an exact match counts.
     */
    public boolean isAlreadyDownloading(String path) {
        boolean ret = false;
        if (downloadedPaths == null) {
            downloadedPaths = new ArrayList<String>();
        }
        String name = path.substring(path.lastIndexOf("/") + 1);
        for (int i = 0; i < downloadedPaths.size(); i++) {
            String savedPath = downloadedPaths.get(i);
            if (TextUtils.equals(savedPath, path) || (!TextUtils.isEmpty(name) && savedPath.indexOf(name) >= 0)) {
                ret = true;
                break;
            }
        }
        if (!ret) {
            downloadedPaths.add(path);
        }
        return ret;
    }

    /**
     * Without a login it starts login and returns. It calls playlist/unfavourite when the album is
     * already a favourite, and playlist/favourite otherwise. The reply counts as success on the
     * success code, or on code 1039 when unfavouriting and 1038 when favouriting; those codes also
     * replace the server text with a local success message and log analytics. On success the flag
     * flips and "album_change" is broadcast locally; otherwise the server message is shown.
     */
    public void toggleAlbumFavourite(final Album album) {
        if (album != null) {

            if (!NhacApplication.isLoggedIn()) {

                login(null);

            } else {
                String str = getString(R.string.doing_something);
                showLoading(str, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                String remoteAPI = "playlist/favourite";
                if (album.favourite) {
                    remoteAPI = "playlist/unfavourite";
                }
                Map<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(album.id));
                ApiService apiService = RetrofitClient.createService(ApiService.class);
                apiService.postFavouriteToggle(remoteAPI, params).enqueue(new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        if (response.isSuccessful()) {
                            BaseResponse baseResponse = response.body();
                            if (baseResponse != null) {
                                String errorMsg = baseResponse.getErrorMsg();
                                int errorCode = baseResponse.getErrorCode();
                                boolean isStatus = errorCode == ApiConstants.SUCCESS_CODE;
                                // && binds tighter than ||, so this reads as (favourite and 1039)
                                // or (not favourite and 1038).
                                if (album.favourite && errorCode == 1039 || !album.favourite
                                        && errorCode == 1038) {
                                    String label = "";
                                    String action = "";
                                    if (album.favourite) {
                                        errorMsg = getString(R.string.unfollow_album_success);
                                        if("album".equals(album.type)){
                                            label = "23 - "
                                                    + getString(R.string.personal_label_album_unfavorite)
                                                    + " - " + album.title
                                                    + " - " + album.id;
                                        }else{
                                            label = "23 - "
                                                    + getString(R.string.personal_label_playlist_unfavorite)
                                                    + " - " + album.title
                                                    + " - " + album.id;
                                        }
                                        action = getString(R.string.personal_action_unfavorite_click);
                                    } else {
                                        errorMsg = getString(R.string.follow_album_success);
                                        if("album".equals(album.type)){
                                            label = "22 - "
                                                    + getString(R.string.personal_label_album_favorite)
                                                    + " - " + album.title
                                                    + " - " + album.id;
                                        }else{
                                            label = "22 - "
                                                    + getString(R.string.personal_label_playlist_favorite)
                                                    + " - " + album.title
                                                    + " - " + album.id;
                                        }
                                        action = getString(R.string.personal_action_favorite_click);
                                    }
                                    AnalyticsTracker.getInstance(MainActivity.this).logEvent(
                                            getString(R.string.personal_category),
                                            action,
                                            label);
                                    Log.d(TAG,"label=>"+label);
                                    isStatus = true;
                                }
                                if (isStatus) {
                                    showToast(errorMsg);
                                    album.favourite = !album.favourite;
                                    Intent showChange = new Intent("album_change");
                                    LocalBroadcastManager.getInstance(MainActivity.this)
                                            .sendBroadcast(showChange);
                                } else {
                                    showToast(errorMsg);
                                }
                            }
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        hideLoading();
                        showToast(getString(R.string.connect_server_error));
                    }
                });
            }
        }
    }

    /**
     * Runs on a worker thread. It marks favourites as changed and broadcasts "album_change" with a
     * SongPut holding the song id and the opposite of its current favourite flag, which is the
     * state the request is about to set. The song's own flag is not changed here.
     */
    private void broadcastSongFavourite(Song song) {
        NhacApplication.favouriteChanged = true;
        Intent showChange = new Intent("album_change");
        final SongPut songPut = new SongPut();
        songPut.id = song.id;
        if (song.favourite) {
            songPut.favorite = false;
        } else {
            songPut.favorite = true;
        }
        showChange.putExtra("song", songPut);
        sendBroadcast(showChange);
    }

    /**
     * Without a login, the song is kept as the pending favourite and login opens; onAccountChanged
     * replays the request after login. With a login, the change is broadcast before the server
     * replies, then song/favourite or song/unfavourite is called according to the current flag. A
     * success code logs analytics with a label chosen from song.favourite. A null body counts as a
     * failure, and failures show a message.
     */
    public void toggleSongFavourite(final Song song) {
        if (song != null) {
            if (!NhacApplication.isLoggedIn()) {
                NhacApplication.waitingLoginForFavourite = true;
                NhacApplication.pendingFavouriteSong = song;
                login(null);
            } else {
                String remoteAPI = "song/favourite";
                if (song.favourite) {
                    remoteAPI = "song/unfavourite";
                }
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        broadcastSongFavourite(song);
                    }
                });
                thread.start();
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(song.id));
                ApiService apiService = RetrofitClient
                        .createService(ApiService.class);
                apiService.postFavouriteToggle(remoteAPI, params).enqueue(new Callback<BaseResponse>() {

                    @Override
                    public void onResponse(Call<BaseResponse> call,
                                           Response<BaseResponse> response) {
                        String label = "";
                        String action = "";
                        if (response.isSuccessful()) {
                            BaseResponse baseResponse = response.body();
                            boolean isStatus;
                            String errorMsg;
                            int errorCode;
                            if (baseResponse != null) {
                                errorMsg = baseResponse.getErrorMsg();
                                errorCode = baseResponse.getErrorCode();
                            } else {
                                errorMsg = getString(R.string.error);
                                errorCode = ApiConstants.ERROR_CODE_FAILURE;
                            }
                            isStatus = errorCode == ApiConstants.SUCCESS_CODE;
                            if (isStatus) {
                                if (song.favourite) {
                                    label = "22 - " + getString(R.string.personal_label_song_favorite)
                                            + " - " + song.title
                                            + " - " + song.id;
                                    action = getString(R.string.personal_action_favorite_click);
                                } else {
                                    label = "23 - "+ getString(R.string.personal_label_song_unfavorite)
                                            + " - " + song.title
                                            + " - " + song.id;
                                    action = getString(R.string.personal_action_unfavorite_click);
                                }
                                AnalyticsTracker.getInstance(MainActivity.this).logEvent(
                                        getString(R.string.personal_category),
                                        action,
                                        label);
                                Log.d(TAG,"label=>"+label);
                            } else {
                                showToast(errorMsg);
                            }
                        }
                        hideLoading();
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call,
                                          Throwable t) {
                        hideLoading();
                        showToast(getString(R.string.connect_server_error));
                    }
                });
            }
        }
    }

    /**
     * Passes a Song as "song_data" or a Video as "video_data" to the share overlay; any other item
     * opens it with an empty bundle.
     */
    public void showSharePopup(RecyclerItem data) {
        Bundle bundle = new Bundle();
        if (data instanceof Song) {
            bundle.putSerializable("song_data", (Song) data);
        } else if (data instanceof Video) {
            bundle.putSerializable("video_data", (Video) data);
        }
        pushFragment(new SongSharePopup(), bundle);
    }

    /**
     * Replaces the set of views that keep focus on touch; an empty list stops focus from being
     * cleared.
     */
    public void setTouchableViews(ArrayList<View> views) {
        touchableViews = views;
    }

    /**
     * Offers to buy the album behind a restricted song. isAlbumDetail picks the album layout;
     * otherwise a song layout shows name, artist, thumbnail and album. In both, the cancel button,
     * labelled for low quality, plays the adapter item at position and opens the player. When
     * logged in, buy starts an SDK payment of product type "3" with the album id, name and price;
     * a successful payment shows a toast and broadcasts "buy album success" locally. Logged-out
     * users get the login dialog.
     */
    public void showAlbumPurchaseDialog(final AlbumCheck share, final LoadMoreAdapter adapter, final int position) {
        if (share.isAlbumDetail) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_album_retail_in_main);

            final ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            TextView tv_content = (TextView) dialog.findViewById(R.id.tv_content);
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            TextView tv_buy = (TextView) dialog.findViewById(R.id.tv_buy);
            tv_cancel.setText(getResources().getString(R.string.lb_quality_low));
            tv_content.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_low_listen) + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));

            // This layout formats the price with AppUtils.formatNumber; the song layout inserts
            // the raw number.
            String txt = "<font color='#01a04c'>" + getResources().getString(R.string.buy_album) + "\n"
                    + "(</font><font color='#ff6a00'><b>" + AppUtils.formatNumber(share.album_price) + "VNĐ</b></font><font color='#01a04c'>)";
            tv_buy.setText(Html.fromHtml(txt));

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppUtils.playSongAt(position, adapter, MainActivity.this);
                    showFragment(new PlayerFragment(), null);
                }
            });

            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NhacApplication.isLoggedIn()) {
                        SDKProductObject sdkProductObject = new SDKProductObject();
                        sdkProductObject.setProductId(String.valueOf(share.album_id));
                        sdkProductObject.setProductName(share.album_name);
                        sdkProductObject.setProductType("3");
                        sdkProductObject.setProductRequestPrice(share.album_price);
                        VegaIdSdkHelper.pay(sdkProductObject, new OnVegaIdPaymentListener() {
                            @Override
                            public void onPayment(int eCode, String eMsg, VegaIdSdkHelper.PaymentMethod ePayment, int eErrorCode) {
                                if (eCode == 0) {
                                    Toast.makeText(MainActivity.this, eMsg, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent("buy album success");
                                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, eMsg, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        showLoginDialog();
                    }
                    // The dialog closes after every buy tap, whether the payment started or the
                    // login dialog opened.
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_song_retail_low);


            ImageView iv_thumb = (ImageView) dialog.findViewById(R.id.iv_thumb_singer);
            ImageView iv_close = (ImageView) dialog.findViewById(R.id.iv_close);
            TextView tv_song_name = (TextView) dialog.findViewById(R.id.tv_song_name);
            TextView tv_song_artist = (TextView) dialog.findViewById(R.id.tv_song_artist);
            TextView tv_album_name = (TextView) dialog.findViewById(R.id.tv_album_name);
            TextView tv_notify = (TextView) dialog.findViewById(R.id.tv_notify);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppUtils.playSongAt(position, adapter, MainActivity.this);
                    showFragment(new PlayerFragment(), null);
                }
            });

            tv_song_name.setText(share.song_name);
            tv_song_artist.setText(share.artist);
            vn.com.mimenix.projectbase.util.image.ImageLoader.load(this, share.thumb_song, R.drawable.song_default, iv_thumb);
            tv_album_name.setText(getResources().getString(R.string.lb_show_album_block) + "\"" + share.album_name + "\".");
            tv_cancel.setText(getResources().getString(R.string.lb_quality_low));
            tv_notify.setText(Html.fromHtml(getResources().getString(R.string.lb_song_vip_low_listen) + " <b>" + getResources().getString(R.string.buy_album) + "</b>"));

            TextView tv_register = (TextView) dialog.findViewById(R.id.tv_register);
            String txt = "<font color='#01a04c'>" + getResources().getString(R.string.buy_album) + "\n"
                    + "(</font><font color='#ff6a00'>" + share.album_price + "VNĐ</font><font color='#01a04c'>)";
            tv_register.setText(Html.fromHtml(txt));
            tv_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NhacApplication.isLoggedIn()) {
                        SDKProductObject sdkProductObject = new SDKProductObject();
                        sdkProductObject.setProductId(String.valueOf(share.album_id));
                        sdkProductObject.setProductName(share.album_name);
                        sdkProductObject.setProductType("3");
                        sdkProductObject.setProductRequestPrice(share.album_price);
                        VegaIdSdkHelper.pay(sdkProductObject, new OnVegaIdPaymentListener() {
                            @Override
                            public void onPayment(int eCode, String eMsg, VegaIdSdkHelper.PaymentMethod ePayment, int eErrorCode) {
                                if (eCode == 0) {
                                    Toast.makeText(MainActivity.this, eMsg, Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent("buy album success");
                                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                                } else {
                                    Toast.makeText(MainActivity.this, eMsg, Toast.LENGTH_LONG).show();
                                    // Only the song-layout payment failure also broadcasts
                                    // download_fail.
                                    notifyDownloadFail();
                                }
                            }
                        });
                    } else {
                        showLoginDialog();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Follows the same flow as showAlbumPurchaseDialog, except that cancel plays from the plain
     * songs list through AppUtils.playSongs instead of from an adapter.
     */
    public void showAlbumPurchaseDialogForSongs(final AlbumCheck share, final ArrayList<?> songs,
                                                final int position) {

        if (share.isAlbumDetail) {

            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_album_retail_in_main);

            final ImageView iv_close = (ImageView) dialog
                    .findViewById(R.id.iv_close);
            TextView tv_content = (TextView) dialog
                    .findViewById(R.id.tv_content);
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            TextView tv_buy = (TextView) dialog.findViewById(R.id.tv_buy);
            tv_cancel.setText(getResources().getString(R.string.lb_quality_low));
            tv_content.setText(Html.fromHtml(getResources()
                    .getString(R.string.lb_song_vip_low_listen)
                    + " <b>"
                    + getResources().getString(R.string.buy_album) + "</b>"));

            String txt = "<font color='#01a04c'>"
                    + getResources().getString(R.string.buy_album) + "\n"
                    + "(</font><font color='#ff6a00'><b>"
                    + AppUtils.formatNumber(share.album_price)
                    + "VNĐ</b></font><font color='#01a04c'>)";
            tv_buy.setText(Html.fromHtml(txt));

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            tv_cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                    AppUtils.playSongs(position, songs, MainActivity.this);
                    showFragment(new PlayerFragment(),
                            null);
                }
            });
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NhacApplication.isLoggedIn()) {
                        SDKProductObject sdkProductObject = new SDKProductObject();
                        sdkProductObject.setProductId(String
                                .valueOf(share.album_id));
                        sdkProductObject.setProductName(share.album_name);
                        sdkProductObject.setProductType("3");// album
                        sdkProductObject
                                .setProductRequestPrice(share.album_price);
                        VegaIdSdkHelper.pay(sdkProductObject,
                                new OnVegaIdPaymentListener() {

                                    @Override
                                    public void onPayment(int eCode,
                                                          String eMsg,
                                                          VegaIdSdkHelper.PaymentMethod ePayment,
                                                          int eErrorCode) {
                                        if (eCode == 0) {

                                            Toast.makeText(MainActivity.this,
                                                    eMsg,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                            Intent intent = new Intent(
                                                    "buy album success");
                                            LocalBroadcastManager.getInstance(MainActivity.this)
                                                    .sendBroadcast(intent);
                                        } else {
                                            Toast.makeText(MainActivity.this,
                                                    eMsg,
                                                    Toast.LENGTH_LONG)
                                                    .show();
                                        }
                                    }
                                });

                    } else {
                        showLoginDialog();
                    }
                    dialog.dismiss();

                }
            });
            dialog.setCancelable(true);
            dialog.show();
        } else {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.popup_song_retail_low);


            ImageView iv_thumb = (ImageView) dialog
                    .findViewById(R.id.iv_thumb_singer);
            ImageView iv_close = (ImageView) dialog
                    .findViewById(R.id.iv_close);
            TextView tv_song_name = (TextView) dialog
                    .findViewById(R.id.tv_song_name);
            TextView tv_song_artist = (TextView) dialog
                    .findViewById(R.id.tv_song_artist);
            TextView tv_album_name = (TextView) dialog
                    .findViewById(R.id.tv_album_name);
            TextView tv_notify = (TextView) dialog.findViewById(R.id.tv_notify);

            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    AppUtils.playSongs(position, songs, MainActivity.this);
                    showFragment(new PlayerFragment(),
                            null);
                }
            });

            tv_song_name.setText(share.song_name);
            tv_song_artist.setText(share.artist);
            vn.com.mimenix.projectbase.util.image.ImageLoader.load(this, share.thumb_song,
                    R.drawable.song_default, iv_thumb);
            tv_album_name.setText(getResources().getString(
                    R.string.lb_show_album_block)
                    + "\"" + share.album_name + "\".");
            tv_cancel.setText(getResources().getString(
                    R.string.lb_quality_low));
            tv_notify
                    .setText(Html.fromHtml(getResources().getString(
                            R.string.lb_song_vip_low_listen)
                            + " <b>"
                            + getResources().getString(
                            R.string.buy_album) + "</b>"));

            TextView tv_register = (TextView) dialog
                    .findViewById(R.id.tv_register);
            String txt = "<font color='#01a04c'>"
                    + getResources().getString(R.string.buy_album) + "\n"
                    + "(</font><font color='#ff6a00'>" + share.album_price
                    + "VNĐ</font><font color='#01a04c'>)";
            tv_register.setText(Html.fromHtml(txt));
            tv_register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NhacApplication.isLoggedIn()) {
                        SDKProductObject sdkProductObject = new SDKProductObject();
                        sdkProductObject.setProductId(String.valueOf(share.album_id));
                        sdkProductObject.setProductName(share.album_name);
                        sdkProductObject.setProductType("3");
                        sdkProductObject.setProductRequestPrice(share.album_price);
                        VegaIdSdkHelper.pay(sdkProductObject, new OnVegaIdPaymentListener() {

                            @Override
                            public void onPayment(int eCode,
                                                  String eMsg,
                                                  VegaIdSdkHelper.PaymentMethod ePayment,
                                                  int eErrorCode) {
                                if (eCode == 0) {
                                    Toast.makeText(MainActivity.this,
                                            eMsg,
                                            Toast.LENGTH_LONG)
                                            .show();
                                    Intent intent = new Intent(
                                            "buy album success");
                                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                                } else {
                                    Toast.makeText(MainActivity.this,
                                            eMsg,
                                            Toast.LENGTH_LONG).show();
                                    notifyDownloadFail();
                                }
                            }
                        });

                    } else {
                        showLoginDialog();
                    }
                    dialog.dismiss();

                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Current fragment of the content frame, or null when the frame is empty.
     */
    public Fragment getListFragment() {
        return getSupportFragmentManager().findFragmentById(
                getContentFrameId());
    }

    /**
     * Current fragment of the video frame, or null when no video is shown.
     */
    public Fragment getVideoFragment() {
        return getSupportFragmentManager().findFragmentById(
                getVideoFrameId());
    }

    /**
     * Copies a stored row into a plain DataLog for upload, field by field. Some values are fixed
     * rather than copied: du is 20, the three change counters are 0, os is "Android", osv is this
     * device's release, lst is "offline" and o is empty. Any exception returns null instead of a
     * partly filled log.
     */
    private DataLog toDataLog(DataLogRealm realm) {
        DataLog log = null;
        try {
            log = new DataLog();
            log.uid = realm.getUid();
            log.vid = realm.getVid();
            log.msi = realm.getMsi();
            log.etime = realm.getEtime();
            log.pid = realm.getPid();
            log.ctime = realm.getCtime();
            log.du = 20;
            log.cid = realm.getCid();
            log.ctype = realm.getCtype();
            log.uso = realm.getUso();
            log.ume = realm.getUme();
            log.ute = realm.getUte();
            log.uco = realm.getUco();
            log.uca = realm.getUca();
            log.em = realm.getEm();
            log.aid = realm.getAid();
            log.pro.highQuality = realm.getHighQuality();
            log.pro.lowQuality = realm.getLowQuality();
            log.pst.buffer = realm.getBuffer();
            log.pst.playing = realm.getPlaying();
            log.pst.pause = realm.getPause();
            log.pst.idle = realm.getIdle();
            log.pst.error = realm.getError();
            log.event.play = realm.getPlayEvent();
            log.event.pause = realm.getPauseEvent();
            log.event.seek = realm.getSeekEvent();
            log.event.user_change_profile = 0;
            log.event.auto_change_profile = 0;
            log.event.change_caption = 0;
            log.pos = realm.getPos();
            log.dti = realm.getDti();
            log.os = "Android";
            log.osv = Build.VERSION.RELEASE;
            log.br = realm.getBr();
            log.brv = realm.getBrv();
            log.did = realm.getDid();
            log.c = realm.getC();
            log.s = realm.getS();
            log.ua = realm.getUa();
            log.url = realm.getUrl();
            log.ref = realm.getRef();
            log.act = realm.getAct();
            log.sr = realm.getSr();
            log.ptype = realm.getPtype();
            log.sid = realm.getSid();
            log.lst = "offline";
            log.o = "";
        } catch (Exception e) {
            e.printStackTrace();
            log = null;
        }
        return log;
    }
}
