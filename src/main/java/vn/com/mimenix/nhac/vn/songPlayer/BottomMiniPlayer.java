/*
 * Shows the current song from SongPlayerManager in a bottom bar, with play/pause, next and
 * previous buttons, a swipe-away gesture that ends playback and a fast swipe that opens the full
 * player. Its receivers are registered on attach and released on detach; playback broadcasts
 * toggle visibility and refresh title, artist, thumbnail and a progress bar that a weakly held
 * handler polls every 500 ms. Play, pause and buffering broadcasts feed a state timer that adds
 * elapsed seconds into a shared DataLog, and a song change restarts a 20-second periodic upload of
 * that log. For offline songs downloaded under the current account, each period is first stored as
 * a Realm row, and that row is deleted once the collector answers 204; online songs send the
 * in-memory log directly.
 */
package vn.com.mimenix.nhac.vn.songPlayer;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import io.realm.Realm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.customview.SwipeTouchListener;
import vn.com.mimenix.nhac.vn.database.DataLogRealm;
import vn.com.mimenix.nhac.vn.database.SongRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.songPlayer.screen_player.PlayerFragment;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.PreferencesUtils;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.model.DataLog;
import vn.com.mimenix.nhac.vn.model.PlayerType;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongProfile;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

/**
 * The layout is inflated into the view itself, so it works both from XML and from code;
 * getContext() is cast to MainActivity in several methods, so the bar must be hosted by that
 * activity.
 */
public class BottomMiniPlayer extends RelativeLayout {

    protected ConstraintLayout layout;
    protected TextView titleText;
    protected TextView singerText;
    protected ImageView thumbImage;
    /**
     * While true, playback broadcasts leave the bar hidden; it changes only through setForceHide.
     */
    protected boolean forceHidden = false;
    protected ImageButton nextButton;
    protected ImageButton backButton;
    protected ImageButton playPauseButton;
    /**
     * Last song whose details were drawn; updateSongInfo compares ids against it to skip redundant
     * refreshes, and the log builders read its id, album and profiles.
     */
    protected Song song;
    private TextView centerText;
    private ProgressBar progressBar;
    /**
     * Created on the first song shown and reused afterwards; onAttachedToWindow restarts its
     * polling only once it exists.
     */
    private PlayerHandler progressHandler;
    /**
     * Loaded from preferences in initView; the broadcast path clears it when it schedules the
     * tutorial, and the tutorial's exit animation clears it for good.
     */
    private boolean showTutorial;
    /**
     * Set when setForceHide reveals the bar and cleared by either swipe gesture.
     */
    private boolean forceShown;
    private int counter = 0;


    /**
     * All four constructors end in initView, so every creation path gets the same children and
     * listeners.
     */
    public BottomMiniPlayer(Context context) {
        super(context);
        initView();
    }

