/*
 * Plays one video inside a draggable panel, with its details and related content in a RecyclerView
 * below, and reports viewing statistics. onNewArguments and initViews store the video and call
 * loadVideoData. A cached video plays its local file at once; an online one is fetched from
 * "video/view", and switchProfile then requests a stream URL for a profile and hands it to
 * VegaVideoView. Player callbacks feed recordStateChange and recordQualityChange, which add
 * seconds per player state and per quality profile into a shared DataLogVideo; logTask sends that
 * log every 20 seconds as base64 JSON and starts a fresh one. A Google Cast session listener,
 * active between onResume and onPause, hands the current position to the receiver when a session
 * starts or resumes, and the full-screen helpers change window flags, orientation and list
 * visibility together.
 */
package vn.com.mimenix.nhac.vn.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.pedrovgs.DraggableView;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.DataPageFragment;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.base.PageData;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.chromcast.ExpandedControlsActivity;
import vn.com.mimenix.nhac.vn.chromcast.Item;
import vn.com.mimenix.nhac.vn.database.VideoRealm;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.popup.VideoProfileSelectPopup;
import vn.com.mimenix.nhac.vn.ui.title.ModelTypeFactory;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.GcmPreferences;
import vn.com.mimenix.nhac.vn.util.LocalMediaReader;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.nhac.vn.util.RealmConfigProvider;
import vn.com.mimenix.nhac.vn.model.Artist;
import vn.com.mimenix.nhac.vn.model.DataLogVideo;
import vn.com.mimenix.nhac.vn.model.HomeGroupTitle;
import vn.com.mimenix.nhac.vn.model.PlayerType;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.nhac.vn.model.VideoJsonRespone;
import vn.com.mimenix.nhac.vn.model.VideoProfile;
import vn.com.mimenix.nhac.vn.model.VideoStreamingObject;
import vn.com.mimenix.nhac.vn.model.VideoStreamingObjectJson;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;
import vn.com.mimenix.projectbase.loadmore.PageLoadListener;
import vn.com.mimenix.projectbase.loadmore.ResponseTypeResolver;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.RequestManager;
import vn.com.mimenix.projectbase.network.StringPair;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

/**
 * Video detail fragment
 */
public class VideoDetailFragment extends NetworkFragment implements VegaVideoView.OptionListener {

    public static final String TAG = VideoDetailFragment.class.getName();

    protected DraggableView draggableView;
    protected RecyclerView recyclerView;
    private VegaVideoView videoView;
    private Video video;
    private LoadMoreAdapter adapter;
    private int playStartCount;
    /**
     * Set when the user picks a quality profile; the next buffer end clears it, takes one away
     * from the seek and pause counters, adds one to user_change_profile and closes the quality
     * interval.
     */
    private boolean profileChanging;