    public BottomMiniPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BottomMiniPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();

    }

    /**
     * The four-argument superclass constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public BottomMiniPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }


    /**
     * When NhacApplication.tutorialPending is set, the stored flag is forced back to true before
     * it is read, so the tutorial appears again even after an earlier dismissal; with nothing
     * stored it defaults to true.
     */
    private void initView() {
        if (NhacApplication.tutorialPending) {
            PreferencesUtils.putBoolean(getContext(), "show tutorial mini player", true);
        }
        showTutorial = PreferencesUtils.getBoolean2(getContext(), "show tutorial mini player", true);

        // Passing this as the root attaches the layout's views under this RelativeLayout, which is
        // why the findViewById calls below resolve.
        LayoutInflater.from(getContext()).inflate(R.layout.view_mini_player_new, this);
        titleText = (TextView) findViewById(R.id.tv_song_title);
        singerText = (TextView) findViewById(R.id.tv_song_singer);
        progressBar = (ProgressBar) findViewById(R.id.song_progress);
        thumbImage = (ImageView) findViewById(R.id.thumb_song);
        centerText = (TextView) findViewById(R.id.tv_center_mini);
        playPauseButton = (ImageButton) findViewById(R.id.bt_play_pause);
        nextButton = (ImageButton) findViewById(R.id.bt_next_player);
        backButton = (ImageButton) findViewById(R.id.bt_back_player);
        layout = (ConstraintLayout) findViewById(R.id.layout_mini_player);
        playPauseButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Gestures are read on the inner layout, not on the buttons, so button taps still go to
        // clickListener.
        layout.setOnTouchListener(new SwipeTouchListener() {

            @Override
            public void onSwipeOut() {
                // Swiping the bar away ends playback entirely: the service receives a close
                // broadcast, then the manager stops and its queue is cleared.
                getContext().sendBroadcast(new Intent(PlayerService.ACTION_CLOSE));
                SongPlayerManager.stop();
                SongPlayerManager.clearQueue();
                forceShown = false;
            }

            @Override
            public void onFastSwipe() {
                openPlayerScreen();
                forceShown = false;
            }
        });
    }

    /**
     * Builds a circular spotlight around the given view with the tutorial layout as overlay. The
     * tutorial counts as seen only when its exit animation ends: the field, the stored preference
     * and NhacApplication.tutorialPending are then cleared and the showcase dismissed. If it is
     * never dismissed the preference stays true and it can show again.
     */
    public void showTutorial(View view) {
        Animation enter = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        Animation exit = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        final FancyShowCaseView showCase = new FancyShowCaseView.Builder((MainActivity) getContext())
                .focusOn(view)
                .focusShape(FocusShape.CIRCLE)
                .focusBorderSize(3)
                .focusBorderColor(Color.WHITE)
                .enterAnimation(enter)
                .exitAnimation(exit)
                .customView(R.layout.layout_tutorial_mini_player, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(View view) {

                    }
                })
                .build();
        showCase.show();

        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showTutorial = false;
                PreferencesUtils.putBoolean(getContext(), "show tutorial mini player", false);
                NhacApplication.tutorialPending = false;
                showCase.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * The selected flag is the inverse of isPlaying: set while paused or stopped, so the button's
     * state drawable can tell the two apart.
     */
    protected void updatePlayPauseState() {
        if (SongPlayerManager.isPlaying()) {
            playPauseButton.setSelected(false);
        } else {
            playPauseButton.setSelected(true);
        }
    }

    /**
     * Progress is position over duration scaled by 1000; for example 30000 ms of 120000 ms gives
     * 0.25 * 1000 = 250. The float cast keeps the fraction before the int conversion.
     */
    private void updateProgress() {
        if (SongPlayerManager.getCurrentSong() == null) {
            return;
        }
        long currentPosition = SongPlayerManager.getCurrentPosition();
        int progress = (int) ((float) currentPosition / SongPlayerManager.getDuration() * 1000.0F);
        progressBar.setProgress(progress);
    }

    /**
     * The play/pause button is refreshed on every call, but the rest runs only when the manager's
     * current song has a different id from the one last drawn, so repeated broadcasts for the same
     * song do not reload the thumbnail or reset progress.
     */
    public void updateSongInfo() {
        updatePlayPauseState();
        Song crrsong = SongPlayerManager.getCurrentSong();
        if (crrsong == null || (song != null && crrsong.id == song.id)) {
            return;
        }
        song = crrsong;
        progressBar.setProgress(0);
        // Dropping queued ticks before sending a new one keeps a single polling chain instead of
        // stacking one per song change.
        if (progressHandler != null) {
            progressHandler.removeMessages(100);
        } else {
            progressHandler = new PlayerHandler(this);
        }
        progressHandler.sendEmptyMessage(100);
        if (song != null) {
            // Offline songs with no logged-in account and songs on the device use the artist image
            // URL; offline songs tied to an account load a local PNG at
            // filesDir/<account>/Song/<id>.png, e.g. account 7 and song 42 give
            // filesDir/7/Song/42.png. If that file is absent the thumbnail keeps whatever it
            // showed before.
            if (song.isOffline) {
                if (TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
                    ImageLoader.load(getContext(), song.getArtistImageUrl(), R.drawable.avatar_default, thumbImage);
                } else {
                    if (!song.isInDevice) {
                        // The stored login id must be numeric here; the check above only excludes
                        // an empty one.
                        int idAccount = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
                        File file = new File(getContext().getFilesDir() + "/" + idAccount + "/Song" + "/" + song.id + ".png");
                        if (file.exists()) {
                            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                            thumbImage.setImageBitmap(bitmap);
                        }
                    } else {
                        ImageLoader.load(getContext(), song.getArtistImageUrl(), R.drawable.avatar_default, thumbImage);
                    }
                }
            } else {
                ImageLoader.load(getContext(), song.getArtistImageUrl(), R.drawable.avatar_default, thumbImage);
            }
            titleText.setText(song.title);
            singerText.setText(song.artistName);
            // Selecting the title lets a marquee-ellipsized TextView scroll long titles.
            titleText.setSelected(true);
        }

    }

    /**
     * Hiding is unconditional; showing is skipped when no song is current, although the flag is
     * still cleared. Unlike the broadcast path, this does not clear showTutorial before posting,
     * so the flag is cleared only by the tutorial's exit animation.
     */
    public void setForceHide(boolean forceHide) {
        this.forceHidden = forceHide;
        if (forceHide) {
            setVisibility(GONE);
        } else {
            if (SongPlayerManager.getCurrentSong() == null) {
                return;
            }
            forceShown = true;
            setVisibility(VISIBLE);
            if (showTutorial) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showTutorial(centerText);
                    }
                }, 500);
            }
        }
    }

    /**
     * All three buttons do nothing while no song is current; the clicked view's id selects the
     * manager call.
     */
    protected View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SongPlayerManager.getCurrentSong() != null) {
                switch (view.getId()) {
                    case R.id.bt_play_pause:
                        SongPlayerManager.togglePlayPause();
                        break;
                    case R.id.bt_next_player:
                        SongPlayerManager.playNext();
                        break;
                    case R.id.bt_back_player:
                        SongPlayerManager.playPrevious();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * A missing song, a null playlist or an empty playlist hides the bar and returns before any
     * state logging. Otherwise the bar is shown unless force-hidden, and the tutorial is scheduled
     * at most once from here because the flag is cleared before posting.
     */
    protected BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SongPlayerManager.getCurrentSong() == null || SongPlayerManager.getPlaylist() == null
                    || SongPlayerManager.getPlaylist().size() == 0) {
                setVisibility(GONE);
                return;
            }
            String action = intent.getAction().intern();
            if (SongPlayerManager.getCurrentSong() != null && !forceHidden) {
                setVisibility(VISIBLE);
                if (showTutorial) {
                    showTutorial = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showTutorial(centerText);
                        }
                    }, 500);
                }
            }

            // The custom action is tested separately from the chain below, so it refreshes the
            // song info whatever else follows.
            if ("update mini player".equals(action)) {
                updateSongInfo();
            }
            // Removing first means the 20-second count restarts at each song change and only one
            // periodic chain runs.
            if (PlayerService.ACTION_SONG_CHANGED.equals(action)) {
                updateSongInfo();
                // each song's play log goes to the collector every 20 s
                handler.removeCallbacks(periodicRunnable);
                handler.postDelayed(periodicRunnable, 20000L);

            } else if (PlayerService.ACTION_PAUSE.equals(action)) {
                // The button is repainted only if the manager confirms a pause, but the pause
                // state is recorded for the log either way.
                if (SongPlayerManager.isPaused()) {
                    updatePlayPauseState();
                }
                recordStateChange(PlayerType.Type.STATE_PAUSE);

            } else if (PlayerService.ACTION_RELEASED.equals(action)) {
                updateSongInfo();
            } else if (PlayerService.ACTION_PLAYING.equals(action)) {
                updatePlayPauseState();
                recordStateChange(PlayerType.Type.STATE_PLAY);
            } else if (PlayerService.ACTION_BUFFERING.equals(action)) {
                recordStateChange(PlayerType.Type.STATE_BUFFERING);
            } else if (PlayerService.ACTION_STOP.equals(action)) {
                if (SongPlayerManager.getCurrentSong() == null) {
                    setVisibility(GONE);
                }
            }
        }
    };

    /**
     * Several actions here have no branch in playbackReceiver; they still pass its opening guard
     * and can show or hide the bar.
     */
    public static IntentFilter getIntentFilterSongStatus() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(PlayerService.ACTION_PAUSE);
        filter.addAction(PlayerService.ACTION_RELEASED);
        filter.addAction(PlayerService.ACTION_PLAYING);
        filter.addAction(PlayerService.ACTION_SONG_CHANGED);
        filter.addAction(PlayerService.ACTION_BUFFERING);
        filter.addAction(PlayerService.ACTION_STOP);
        // Read by the full player and its cover page, which register this same filter.
        filter.addAction(PlayerService.ACTION_PLAYSTATE_CHANGED);
        filter.addAction(PlayerService.ACTION_QUEUE_CHANGED);
        filter.addAction(PlayerService.ACTION_COMPLETED);
        filter.addAction(PlayerService.ACTION_SERVICE_ERROR);
        filter.addAction("update mini player");
        return filter;
    }

    /**
     * detached is cleared before the handler is restarted; otherwise the first tick would find the
     * flag set and clear its own queue. Both receivers are registered here and released in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        detached = false;
        if (progressHandler != null) {
            progressHandler.sendEmptyMessage(100);
        }
        getContext().registerReceiver(playbackReceiver, getIntentFilterSongStatus());
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(clickReceiver, new IntentFilter("click pause play"));
    }

    private boolean detached = false;

    /**
     * Setting detached first makes the progress loop stop itself at its next tick; the upload
     * chain is removed directly. unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered, which the catch absorbs.
     */
    @Override
    protected void onDetachedFromWindow() {
        detached = true;
        handler.removeCallbacks(periodicRunnable);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(clickReceiver);
        try {
            getContext().unregisterReceiver(playbackReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Passes the boolean under that key to PlayerFragment through MainActivity.pushFragment, so
     * the host must be a MainActivity.
     */
    private void openPlayerScreen() {
        Bundle data = new Bundle();
        data.putBoolean("start_from_bottom_mini_player", true);
        ((MainActivity) getContext()).pushFragment(new PlayerFragment(), data);
    }


    /**
     * Static, with a weak reference, so queued messages never keep the view alive; a cleared
     * reference or a detached view empties the queue and ends the loop.
     */
    private static class PlayerHandler extends Handler {
        private WeakReference<BottomMiniPlayer> playerRef;

        public PlayerHandler(BottomMiniPlayer player) {
            playerRef = new WeakReference<BottomMiniPlayer>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            BottomMiniPlayer player = playerRef.get();
            if (player == null || player.detached) {
                removeCallbacksAndMessages(null);
                return;
            }

            switch (msg.what) {
                case 100: {
                    // Removing queued ticks before rescheduling keeps at most one pending, even
                    // when updateSongInfo or onAttachedToWindow sent another message 100.
                    removeMessages(100);
                    player.updateProgress();
                    sendEmptyMessageDelayed(100, 500);
                }
                break;
            }
        }
    }

    // ghi log

    private PlayerType.Type currentState = null;
    /**
     * Start, in epoch seconds, of the interval being timed for currentState.
     */
    private int lastStateTime = (int) (System.currentTimeMillis() / 1000);
    /**
     * Zero means no error interval is open; a positive start is turned into elapsed seconds on
     * pst.error at the next state change and reset.
     */
    private int errorStartTime = 0;


    /**
     * Created with the view, so it posts to the thread that built it; it drives only
     * periodicRunnable.
     */
    private Handler handler = new Handler();
    /**
     * Each run uploads the current period and reposts itself 20 s later; the chain ends when
     * removeCallbacks runs on a song change or on detach.
     */
    private Runnable periodicRunnable = new Runnable() {
        @Override
        public void run() {
            if (getContext() != null) {
                uploadLog();
                handler.postDelayed(this, 20000L);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };
    /**
     * Accumulates one period's timings and click counts; each upload swaps in a fresh DataLog, so
     * the counters start again from zero.
     */
    private DataLog dataLog = new DataLog();
    /**
     * Counts user clicks sent by local broadcast: status 0 adds a play and any other value adds a
     * pause; an intent without the bundle is ignored.
     */
    private BroadcastReceiver clickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bd = intent.getBundleExtra("click pause play");
            if (bd != null) {
                if (bd.getInt("status click pause") == 0) {
                    dataLog.event.play++;
                } else {
                    dataLog.event.pause++;
                }
            }
        }
    };

    /**
     * Adds the seconds spent in the previous state to its bucket and starts a new interval.
     * Example: PLAY at t=100, then PAUSE at t=130, adds 30 to playing, makes PAUSE current and
     * sets lastStateTime to 130. A null type closes the interval without changing state: PLAY
     * since 120 and a flush at 140 add 20 to playing and restart the timer at 140.
     */
    private void recordStateChange(PlayerType.Type type) {
        Log.e("oldTime", lastStateTime + "");
        int duration = (int) (System.currentTimeMillis() / 1000 - lastStateTime);
        // A repeated state keeps its interval running so the time is counted at the next change.
        if (type != null && type == currentState) {
            return;
        }
        if (currentState == PlayerType.Type.STATE_PLAY && type != PlayerType.Type.STATE_PLAY) {
            dataLog.pst.playing += duration;
        }
        if (currentState == PlayerType.Type.STATE_PAUSE && type != PlayerType.Type.STATE_PAUSE) {
            dataLog.pst.pause += duration;
        }
        if (currentState == PlayerType.Type.STATE_BUFFERING && type != PlayerType.Type.STATE_BUFFERING) {
            dataLog.pst.buffer += duration;
        }
        if (type != null) {
            currentState = type;
        }
        lastStateTime = (int) (System.currentTimeMillis() / 1000);
        if (errorStartTime > 0) {
            dataLog.pst.error += (int) (System.currentTimeMillis() / 1000 - errorStartTime);
            errorStartTime = 0;
        }

    }

    /**
     * The offline path works only when the song is stored as downloaded for this account;
     * otherwise nothing is flushed or reset and the log keeps accumulating. There, timers are
     * flushed before buildRealmLog so the stored totals run up to now; the row stays in Realm when
     * offline and is deleted after a 204. The online path fills metadata, flushes, sends and
     * resets whatever the outcome. song is set by updateSongInfo, which runs before the timer
     * starts.
     */
    private void uploadLog() {
        if (song.isOffline) {
            if (isSongInDownloads()) {
                Log.e("Build log:", "start build log");
                recordStateChange(null);
                final DataLogRealm realmLog = buildRealmLog();
                final DataLog log = toDataLog(realmLog);
                dataLog = new DataLog();
                if (NetworkStatusReceiver.isConnected()) {
                    String data = new Gson().toJson(log);
                    // The payload is the JSON encoded as Base64 on a single line (NO_WRAP) and
                    // appended directly to the collector URL string.
                    data = AppUtils.base64Encode(data, Base64.NO_WRAP);
                    Log.e("Big data", new Gson().toJson(log));
                    String url = getContext().getString(R.string.music_collect_url) + data;
                    ApiService service = RetrofitClient.createService(ApiService.class);
                    service.getRawUrl(url).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // Only a 204 reply removes the stored row; other replies and failures
                            // leave it in Realm.
                            if (response.code() == 204) {
                                deleteLog(log);
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {

                        }
                    });
                }
            }
        } else {
            fillPlaybackLog();
            recordStateChange(null);
            String data = new Gson().toJson(dataLog);
            data = AppUtils.base64Encode(data, Base64.NO_WRAP);
            Log.e("Big data", new Gson().toJson(dataLog));
            dataLog = new DataLog();
            String url = getContext().getString(R.string.music_collect_url) + data;
            ApiService service = RetrofitClient.createService(ApiService.class);
            service.getRawUrl(url).enqueue(new Callback<String>() {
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
     * Matches the stored row by ctime, which is in whole seconds, and deletes the first match
     * inside a transaction; nothing is deleted if no row matches.
     */
    private void deleteLog(final DataLog log) {
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getContext()));
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                DataLogRealm logRealm = realm.where(DataLogRealm.class)
                        .equalTo("ctime", log.ctime)
                        .findFirst();
                if (logRealm != null) {
                    Log.e("delete Log", "finish del");
                    logRealm.deleteFromRealm();

                }
            }
        });
        realm.close();


    }

    /**
     * Copies the stored fields into a new DataLog, but cstr is the time of conversion, du is fixed
     * at 20, the three change counters are zero, os and osv come from the running device and lst
     * is always "offline". Any exception makes the result null.
     */
    private DataLog toDataLog(DataLogRealm realm) {
        DataLog dataLog = null;

        try {

            Calendar now = Calendar.getInstance();
            dataLog = new DataLog();
            dataLog.uid = realm.getUid();
            dataLog.vid = realm.getVid();
            dataLog.msi = realm.getMsi();
            dataLog.etime = realm.getEtime();
            dataLog.pid = realm.getPid();
            dataLog.ctime = realm.getCtime();
            dataLog.cstr = AppUtils.formatDate(Calendar.getInstance().getTimeInMillis());
            dataLog.du = 20;
            dataLog.cid = realm.getCid();
            dataLog.ctype = realm.getCtype();
            dataLog.uso = realm.getUso();
            dataLog.ume = realm.getUme();
            dataLog.ute = realm.getUte();
            dataLog.uco = realm.getUco();
            dataLog.uca = realm.getUca();
            dataLog.em = realm.getEm();
            dataLog.aid = realm.getAid();
            dataLog.pro.highQuality = realm.getHighQuality();
            dataLog.pro.lowQuality = realm.getLowQuality();
            dataLog.pst.buffer = realm.getBuffer();
            dataLog.pst.playing = realm.getPlaying();
            dataLog.pst.pause = realm.getPause();
            dataLog.pst.idle = realm.getIdle();
            dataLog.pst.error = realm.getError();
            dataLog.event.play = realm.getPlayEvent();
            dataLog.event.pause = realm.getPauseEvent();
            dataLog.event.seek = realm.getSeekEvent();
            dataLog.event.user_change_profile = 0;
            dataLog.event.auto_change_profile = 0;
            dataLog.event.change_caption = 0;

            dataLog.pos = realm.getPos();
            dataLog.dti = realm.getDti();
            dataLog.os = "Android";
            dataLog.osv = Build.VERSION.RELEASE;
            dataLog.br = realm.getBr();
            dataLog.brv = realm.getBrv();
            dataLog.did = realm.getDid();
            dataLog.c = realm.getC();
            dataLog.s = realm.getS();
            dataLog.ua = realm.getUa();
            dataLog.url = realm.getUrl();
            dataLog.ref = realm.getRef();
            dataLog.act = realm.getAct();
            dataLog.sr = realm.getSr();
            dataLog.ptype = realm.getPtype();
            dataLog.sid = realm.getSid();
            dataLog.lst = "offline";
            dataLog.o = "";

        } catch (Exception e) {
            e.printStackTrace();
            dataLog = null;
        }
        return dataLog;
    }

    /**
     * Creates and commits the row in one transaction, then returns a copyFromRealm copy that stays
     * readable after the Realm is closed. Account fields fall back to zeros when logged out, and
     * etime is parsed only for a non-empty package id other than "0". Played seconds go to low
     * quality when idProfileDownload is 1 and to high quality otherwise; e.g. 18 s with profile 1
     * gives lowQuality 18.
     */
    private DataLogRealm buildRealmLog() {
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getContext()));
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        DataLogRealm realmLog = realm.createObject(DataLogRealm.class);
        if (NhacApplication.isLoggedIn()) {
            realmLog.setUid(NhacApplication.getAccount().id);
            realmLog.setVid(NhacApplication.getAccount().id);
            realmLog.setMsi(NhacApplication.getAccount().phoneNumber);
            if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id)) {
                realmLog.setPid(Integer.parseInt(NhacApplication.getAccount().package_id));
            }
            if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                realmLog.setEtime((int) AppUtils.parseTimestamp(NhacApplication.getAccount().package_expires));
            } else {
                realmLog.setEtime(0);
            }
        } else {
            realmLog.setUid(0);
            realmLog.setVid(0);
            realmLog.setMsi(String.valueOf(0));
            realmLog.setEtime(0);
            realmLog.setPid(0);
        }
        realmLog.setCtime((int) (System.currentTimeMillis() / 1000));
        realmLog.setDu(20);
        realmLog.setCid(song.id);
        realmLog.setCtype("song");
        realmLog.setUso("");
        realmLog.setUme("");
        realmLog.setUte("");
        realmLog.setUco("");
        realmLog.setUca("");
        realmLog.setEm(0);
        realmLog.setAid(song.albumId);
        realmLog.setBuffer(0);
        realmLog.setPlaying(dataLog.pst.playing);
        if (song.idProfileDownload == 1) {
            realmLog.setLowQuality(dataLog.pst.playing);
        } else {
            realmLog.setHighQuality(dataLog.pst.playing);
        }
        realmLog.setPause(dataLog.pst.pause);
        realmLog.setIdle(0);
        realmLog.setError(0);
        realmLog.setSeekEvent(dataLog.event.seek);
        realmLog.setPauseEvent(dataLog.event.pause);
        realmLog.setUser_change_profile(0);
        realmLog.setAuto_change_profile(0);
        realmLog.setChange_caption(0);

        realmLog.setPlayEvent(dataLog.event.play);
        // Position and duration arrive in milliseconds and are stored in whole seconds, e.g. 95400
        // ms becomes 95.
        realmLog.setPos(SongPlayerManager.getCurrentPosition() / 1000);
        realmLog.setDti(SongPlayerManager.getDuration() / 1000);
        realmLog.setOs("Android");
        realmLog.setOsv(Build.VERSION.RELEASE);
        realmLog.setBr("");
        realmLog.setBrv("");
        // This path takes AppUtils.getDeviceId, while fillPlaybackLog uses the GCM registration id
        // for the same field.
        realmLog.setDid(AppUtils.getDeviceId(getContext()));
        if (NhacApplication.isTablet) {
            realmLog.setC("APP_ANDROID_TABLET");
        } else {
            realmLog.setC("APP_ANDROID_SMARTPHONE");
        }
        realmLog.setS("");
        realmLog.setUa("");
        realmLog.setUrl("");
        realmLog.setRef("");
        realmLog.setAct("play_song");
        realmLog.setSr("rand");
        realmLog.setPtype("NotDRM");
        realmLog.setSid(0);
        realmLog.setLst("offline");
        realmLog.setO("");
        realmLog.setV(AppUtils.getAppVersion(getContext()));
        realm.commitTransaction();
        DataLogRealm copy = realm.copyFromRealm(realmLog);
        realm.close();
        return copy;
    }

    /**
     * Writes metadata into the live dataLog and leaves its timing and click counters alone; it
     * does nothing without a song. An exception is printed and the partly filled log is still sent
     * by uploadLog.
     */
    private void fillPlaybackLog() {
        if (song != null) {
            try {
                if (NhacApplication.isLoggedIn()) {
                    dataLog.uid = NhacApplication.getAccount().id;
                    dataLog.vid = NhacApplication.getAccount().id;
                    dataLog.msi = NhacApplication.getAccount().phoneNumber;
                    if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id)) {
                        dataLog.pid = Integer.parseInt(NhacApplication.getAccount().package_id);
                    }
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
                // With albumCheck set, any low profile marks 20 s of low quality; otherwise the
                // default profile decides, with id "1" counted as low and any other id as high.
                // The 20 matches du and the 20-second upload period.
                if (song.albumCheck != null) {
                    dataLog.aid = song.albumCheck.album_id;
                    for (SongProfile profile : song.listProfile) {
                        if (profile.isLow) {
                            dataLog.pro.lowQuality = 20;
                        }
                    }
                } else {
                    dataLog.aid = song.albumId;
                    for (SongProfile profile : song.listProfile) {
                        if (profile.isDefault) {
                            if (profile.id.equals("1")) {
                                dataLog.pro.lowQuality = 20;
                            } else {
                                dataLog.pro.highQuality = 20;
                            }
                        }
                    }
                }
                dataLog.pos = SongPlayerManager.getCurrentPosition() / 1000;
                dataLog.dti = SongPlayerManager.getDuration() / 1000;
                dataLog.os = "Android";
                dataLog.osv = Build.VERSION.RELEASE;
                dataLog.br = "";
                dataLog.brv = "";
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
                // songWhere 0 gives play_song/rand, 1 gives play_song/rec, and any other value
                // gives play_album/next.
                if (song.songWhere == 0) {
                    dataLog.act = "play_song";
                    dataLog.sr = "rand";
                } else {
                    if (song.songWhere == 1) {
                        dataLog.act = "play_song";
                        dataLog.sr = "rec";
                    } else {
                        dataLog.act = "play_album";
                        dataLog.sr = "next";
                    }
                }
                dataLog.ptype = "NotDRM";
                dataLog.sid = 0;
                dataLog.lst = "online";
                dataLog.o = "";
                dataLog.v = AppUtils.getAppVersion(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when a SongRealm row has this song's id, the current account id and isDownloading
     * false. A missing or non-numeric login id makes Integer.valueOf throw NumberFormatException,
     * so the lookup uses account 0.
     */
    private boolean isSongInDownloads() {
        boolean isDownload = false;
        Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getContext()));
        Realm realm = Realm.getDefaultInstance();
        int idAccount = 0;
        try {
            idAccount = Integer.valueOf(LoginStorage.getLastLoginId(getContext()));
        } catch (NumberFormatException e) {
            // an unreadable login id keeps account 0
        }
        SongRealm songRealms = realm.where(SongRealm.class).equalTo("id", song.id).equalTo("idAccount", idAccount).equalTo("isDownloading", false).findFirst();
        if (songRealms != null) {
            isDownload = true;
        } else {
            isDownload = false;
        }
        realm.close();
        return isDownload;
    }
}