    /**
     * Stays null if Cast setup in initViews fails; the session manager calls in onPause and
     * onResume are wrapped in try blocks for that case.
     */
    private CastContext castContext;
    private SessionManagerListener<CastSession> sessionListener;
    /**
     * Taken from the current session in initViews and replaced by attachSession; loadOnCast does
     * nothing while it is null.
     */
    private CastSession castSession;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_video_detail_dragable;
    }

    @Override
    protected boolean isOfflineModeAllowed() {
        return true;
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    /**
     * Position to restore after the user switches to a profile that already holds a stream URL;
     * preparedListener seeks to it once and clears it, and fetchVideoDetail sets it to 0 for each
     * new video.
     */
    private int resumePosition = 0;

    /**
     * Replaces the video with the one stored under "video_data" in the bundle. A bundle without a
     * video only brings back a minimized panel and keeps the current video. Both paths return
     * true.
     */
    @Override
    public boolean onNewArguments(Bundle argument) {
        Video video = (Video) argument.getSerializable("video_data");

        if (video == null) {
            if (isPanelHidden()) hidePanel();
            return true;
        }
        // Back to 0 so that the first buffer end of the new video starts a fresh log cycle.
        playStartCount = 0; //For logging
        profileChanging = false;
        // Stops the pending 20 s report of the previous video; onBufferEnd posts a new one once
        // the new stream has buffered.
        if (handler5 != null && logTask != null) {
            handler5.removeCallbacks(logTask);
        }

        // Written into the fragment's own arguments because loadVideoData reads the video from
        // there, not from the bundle passed in.
        getArguments().putSerializable("video_data", video);
        loadVideoData();
        // Allows every rotation while a video is loaded; exitLandscape and onDetach lock portrait
        // again.
        getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        return true;
    }

    /**
     * Found in initViews; shown by updateActiveMessage only while the video has a non-empty active
     * message.
     */
    private ImageButton hideButton;
    private TextView activeMessageView;

    /**
     * Method for creating a list containing available playback mode list
     */
    private void showPlaybackChoiceDialog() {
        // Lets the user keep playing on the phone or move to the TV. Index 0 only closes the
        // dialog and leaves local playback as it is; index 1 pauses the phone and loads the video
        // on the Cast device from position 0 with auto start. The order of items must match the
        // indexes tested in onClick.
        final Item[] items = {
                new Item("Phát trên Tunebox", R.drawable.ic_popup_play),
                new Item("Phát trên TV", R.drawable.icon_cast),
        };

        // Draws each item's icon to the left of its text, using the same row layout the dialog
        // would use anyway.
        ArrayAdapter adapter = new ArrayAdapter<Item>(getContext(), android.R.layout.select_dialog_item, android.R.id.text1, items) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                tv.setCompoundDrawablesWithIntrinsicBounds(items[position].icon, 0, 0, 0);
                // Converts 5 dp to pixels with rounding: at density 3.0, 5 * 3 + 0.5 = 15.5, which
                // truncates to 15 px.
                int dp_15 = (int) (5 * getActivity().getResources().getDisplayMetrics().density + 0.5f);
                tv.setCompoundDrawablePadding(dp_15);
                return v;
            }
        };

        new AlertDialog.Builder(getContext(), R.style.NhacAlertDialogStyle)
                .setTitle("Lựa chọn kiểu phát")
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int choice) {
                        //choice = 0 >> play on phone
                        //choice = 1 >> play on TV (cast)
                        if (choice == 1) {//Load on TV
                            // Local playback is paused first; the Cast load starts at 0, not at
                            // the phone's position.
                            videoView.pause();
                            loadOnCast(0, true);
                        }
                    }
                }).show();
    }

    /**
     * Two-column vertical staggered grid for related content. A new instance is returned on each
     * call because a layout manager can belong to only one RecyclerView.
     */
    protected RecyclerView.LayoutManager autoLoginVegaId() {
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    /**
     * Resets the player and the list for the video in the arguments, then takes one of two paths.
     * A cached video plays its local file at once, with a linear list of itself followed by
     * downloaded and device videos. An online video shows the profile button and waits for
     * fetchVideoDetail, which builds the list and starts the stream. Needs videoView, recyclerView
     * and hideButton from initViews.
     */
    private void loadVideoData() {
        // isPanelHidden reports a minimized panel and hidePanel maximizes it, so a new video is
        // always shown at full size.
        if (isPanelHidden()) hidePanel();
        video = (Video) getArguments().getSerializable("video_data");
        NhacApplication.getInstance();
        NhacApplication.currentVideoId = video.id;
        // Stops the previous stream before the new thumbnail is shown.
        videoView.stopPlayback();
        videoView.setImageViewThumb(video.getThumb());
        // Must be found before updateActiveMessage, which writes into this view.
        activeMessageView = (TextView) videoView.findViewById(R.id.tv_opening_video);
        updateActiveMessage();
        videoView.setGAData(video);
        // Dropping the adapter clears the previous video's items while the online detail is still
        // loading.
        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(autoLoginVegaId());

        if (video.isOffline()) {
            hideOfflineControls();

            // The detail view type is set on a clone, not on the object stored in the arguments.
            video = (Video) video.clone();
            video.setViewType(R.string.item_video_info_detail);
            ArrayList<RecyclerItem> items = new ArrayList<>();
            items.add(video);
            // The detail item stays at position 0 and the related items follow it.
            if (getRelatedAndOfflineVideos() != null && getRelatedAndOfflineVideos().size() > 0) {
                items.addAll(getRelatedAndOfflineVideos());
            }
            // The offline list is linear, unlike the two-column grid used for online videos.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            adapter = new LoadMoreAdapter(getContext(), items);
            // Paging is off because all items are already in the list.
            adapter.setHasMore(false).setMargins(getResources().getDimensionPixelSize(R.dimen.padding_half_small));
            recyclerView.setAdapter(adapter);
            /**
             * Video offline: không nghe sự kiện onPrepared(),
             * thời gian phát được đặt lại = 0
             */
            videoView.setOnPrepareListener(null);
            videoView.setResetSeekBar(true);
            // cached_file_path points to a local file, so this branch makes no network request.
            videoView.setVideoPath(video.cached_file_path);
        } else {
            showOnlineControls();
            fetchVideoDetail();
        }
    }

    /**
     * Method for updating player state to state and quality dataLog.
     */
    private void updatePlayerState() {
        // The check order is playing, then buffering, then paused. The state log is closed before
        // the quality log because recordQualityChange reads the lastState that recordStateChange
        // has just set.
        PlayerType.Type state;
        if (videoView.isPlaying()) {
            state = PlayerType.Type.STATE_PLAY;
        } else if (videoView.isBuffering()) {
            state = PlayerType.Type.STATE_BUFFERING;
        } else {
            state = PlayerType.Type.STATE_PAUSE;
        }
        recordStateChange(state);
        recordQualityChange(state);
    }

    /**
     * State of the interval that began at lastStateTime; while it is null no interval is open, so
     * time before the first recorded state is not counted.
     */
    private PlayerType.Type lastState = null;
    /**
     * Epoch seconds; recordStateChange adds now minus this value to the bucket of lastState.
     */
    private int lastStateTime = (int) (System.currentTimeMillis() / 1000); //in second

    /**
     * Epoch seconds when an error began, 0 meaning none; any call to recordStateChange adds the
     * gap to pst.error and clears it.
     */
    private int errorStartTime = 0;

    /**
     * Called by VegaVideoView when play or pause toggles. The time is charged before the play or
     * pause counter of the current report goes up.
     */
    private VegaVideoView.StatusListener playerStatusListener = new VegaVideoView.StatusListener() {
        @Override
        public void onStatusChanged() {
            updatePlayerState();
            // Runs after the toggle: playing now means play was pressed.
            if (videoView.isPlaying()) {
                dataLog.event.play++;
            } else {
                dataLog.event.pause++;
            }
        }
    };
    /**
     * Holds the counts of one report; sendBigDataLog swaps in a new object after serializing, so
     * each report starts from zero.
     */
    private DataLogVideo dataLog = new DataLogVideo();

    /**
     * Method for updating player state to dataLog. The state of player will be one of of:
     * STATE_PLAY, STATE_PAUSE, STATE_BUFFERING
     */
    private void recordStateChange(PlayerType.Type newState) {
        // Charges the seconds since lastStateTime to the previous state's bucket when the state
        // changes, then opens a new interval. Example: PLAY since 100 and PAUSE at 130 adds 30 to
        // pst.playing. Passing null charges the open interval but keeps lastState; sendBigDataLog
        // uses this to cut the interval at each report.
        Log.d(TAG, "oldTime=> " + lastStateTime + " oldState=>" + lastState + " state=> " + newState);
        // Whole seconds, since both values are epoch seconds truncated to int.
        int elapsedTime = (int) (System.currentTimeMillis() / 1000) - lastStateTime;
        if (lastState == PlayerType.Type.STATE_PLAY && newState != PlayerType.Type.STATE_PLAY) {
            dataLog.pst.playing += elapsedTime;
        }
        if (lastState == PlayerType.Type.STATE_PAUSE && newState != PlayerType.Type.STATE_PAUSE) {
            dataLog.pst.pause += elapsedTime;
        }
        if (lastState == PlayerType.Type.STATE_BUFFERING && newState != PlayerType.Type.STATE_BUFFERING) {
            dataLog.pst.buffer += elapsedTime;
        }
        // With null the same state carries into the next report, starting at the time set just
        // below.
        if (newState != null) {
            lastState = newState;
        }
        lastStateTime = (int) (System.currentTimeMillis() / 1000);
        if (errorStartTime > 0) {
            dataLog.pst.error += (int) (System.currentTimeMillis() / 1000 - errorStartTime);
            errorStartTime = 0;
        }
    }

    /**
     * Handler on the looper of the thread that creates the fragment; it only schedules logTask.
     */
    private Handler handler5 = new Handler();
    /**
     * Sends one report and schedules itself again 20 s later while the fragment is attached; once
     * detached it stops instead. The 20 s period matches the du value set in buildBigDataLog.
     */
    private Runnable logTask = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null && isAdded()) {
                sendBigDataLog();
                handler5.postDelayed(this, 20 * 1000);
            } else {
                handler5.removeCallbacks(this);
            }
        }
    };
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
        }
    };

    private VegaVideoView.BufferChecker bufferCheckListener = new VegaVideoView.BufferChecker() {
        @Override
        public void onBufferStart() {
        }

        // The first buffer end after a video is loaded starts the 20 s log cycle and opens the
        // PLAY interval for both state and quality. playStartCount keeps this to once per video;
        // onNewArguments resets it.
        @Override
        public void onBufferEnd() {
            if (playStartCount < 1) {
                playStartCount++;
                Log.e("Log Bigdata", "Start Now");
                handler5.postDelayed(logTask, 20 * 1000);
                recordStateChange(PlayerType.Type.STATE_PLAY);
                recordQualityChange(PlayerType.Type.STATE_PLAY);
            }
            // The buffer end that follows a profile switch moves one seek and one pause into
            // user_change_profile and closes the quality interval as PAUSE.
            if (profileChanging) {
                profileChanging = false;
                dataLog.event.seek--;
                dataLog.event.pause--;
                dataLog.event.user_change_profile++;
                recordPauseState();
            }
        }
    };

    /**
     * Closes the quality interval with PAUSE as the new state, whatever the player is doing at
     * that moment.
     */
    private void recordPauseState() {
        PlayerType.Type state;
        if (videoView.isPlaying()) {
            state = PlayerType.Type.STATE_PLAY;
        } else if (videoView.isBuffering()) {
            state = PlayerType.Type.STATE_BUFFERING;
        } else {
            state = PlayerType.Type.STATE_PAUSE;
        }
        recordQualityChange(PlayerType.Type.STATE_PAUSE);
    }

    /**
     * State the quality interval was opened with; only time spent in PLAY goes into a quality
     * bucket.
     */
    private PlayerType.Type lastQualityState = null;
    /**
     * Epoch seconds when the quality interval began; it is reset at the end of every call.
     */
    private int lastQualityTime = (int) (System.currentTimeMillis() / 1000); //in second

    /**
     * Method for updating quality state to dataLog
     */
    private void recordQualityChange(PlayerType.Type newState) {
        // Adds the seconds since lastQualityTime to a quality bucket when the interval was in
        // PLAY. With a state it charges the previous profile (profileLast), and only when that
        // state leaves PLAY; with null, the periodic cut, it charges the current profile
        // (profilePlaying). Ids "6" to "9" select a named bucket, any other id goes to maxQuality,
        // and a missing profile counts as "7". Example: PLAY since 200, profilePlaying "9", a cut
        // at 220 adds 20 to highQuality.
        Log.e("oldTimeQuality", "" + lastQualityTime);
        int elapsedTime = (int) (System.currentTimeMillis() / 1000) - lastQualityTime;

        String quality = "7";
        String currentProfileId = "7";
        if (video.profileLast != null) {
            quality = video.profileLast.id;
        }
        if (video.profilePlaying != null) {
            currentProfileId = video.profilePlaying.id;
        }

        if (newState != null) {
            if (lastQualityState == PlayerType.Type.STATE_PLAY && newState != PlayerType.Type.STATE_PLAY) {
                //Quality low
                if ("6".equals(quality)) {
                    dataLog.pro.lowQuality += elapsedTime;
                } else if ("7".equals(quality)) { //normal
                    dataLog.pro.normalQuality += elapsedTime;
                } else if ("8".equals(quality)) {
                    dataLog.pro.mediumQuality += elapsedTime;
                } else if ("9".equals(quality)) { //High
                    dataLog.pro.highQuality += elapsedTime;
                } else {
                    dataLog.pro.maxQuality += elapsedTime;
                }
            }
            // lastState wins over newState whenever it is set, so after recordStateChange has run
            // both logs open the same state.
            if (lastState != null) {
                lastQualityState = lastState;
            } else {
                lastQualityState = newState;
            }
        } else if (lastQualityState == PlayerType.Type.STATE_PLAY) {
            if ("6".equals(currentProfileId)) {
                dataLog.pro.lowQuality += elapsedTime;
            } else if ("7".equals(currentProfileId)) { //normal
                dataLog.pro.normalQuality += elapsedTime;
            } else if ("8".equals(currentProfileId)) {
                dataLog.pro.mediumQuality += elapsedTime;
            } else if ("9".equals(currentProfileId)) { //High
                dataLog.pro.highQuality += elapsedTime;
            } else {
                dataLog.pro.maxQuality += elapsedTime;
            }
            if (lastState != null) {
                lastQualityState = lastState;
            } else {
                lastQualityState = newState;
            }
        }
        // Runs on every call, even when nothing was charged, so the next interval is measured from
        // now.
        lastQualityTime = (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Fills the account, device and position fields just before a report is sent. A logged-in
     * account supplies its id, phone number and package, with an expiry time only for a package
     * that is non-empty and not "0"; guests get zeros. Any exception, such as parseInt on a
     * package_id that is not a number, is printed and leaves the fields after it as they were.
     */
    private void buildBigDataLog() {
        if (video != null) {
            try {
                if (NhacApplication.isLoggedIn()) {
                    dataLog.uid = NhacApplication.getAccount().id;
                    dataLog.vid = NhacApplication.getAccount().id;
                    dataLog.msi = NhacApplication.getAccount().phoneNumber;
                    // An empty package_id becomes 0; anything else goes through parseInt.
                    dataLog.pid = TextUtils.isEmpty(NhacApplication.getAccount().package_id) ? 0 : Integer.parseInt(NhacApplication.getAccount().package_id);
                    if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id) && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                        dataLog.etime = (int) AppUtils.parseTimestamp(NhacApplication.getAccount().package_expires);
                    } else {
                        dataLog.etime = 0;
                    }
                } else {
                    dataLog.uid = 0;
                    dataLog.vid = 0;
                    dataLog.msi = String.valueOf(0);
                    dataLog.pid = 0;
                    dataLog.etime = 0;
                }
                // ctime is epoch seconds; cstr is the current time formatted by AppUtils.
                dataLog.ctime = (int) (System.currentTimeMillis() / 1000);
                dataLog.cstr = AppUtils.formatDate(Calendar.getInstance().getTimeInMillis());
                // Reporting period in seconds, equal to the delay logTask uses.
                dataLog.du = 20;
                dataLog.cid = video.id;
                dataLog.ctype = "video";
                dataLog.uso = "";
                dataLog.ume = "";
                dataLog.ute = "";
                dataLog.uco = "";
                dataLog.uca = "";
                dataLog.em = 0;
                // Whole seconds: a getCurrentPosition of 65400 gives pos 65, and the duration is
                // divided the same way.
                dataLog.pos = (this.videoView.getCurrentPosition()) / 1000;
                dataLog.dti = (this.videoView.getDuration()) / 1000;
                dataLog.os = "Android";
                dataLog.osv = Build.VERSION.RELEASE;
                dataLog.br = "";
                dataLog.brv = "";
                dataLog.did = GcmPreferences.getRegistrationId(getContext());
                // The client type comes from the app's tablet flag.
                if (NhacApplication.isTablet) {
                    dataLog.c = "APP_ANDROID_TABLET";
                } else {
                    dataLog.c = "APP_ANDROID_SMARTPHONE";
                }
                dataLog.s = "";
                dataLog.ua = "";
                dataLog.url = "";
                dataLog.ref = "";
                dataLog.act = "play_video";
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
     * On the local "account change" broadcast, redraws the list when the logged-in account has a
     * package other than empty or "0" and the video has isCheckAccountToDownload set.
     */
    private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NhacApplication.isLoggedIn()) {
                if (!TextUtils.isEmpty(NhacApplication.getAccount().package_id)
                        && !TextUtils.equals(NhacApplication.getAccount().package_id, "0")) {
                    if (video.isCheckAccountToDownload) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Method for sending streaming information to dataLog server.
     */
    private void sendBigDataLog() {
        // Cuts both open intervals so the report covers time up to now, serializes the log with
        // Gson, encodes it as base64 and appends it to the collect URL for a GET request. The log
        // object is replaced right after serializing, so the next report starts empty.
        buildBigDataLog();
        recordStateChange(null);
        recordQualityChange(null);
        // NO_WRAP keeps the base64 text on one line so it can sit inside the URL.
        String logBase64 = AppUtils.base64Encode(new Gson().toJson(dataLog), Base64.NO_WRAP);
        Log.e("Big data", new Gson().toJson(dataLog));
        dataLog = new DataLogVideo();
        String url = getString(R.string.collect_url) + logBase64;
        RetrofitClient.createService(ApiService.class).getRawUrl(url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.code() == 204) {
                    dataLog = new DataLogVideo();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }

    /**
     * Set only by the profile picker; on prepare it seeks once to resumePosition and clears it, so
     * later prepares start from the beginning.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            if (resumePosition > 0) {
                videoView.seekTo(resumePosition);
                resumePosition = 0;
            }
        }
    };

    /**
     * Keeps the video view in step with the draggable panel. Minimizing hides the controller and
     * the active message; maximizing shows the message again. Closing to either side asks
     * MainActivity to remove the player.
     */
    private com.github.pedrovgs.DraggableListener draggableListener = new com.github.pedrovgs.DraggableListener() {
        @Override
        public void onMaximized() {
            videoView.setVideoIsInMinimize(false);
            // The message view is only touched when a video is loaded and its active_message is
            // not the empty string.
            if (video != null && !"".equals(video.active_message)) {
                videoView.findViewById(R.id.tv_opening_video).setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onMinimized() {
            videoView.hideController();
            videoView.setVideoIsInMinimize(true);
            if (video != null && !"".equals(video.active_message)) {
                videoView.findViewById(R.id.tv_opening_video).setVisibility(View.GONE);
            }

        }

        @Override
        public void onClosedToLeft() {
            ((MainActivity) getActivity()).removeVideoPlayer();
        }

        @Override
        public void onClosedToRight() {
            ((MainActivity) getActivity()).removeVideoPlayer();
        }

        @Override
        public void a(int x, int y, boolean rightside) {
        }

        @Override
        public void e() {
        }
    };

    /**
     * On the "media_deleted" broadcast, rebuilds the list from a new query: a detail item for the
     * current video followed by getRelatedAndOfflineVideos, in the grid layout.
     */
    private BroadcastReceiver mediaDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            video = (Video) video.clone();
            video.setViewType(R.string.item_video_info_detail);
            ArrayList<RecyclerItem> items = new ArrayList<>();
            items.add(video);
            items.addAll(getRelatedAndOfflineVideos());
            recyclerView.setLayoutManager(autoLoginVegaId());
            adapter = new LoadMoreAdapter(getContext(), items);
            recyclerView.setAdapter(adapter);
        }
    };

    /**
     * Builds the items shown under the detail item. First come the finished downloads of the last
     * logged-in account, in reverse query order; then the videos LocalMediaReader finds on the
     * device. Every entry with the current video's id is then removed. Without a saved login id
     * the Realm part is skipped, and the result is a new list, not null.
     */
    private ArrayList<RecyclerItem> getRelatedAndOfflineVideos() {
        ArrayList<RecyclerItem> items = new ArrayList<>();
        if (!TextUtils.isEmpty(LoginStorage.getLastLoginId((MainActivity) getContext()))) {
            // The login id is stored as text; Integer.valueOf throws if it is not a number.
            int currentId = Integer.valueOf(LoginStorage.getLastLoginId((MainActivity) getContext()));
            // The configuration is set before getDefaultInstance so that the instance opens this
            // app's database.
            Realm.setDefaultConfiguration(RealmConfigProvider.createRealmConfig(getActivity()));
            Realm realm = Realm.getDefaultInstance();
            RealmResults videoList = realm.where(VideoRealm.class)
                    .equalTo("idAccount", Integer.valueOf(currentId))
                    .equalTo("isDownloading", Boolean.valueOf(false))
                    .findAll();
            if (videoList.size() > 0) {
                for (int i = videoList.size() - 1; i >= 0; i--) {
                    Video video = new Video();
                    video.setViewType(R.string.type_video_offline);
                    video.id = ((VideoRealm) videoList.get(i)).realmGet$id();
                    video.title = ((VideoRealm) videoList.get(i)).realmGet$titleVideo();
                    video.artistName = ((VideoRealm) videoList.get(i)).realmGet$artistName();
                    video.duration = ((VideoRealm) videoList.get(i)).realmGet$duration();
                    video.cached_file_path = ((VideoRealm) videoList.get(i)).realmGet$cached_file_path();
                    video.isOffline = true;
                    items.add(video);
                }
            }
            // Closed after each row has been copied into a plain Video; the Realm rows are not
            // used after this.
            realm.close();
        }
        if (getSuggestedVideos().size() > 0) {
            items.addAll(getSuggestedVideos());
        }
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (video.id == ((Video) items.get(i)).id) {
                items.remove(i);
            }
        }
        return items;
    }

    /**
     * Method for getting suggested videos list.
     *
     * @return list of videos
     */
    protected ArrayList<RecyclerItem> getSuggestedVideos() {
        // Wraps the videos LocalMediaReader finds on the device as RecyclerItems; protected so
        // that a subclass can supply another list.
        ArrayList<Video> videos = new LocalMediaReader(getActivity()).loadVideos();
        return new ArrayList<RecyclerItem>(videos);
    }

    /**
     * Wires views and listeners, loads the current video, sets up Cast and registers two
     * receivers. The player listeners are attached before loadVideoData, so events from the first
     * playback reach them. Nothing happens if the fragment is not added.
     */
    @Override
    protected void initViews() {
        if (isAdded()) {
            rootView.setClickable(false);
            ImageButton moreOptionButton = (ImageButton) rootView.findViewById(R.id.bt_more_option_video);
            hideButton = (ImageButton) rootView.findViewById(R.id.hide_video_view);
            moreOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Artist artist = new Artist();
                    artist.id = video.artistId;
                    artist.showDetailNew((MainActivity) getBaseActivity());
                }
            });
            rootView.findViewById(R.id.bt_show_video_profile).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProfileDialog();
                }
            });

            recyclerView = (RecyclerView) rootView.findViewById(R.id.list_video_infor);
            recyclerView.setLayoutManager(autoLoginVegaId());

            draggableView = (DraggableView) rootView.findViewById(R.id.draggable_view);
            videoView = (VegaVideoView) rootView.findViewById(R.id.video_view);
            videoView.setOnOptionChosenListenr(this);
            videoView.setOnChangeStatusPlayer(playerStatusListener);
            videoView.setOnFullScreenClick(fullScreenClickListener);
            videoView.setOnBufferingUpdateListener(bufferingListener);
            videoView.setOnCheckBuffer(bufferCheckListener);
            // Each seek the player reports adds one to the seek counter of the current report.
            videoView.setOnSeekVideoListener(new VegaVideoView.SeekListener() {
                @Override
                public void onSeek() {
                    dataLog.event.seek++;
                }
            });
            // While an active message is shown, the controller is hidden whenever the player runs
            // this check.
            videoView.setOnCheckOpening(new VegaVideoView.OpeningChecker() {
                @Override
                public void check() {
                    if (!"".equals(video.active_message)) {
                        videoView.hideController();
                    }
                }
            });
            hideButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleFullScreen();
                }
            });
            draggableView.setDraggableListener(draggableListener);
            draggableView.setIsEnableClickToMaxFromMinSize(true);
            loadVideoData();
            // A failure anywhere in this block leaves castContext or castSession null; the player
            // itself still works.
            try {
                // The listener must exist before onResume adds it to the session manager.
                setupCastListener();
                castContext = CastContext.getSharedInstance((MainActivity) getContext());
                castSession = castContext.getSessionManager().getCurrentCastSession();
                //Setup button to enable interact with Google Cast service
                CastButtonFactory.setUpMediaRouteButton((MainActivity) getContext(), videoView.mediaRouteButton);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The account receiver uses LocalBroadcastManager and the deletion receiver uses the
            // activity; onDetach unregisters each through the same channel it was registered on.
            LocalBroadcastManager.getInstance((MainActivity) getContext()).registerReceiver(accountChangeReceiver, new IntentFilter("account change"));
            //RegisterReceiver that monitor media deleted event.
            ((MainActivity) getContext()).registerReceiver(mediaDeletedReceiver, new IntentFilter("media_deleted"));
        }
    }

    /**
     * Builds the Cast session listener. Started and resumed sessions go to attachSession, which
     * pauses the phone and loads the video on the receiver at the current position. Ended,
     * start-failed and resume-failed sessions clear NhacApplication.isCasting. Starting, ending,
     * resuming and suspended events do nothing.
     */
    private void setupCastListener() {
        sessionListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                sessionEnded(session, error);
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                sessionResumed(session, wasSuspended);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                sessionResumeFailed(session, error);
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                sessionStarted(session, sessionId);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                sessionStartFailed(session, error);
            }

            @Override
            public void onSessionStarting(CastSession session) {
                sessionStarting(session);
            }

            public void sessionEnded(CastSession session, int error) {
                detachSession();
            }

            public void sessionResumed(CastSession session, boolean wasSuspended) {
                attachSession(session);
            }

            public void sessionResumeFailed(CastSession session, int error) {
                detachSession();
            }

            public void sessionStarted(CastSession session, String sessionId) {
                attachSession(session);
            }

            public void sessionStartFailed(CastSession session, int error) {
                detachSession();
            }

            public void sessionStarting(CastSession session) {

            }

            @Override
            public void onSessionEnding(CastSession session) {
                sessionEnding(session);
            }

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {
                sessionResuming(session, sessionId);
            }

            @Override
            public void onSessionSuspended(CastSession session, int reason) {
                sessionSuspended(session, reason);
            }

            public void sessionEnding(CastSession session) {

            }

            public void sessionResuming(CastSession session, String sessionId) {
            }

            public void sessionSuspended(CastSession session, int reason) {
            }

            private void attachSession(CastSession session) {
                /* Khi bắt đầu Cast, lấy Session (kết nối/liên lạc) với Google Cast (ở TV)
                 * Thiết lập 1 thông điệp mô tả 1 MediaInfo để gửi cho bên Cast thực hiện*/

                castSession = session;
                videoView.pause();
                // The phone's current position is passed so the TV continues where the phone
                // stopped.
                loadOnCast(videoView.getCurrentPosition(), true);
                //Đánh dấu đang dùng chức năng Google Cast
                NhacApplication.isCasting = true;
            }

            private void detachSession() {
                //Đánh dấu dừng sử dụng Google Cast
                NhacApplication.isCasting = false;
            }
        };
    }

    /**
     * Method for sending media information to Cast service
     *
     * @param postion   position of video to start play
     * @param autoStart auto start when load on Cast
     */
    private void loadOnCast(int postion, boolean autoStart) {
        // Sends buildMediaInfo to the session's remote media client with the given start position
        // and autostart. A one-shot listener opens ExpandedControlsActivity on the first status
        // update and then removes itself, so later updates do not open it again. Does nothing
        // without a session or client.
        if (castSession != null) {
            final RemoteMediaClient remoteClient = castSession.getRemoteMediaClient();
            if (remoteClient != null) {
                remoteClient.addListener(new RemoteMediaClient.Listener() {
                    @Override
                    public void onStatusUpdated() {
                        Intent intent = new Intent(getContext(), ExpandedControlsActivity.class);
                        startActivity(intent);
                        remoteClient.removeListener(this);
                    }

                    @Override
                    public void onMetadataUpdated() {
                    }

                    @Override
                    public void onQueueStatusUpdated() {
                    }

                    @Override
                    public void onPreloadStatusUpdated() {
                    }

                    @Override
                    public void onSendingRemoteMediaRequest() {
                    }

                    @Override
                    public void onAdBreakStatusUpdated() {
                    }
                });
                // The load is issued after the listener is added, so the first status update it
                // causes reaches the listener.
                remoteClient.load(buildMediaInfo(), autoStart, postion);
            }
        }
    }

    /**
     * Describes the stream for the receiver: the URL set on the video view, as buffered mp4, with
     * the title, the artist as subtitle and the thumbnail added twice. Because the URL is read
     * from videoView, a path must already be set.
     */
    private MediaInfo buildMediaInfo() {
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, video.artistName);
        movieMetadata.putString(MediaMetadata.KEY_TITLE, video.title);
        movieMetadata.addImage(new WebImage(Uri.parse(video.getThumb())));
        movieMetadata.addImage(new WebImage(Uri.parse(video.getThumb())));

        return new MediaInfo.Builder(videoView.getVideoPath())
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("video/mp4")
                .setMetadata(movieMetadata)
                .setStreamDuration(0)
                .build();
    }

    /**
     * Opens VideoProfileSelectPopup for the current video; without a video or without profiles it
     * only shows the R.string.error toast. On selection playback pauses, the position is saved and
     * profileChanging is set. A profile that already holds a stream URL is played directly and
     * preparedListener seeks back; otherwise switchProfile fetches the URL and resumes from
     * timeBeforeQualityChange.
     */
    private void showProfileDialog() {
        if (video != null && video.profiles != null) {
            if (video.profiles != null && video.profiles.size() > 0) {
                Bundle args = new Bundle();
                args.putSerializable("video_data", video);
                VideoProfileSelectPopup.VideoProfileListener listener = new VideoProfileSelectPopup.VideoProfileListener() {
                    @Override
                    public void onProfileSelected(VideoProfile profile) {
                        videoView.pause();
                        resumePosition = videoView.getCurrentPosition(); //Ghi lại thời gian hiện tại
                        videoView.setOnPrepareListener(preparedListener); //Set sự kiện được gọi khi video bắt đầu
                        profileChanging = true; //Đánh dấu là đang đổi quality
                        if (profile.streamingObject != null && !TextUtils.isEmpty(profile.streamingObject.url)) {
                            // On this path the profiles are shifted here, because switchProfile,
                            // which otherwise does it, is not called.
                            video.profileLast = video.profilePlaying;
                            video.profilePlaying = profile;

                            // The stored stream URL goes through resolveUrl with the app's key,
                            // and the player opens the returned URL.
                            com.lordatra.smi.SmiResult sr = com.lordatra.smi.LordatraSdk.resolveUrl(getResources().getString(R.string.sdkSmiKey), getActivity(), profile.streamingObject.url, "");
                            videoView.setResetSeekBar(true); //Resetlại thời gian phát thành 0
                            videoView.setVideoPath(sr.getUrl());
                            Log.d(TAG, "sr.getUrl()" + sr.getUrl());

                        } else {
                            timeBeforeQualityChange = videoView.getCurrentPosition();  //Ghi lại thời gian hiện tại
                            Log.d(TAG, "mCurrentTimeBeforeSelectQuality=>" + timeBeforeQualityChange);
                            // false keeps the seek bar, unlike the first load of a video, which
                            // passes true.
                            switchProfile(profile, false);
                            Log.d(TAG, "profile.streamingObject == null");
                        }
                    }
                };

                VideoProfileSelectPopup profileSelectPopup = new VideoProfileSelectPopup();
                profileSelectPopup.setListener(listener);
                ((MainActivity) getActivity()).pushFragment(profileSelectPopup, args);
            } else { //Nếu không có profile nào thì hiển thị lỗi
                ((MainActivity) getActivity()).showToast(R.string.error);
            }
        } else {
            ((MainActivity) getActivity()).showToast(R.string.error);
        }
    }

    /**
     * Starts a new adapter with the detail item first, then chains the sections: same-artist
     * videos, then related videos once the first has reported, then the comment item. Each step
     * starts the next from its page listener, so the sections are added in that order.
     */
    private void loadRelatedContent() {
        adapter = new LoadMoreAdapter(getContext());
        adapter.addItem(video);
        loadSameArtistVideos();
        adapter.setMargins(0);
        recyclerView.setLayoutManager(autoLoginVegaId());
        recyclerView.setAdapter(adapter);
    }


    private void loadSameArtistVideos() {
        // Asks "artist/detail" for videos of this artist, passing the video id as cid and the
        // artist id as id.
        loadSection(R.string.video_same_artist,
                "artist/detail",
                RequestManager.toMap(
                        StringPair.of("type", "video"),
                        StringPair.of("cid", String.valueOf(video.id)),
                        StringPair.of("id", String.valueOf(video.artistId))),
                new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean success, int page, ApiResponse response) {
                        // Runs whether or not the page succeeded, so a failed section does not
                        // stop the chain.
                        loadRelatedVideos();
                    }
                }, new ModelTypeFactory() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return Video.class;
                    }

                    @Override
                    public int getViewType(ListItem model) {
                        return R.string.type_video_grid;
                    }
                });
    }

    private void loadRelatedVideos() {
        loadSection(R.string.video_same_type,
                "video/relate",
                RequestManager.toMap(
                        StringPair.of("type", "genre"),
                        StringPair.of("id", String.valueOf(video.id))),
                new PageLoadListener() {
                    @Override
                    public void onPageResult(boolean success, int page, ApiResponse response) {
                        // Also runs on failure, so the comment item is always added after the
                        // related section reports.
                        loadCommentSection();
                    }
                }, new ModelTypeFactory() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return Video.class;
                    }

                    @Override
                    public int getViewType(ListItem model) {
                        return R.string.type_video_grid;
                    }
                });
    }


    private void loadCommentSection() {
        // The comment item is last and carries only the video id with the comment view type;
        // paging stops here.
        adapter.addItem(new Video(video.id).setViewType(R.string.type_comment_video));
        adapter.setHasMore(false);
    }


    /**
     * Adds a section title, then points the shared adapter at apiMethod with params, 4 items per
     * page and an offset that is always 0. When the page listener reports page 0 the title is
     * removed, and then the caller's listener runs. Tapping the title opens DataPageFragment with
     * a new adapter for the same method and params, in a two-column grid.
     */
    protected void loadSection(@StringRes final int titleRes, final String apiMethod, final LinkedHashMap<String, String> params, final PageLoadListener listener, final ResponseTypeResolver resolver) {
        View.OnClickListener disclosureListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadMoreAdapter adapter2 = new LoadMoreAdapter(getActivity());
                adapter2.setApiMethod(apiMethod).setParams(params).setTypeResolver(new ModelTypeFactory() {
                    @Override
                    public Class getItemClass(JSONObject json) {
                        return Video.class;
                    }

                    @Override
                    public int getViewType(ListItem model) {
                        return R.string.type_video_nomal;
                    }
                });
                adapter2.setMargins(0);
                PageData data = new PageData(titleRes, adapter2, new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                Bundle bundle = new Bundle();
                bundle.putSerializable("data for page", data);
                bundle.putString("page_title", getActivity().getResources().getString(titleRes));
                ((MainActivity) getActivity()).pendingTags.add("Fragment");
                ((MainActivity) getActivity()).showFragment(new DataPageFragment(), bundle);
            }
        };

        // A title is added only when titleRes is set and the fragment still has a context.
        if (titleRes > 0 && (MainActivity) getContext() != null) {
            adapter.addItem(new HomeGroupTitle(((MainActivity) getContext()).getResources().getString(titleRes), disclosureListener));
        }

        adapter.setApiMethod(apiMethod).setHasMore(true).setPageSize(4).setParams(params).setOffsetProvider(new LoadMoreAdapter.OffsetProvider() {
            @Override
            public int getCount() {
                return 0;
            }
        }).setTypeResolver(resolver).setPageListener(new PageLoadListener() {
            @Override
            public void onPageResult(boolean success, int page, ApiResponse response) {
                if (page == 0) {
                    removeSectionTitle(titleRes);
                }
                listener.onPageResult(success, page, response);
            }
        });

    }

    /**
     * Removes the first HomeGroupTitle whose text equals the string resource; titles are compared
     * by text, and at most one item is removed.
     */
    protected void removeSectionTitle(@StringRes int sectionTitle) {
        if (isAdded()) {
            int count = adapter.getDataCount();
            for (int i = 0; i < count; i++) {
                if (adapter.getItem(i) instanceof HomeGroupTitle) {
                    if (((HomeGroupTitle) adapter.getItem(i)).title.equals(getString(sectionTitle))) {
                        adapter.removeItem(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Hides some buttons in video controller
     */
    private void hideOfflineControls() {
        // showOnlineControls makes only the profile button visible again; the other three buttons
        // are not restored there.
        rootView.findViewById(R.id.bt_more_option_video).setVisibility(View.GONE);
        rootView.findViewById(R.id.bt_show_video_profile).setVisibility(View.GONE);
        rootView.findViewById(R.id.mediacontroller_option_share).setVisibility(View.GONE);
        rootView.findViewById(R.id.media_router_button).setVisibility(View.GONE);
    }

    private void showOnlineControls() {
        rootView.findViewById(R.id.bt_show_video_profile).setVisibility(View.VISIBLE);
    }

    /**
     * Requests the full record from "video/view". Unsuccessful responses, empty bodies and
     * responses that arrive after the fragment has lost its context are ignored. A server error
     * code shows its message, and Close removes the player. On success the full record replaces
     * video, the list is built, and the default profile, or else the first one, is played from the
     * start through switchProfile.
     */
    private void fetchVideoDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(video.id));
        Call<VideoJsonRespone> videoCall = RetrofitClient.createService(ApiService.class).getVideoJson("video/view", params);
        videoCall.enqueue(new Callback<VideoJsonRespone>() {
            @Override
            public void onResponse(Call<VideoJsonRespone> call, Response<VideoJsonRespone> response) {
                // Loading is hidden before any check, so every path dismisses it.
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                }
                if (getContext() == null) return;
                if (!response.isSuccessful()) return;
                VideoJsonRespone result = response.body();
                if (result == null) return;
                boolean success = result.getErrorCode() == ApiConstants.SUCCESS_CODE ? true : false;
                if (!success) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(result.getErrorMsg());
                    builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (getBaseActivity() != null) {
                                ((MainActivity) getBaseActivity()).removeVideoPlayer();
                            }
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;
                }
                Video newFullData = result.getData();
                video = newFullData;
                updateActiveMessage();
                video.setViewType(R.string.item_video_info_detail);
                loadRelatedContent();
                if (video.profiles != null && video.profiles.size() > 0) {
                    //Chọn profile mặc định, nếu không có thì dùng profile đầu tiên
                    VideoProfile startProfile = video.profiles.get(0);
                    // The loop does not stop at a match, so the last profile marked isDefault
                    // wins.
                    for (VideoProfile profile : video.profiles) {
                        if (profile.isDefault) {
                            startProfile = profile;
                        }
                    }
                    // Both positions are cleared so the new video starts at 0 and not where the
                    // previous one stopped.
                    resumePosition = 0;
                    timeBeforeQualityChange = 0;
                    switchProfile(startProfile, true);
                    // The analytics label joins "7", title, artist and id with " - ".
                    AnalyticsTracker.getInstance(getActivity()).logEvent(getString(R.string.play_content_event_category), getString(R.string.play_content_action_mv_click), "7 - " + video.title + " - " + video.artistName + " - " + video.id);
                    Log.d(TAG, "label=>" + video.title + " - " + video.artistName + " - " + video.id);

                }
            }

            @Override
            public void onFailure(Call<VideoJsonRespone> call, Throwable t) {
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                    getBaseActivity().showToast(getString(R.string.connect_server_error));
                }
            }
        });

    }

    /**
     * A non-empty active_message hides the controller and shows both the message and hideButton; a
     * null or empty message hides both.
     */
    private void updateActiveMessage() {
        if (video.active_message != null) {
            if (!"".equals(video.active_message)) {
                videoView.hideController();
                hideButton.setVisibility(View.VISIBLE);
                activeMessageView.setVisibility(View.VISIBLE);
                activeMessageView.setText(video.active_message);
            } else {
                hideButton.setVisibility(View.GONE);
                activeMessageView.setVisibility(View.GONE);
            }
        } else {
            hideButton.setVisibility(View.GONE);
            activeMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Position switchProfile seeks to after setting a new URL; the profile picker sets it, and
     * fetchVideoDetail clears it for each new video.
     */
    private int timeBeforeQualityChange;

    /**
     * Asks "video/listen" for the stream of one profile while a cancellable loading dialog is
     * shown. On success it shifts the playing profile into profileLast, stores the stream object
     * in the profile, resolves its URL, sets it on the player, plays from timeBeforeQualityChange
     * and records PLAY. If Cast is active, the playback choice dialog follows.
     */
    private void switchProfile(final VideoProfile profile, final boolean resetSeekBar) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(video.id));
        params.put("profile_id", profile.id);
        Call<VideoStreamingObjectJson> call = RetrofitClient.createService(ApiService.class).getVideoStreamingUrl("video/listen", params);
        // Cancelling only dismisses the dialog; the request still completes and its response is
        // still applied.
        getBaseActivity().showLoading(getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        call.enqueue(new Callback<VideoStreamingObjectJson>() {
            @Override
            public void onResponse(Call<VideoStreamingObjectJson> call, Response<VideoStreamingObjectJson> response) {
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                }
                if (getContext() == null) return;
                if (!response.isSuccessful()) return;
                VideoStreamingObjectJson result = response.body();
                if (result == null) return;
                boolean success = result.getErrorCode() == ApiConstants.SUCCESS_CODE ? true : false;
                // This error code broadcasts PlayerService.ACTION_NEED_REGISTER instead of showing
                // the server message, and nothing is played.
                if (result.getErrorCode() == 1051) {
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(PlayerService.ACTION_NEED_REGISTER));
                } else {
                    if (!success) {
                        getBaseActivity().showToast(result.getErrorMsg());
                        return;
                    }
                    VideoStreamingObject streamingObj = result.getData();
                    // The outgoing profile becomes profileLast, which recordQualityChange charges
                    // when the player leaves PLAY.
                    if (video.profilePlaying != null) {
                        video.profileLast = video.profilePlaying;
                    }
                    video.profilePlaying = profile;
                    profile.streamingObject = streamingObj;
                    // preparedListener is removed because this path restores the position with
                    // seekAndPlay.
                    videoView.setOnPrepareListener(null);

                    com.lordatra.smi.SmiResult sr = com.lordatra.smi.LordatraSdk.resolveUrl(getResources().getString(R.string.sdkSmiKey), getActivity(), profile.streamingObject.url, "");
                    videoView.setResetSeekBar(resetSeekBar);
                    videoView.setVideoPath(sr.getUrl()); //set source video
                    videoView.seekAndPlay(timeBeforeQualityChange); //Play video from a position
                    recordStateChange(PlayerType.Type.STATE_PLAY); //Record a play state
                    //Nếu đang phát trên Google Cast, dialog sẽ hiện lên để lựa chọn kiểu phát
                    if (NhacApplication.isCasting) {
                        showPlaybackChoiceDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<VideoStreamingObjectJson> call, Throwable t) {
                if (getBaseActivity() != null) {
                    getBaseActivity().hideLoading();
                    getBaseActivity().showToast(getString(R.string.connect_server_error));
                }
            }
        });

    }

    /**
     * Shows the status button only if the layout contains one.
     */
    private void showStatusButton() {
        ImageButton mStatusButton = (ImageButton) rootView.findViewById(R.id.bt_status_video);
        if (mStatusButton != null) {
            mStatusButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 shows the status button when the first permission was granted; other
        // codes go to the superclass.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    showStatusButton();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getBaseActivity());
    }

    /**
     * The panel state comes from the draggable view itself; no flag is kept in the fragment.
     */
    public boolean isPanelMaximized() {
        return draggableView.isMaximized();
    }


    public boolean isPanelHidden() {
        return draggableView.isMinimized();
    }

    /**
     * Maximizes the draggable view; loadVideoData and onNewArguments pair it with isPanelHidden to
     * bring back a minimized player.
     */
    public void hidePanel() {
        draggableView.maximize();
    }

    public boolean isFullScreen() {
        return videoView.isFullScreen();
    }

    /**
     * Steps the player down one level. Full screen returns to portrait; otherwise a maximized
     * panel is minimized with its controller hidden. Returns true when something changed, and
     * false when the panel was neither full screen nor maximized.
     */
    public boolean toggleFullScreen() {
        if (videoView.isFullScreen()) {
            exitLandscape();
            return true;
        }

        if (isPanelMaximized()) {
            videoView.hideController();
            draggableView.minimize();
            return true;
        }

        return false;
    }

    /**
     * Each unregister has its own try, so a receiver that was never registered (initViews skips
     * registration when not added) does not stop the other from being removed. Unregistering an
     * unknown receiver throws IllegalArgumentException.
     */
    @Override
    public void onDetach() {
        // Playback stops and the view reference is dropped before portrait is locked and the
        // receivers are removed.
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            getContext().unregisterReceiver(mediaDeletedReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(accountChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();
    }

    /**
     * Position saved by onPause while playing; onResume plays from it and clears it, and 0 means
     * there is nothing to resume.
     */
    private int savedPosition = 0;

    @Override
    public void onPause() {
        super.onPause();
        // Only a playing video is saved, so a paused video stays paused after resume.
        if (videoView.isPlaying()) {
            videoView.pause();
            savedPosition = videoView.getCurrentPosition();
        }
        try {
            // The session listener is registered only between onResume and onPause.
            castContext.getSessionManager().removeSessionManagerListener(sessionListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        try {
            castContext.getSessionManager().addSessionManagerListener(sessionListener, CastSession.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
        // seekAndPlay both seeks and starts, so a video saved by onPause plays again on return.
        if (savedPosition > 0) {
            videoView.seekAndPlay(savedPosition);
            savedPosition = 0;
        }


    }

    @Override
    public void onOptionChosen() {
        // The player's option callback behaves like the hide button.
        toggleFullScreen();
    }

    private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Decides by the player's isFullScreen at the moment of the click.
            if (videoView.isFullScreen()) {
                enterLandscape();
            } else {
                exitLandscape();
            }
        }
    };

    /**
     * Full screen without forcing an orientation, unlike enterLandscape; onPanelRestored undoes
     * each step.
     */
    public void onPanelMaximized() {
        recyclerView.setVisibility(View.GONE);
        getBaseActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView.enterFullScreen();
        draggableView.a(true);
    }


    public void onPanelRestored() {
        recyclerView.setVisibility(View.VISIBLE);
        getBaseActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        videoView.exitFullScreen();
        draggableView.a(false);
    }

    /**
     * Hides the list, sets the window full screen, locks sensor landscape and switches the player
     * to full screen.
     */
    public void enterLandscape() {
        recyclerView.setVisibility(View.GONE);
        getBaseActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        videoView.enterFullScreen();
        draggableView.a(true);
    }

    /**
     * Reverses enterLandscape step by step and locks portrait rather than returning to the
     * full-sensor mode set in onNewArguments.
     */
    public void exitLandscape() {
        recyclerView.setVisibility(View.VISIBLE);
        getBaseActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getBaseActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView.exitFullScreen();
        draggableView.a(false);
    }
}
