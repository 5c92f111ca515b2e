package vn.com.mimenix.nhac.vn.songPlayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.lordatra.smi.LordatraSdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.model.SongJson;
import vn.com.mimenix.nhac.vn.model.SongProfile;
import vn.com.mimenix.nhac.vn.model.SongStreamingObjectJson;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

/**
 * Plays the current queue of {@link SongPlayerManager} with the framework MediaPlayer and
 * broadcasts each change of state to the screens.
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "PlayerService";

    // Sent by the service.
    public static final String ACTION_SONG_CHANGED = "vn.com.mimenix.nhac.player.SONG_CHANGED";
    public static final String ACTION_BUFFERING = "vn.com.mimenix.nhac.player.BUFFERING";
    public static final String ACTION_PLAYING = "vn.com.mimenix.nhac.player.PLAYING";
    public static final String ACTION_PAUSE = "vn.com.mimenix.nhac.player.PAUSE";
    public static final String ACTION_PLAYSTATE_CHANGED = "vn.com.mimenix.nhac.player.PLAYSTATE_CHANGED";
    public static final String ACTION_STOP = "vn.com.mimenix.nhac.player.STOP";
    public static final String ACTION_COMPLETED = "vn.com.mimenix.nhac.player.COMPLETED";
    public static final String ACTION_SERVICE_ERROR = "vn.com.mimenix.nhac.player.SERVICE_ERROR";
    public static final String ACTION_QUEUE_CHANGED = "vn.com.mimenix.nhac.player.QUEUE_CHANGED";
    public static final String ACTION_RELEASED = "vn.com.mimenix.nhac.player.RELEASED";
    /** Local broadcast: the content needs a package the account does not have. */
    public static final String ACTION_NEED_REGISTER = "vn.com.mimenix.nhac.player.NEED_REGISTER";
    // Received by the service: stop playing (video starts, sleep timer, exit) / close the player.
    public static final String ACTION_STOP_PLAYER = "vn.com.mimenix.nhac.player.STOP_PLAYER";
    public static final String ACTION_CLOSE = "vn.com.mimenix.nhac.player.CLOSE";
    /** Start command: play the current item of the queue. */
    public static final String ACTION_PLAY = "vn.com.mimenix.nhac.player.PLAY";

    /** Index of the current song in {@link SongPlayerManager#getPlaylist()}. */
    public static int currentIndex;

    static PlayerService instance;

    private MediaPlayer mediaPlayer;
    boolean prepared;
    boolean buffering;
    boolean paused;
    /** Bumped at each new song so that late stream answers of an older song are dropped. */
    private int requestId;

    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CLOSE.equals(intent.getAction())) {
                stopSelf();
            } else {
                stopPlayback();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_STOP_PLAYER);
        filter.addAction(ACTION_CLOSE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_PLAY.equals(intent.getAction())) {
            playCurrent();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        releasePlayer();
        instance = null;
        notifyState(ACTION_RELEASED);
        super.onDestroy();
    }

    /** Starts the song at {@link #currentIndex}: a downloaded file, else the stream of its profile. */
    void playCurrent() {
        final Song song = SongPlayerManager.getCurrentSong();
        releasePlayer();
        final int request = ++requestId;
        notifyState(ACTION_SONG_CHANGED);
        if (song == null) {
            notifyState(ACTION_STOP);
            return;
        }
        buffering = true;
        notifyState(ACTION_BUFFERING);
        if (song.cached_file_path != null && new File(song.cached_file_path).exists()) {
            startSource(song.cached_file_path);
            return;
        }
        String url = findStreamUrl(song);
        if (url != null) {
            startSource(resolveUrl(url));
            return;
        }
        // No profile URL yet: read the song's detail, then its stream.
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(song.id));
        RetrofitClient.createService(ApiService.class).getSongJson("song/view", params)
                .enqueue(new Callback<SongJson>() {
                    @Override
                    public void onResponse(Call<SongJson> call, Response<SongJson> response) {
                        if (request != requestId) return;
                        SongJson body = response.body();
                        if (body != null && body.getErrorCode() == ApiConstants.SUCCESS_CODE && body.getData() != null) {
                            song.cloneFromOther(body.getData());
                        }
                        String found = findStreamUrl(song);
                        if (found != null) {
                            startSource(resolveUrl(found));
                        } else {
                            fetchStream(song, request);
                        }
                    }

                    @Override
                    public void onFailure(Call<SongJson> call, Throwable t) {
                        if (request == requestId) onPlayFailed();
                    }
                });
    }

    /** Asks the server for the stream of the song's default profile (song/listen). */
    private void fetchStream(Song song, final int request) {
        SongProfile profile = defaultProfile(song);
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(song.id));
        params.put("profile_id", profile != null ? profile.id : "1");
        RetrofitClient.createService(ApiService.class).getSongStreamingUrl("song/listen", params)
                .enqueue(new Callback<SongStreamingObjectJson>() {
                    @Override
                    public void onResponse(Call<SongStreamingObjectJson> call, Response<SongStreamingObjectJson> response) {
                        if (request != requestId) return;
                        SongStreamingObjectJson body = response.body();
                        if (body == null) {
                            onPlayFailed();
                        } else if (body.getErrorCode() == 1051) {
                            android.support.v4.content.LocalBroadcastManager.getInstance(PlayerService.this)
                                    .sendBroadcast(new Intent(ACTION_NEED_REGISTER));
                            stopPlayback();
                        } else if (body.getErrorCode() != ApiConstants.SUCCESS_CODE || body.getData() == null
                                || TextUtils.isEmpty(body.getData().streamingUrl)) {
                            onPlayFailed();
                        } else {
                            startSource(resolveUrl(body.getData().streamingUrl));
                        }
                    }

                    @Override
                    public void onFailure(Call<SongStreamingObjectJson> call, Throwable t) {
                        if (request == requestId) onPlayFailed();
                    }
                });
    }

    private static SongProfile defaultProfile(Song song) {
        if (song.listProfile == null || song.listProfile.isEmpty()) return null;
        for (SongProfile profile : song.listProfile) {
            if (profile.isDefault) return profile;
        }
        return song.listProfile.get(0);
    }

    private static String findStreamUrl(Song song) {
        SongProfile profile = defaultProfile(song);
        if (profile != null && profile.streamingObject != null
                && !TextUtils.isEmpty(profile.streamingObject.streamingUrl)) {
            return profile.streamingObject.streamingUrl;
        }
        return null;
    }

    private String resolveUrl(String url) {
        return LordatraSdk.resolveUrl(getString(R.string.sdkSmiKey), this, url, "").getUrl();
    }

    private void startSource(String source) {
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setDataSource(source);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + source, e);
            onPlayFailed();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        buffering = false;
        paused = false;
        Song song = SongPlayerManager.getCurrentSong();
        if (song != null && song.duration <= 0) {
            song.duration = mp.getDuration() / 1000;
        }
        mp.start();
        notifyState(ACTION_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        notifyState(ACTION_COMPLETED);
        int next = SongPlayerManager.nextIndex(false);
        if (next < 0) {
            stopPlayback();
        } else {
            currentIndex = next;
            playCurrent();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "player error " + what + "/" + extra);
        onPlayFailed();
        return true;
    }

    private void onPlayFailed() {
        releasePlayer();
        notifyState(ACTION_SERVICE_ERROR);
    }

    void pause() {
        if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            notifyState(ACTION_PAUSE);
        }
    }

    void resume() {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.start();
            paused = false;
            notifyState(ACTION_PLAYING);
        } else {
            playCurrent();
        }
    }

    boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    int getPosition() {
        return mediaPlayer != null && prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    int getDuration() {
        return mediaPlayer != null && prepared ? mediaPlayer.getDuration() : 0;
    }

    void seekTo(long ms) {
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo((int) ms);
        }
    }

    void stopPlayback() {
        requestId++;
        releasePlayer();
        notifyState(ACTION_STOP);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        buffering = false;
        paused = false;
    }

    /** Sends a state broadcast, followed by ACTION_PLAYSTATE_CHANGED. */
    void notifyState(String action) {
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
        if (!ACTION_PLAYSTATE_CHANGED.equals(action)) {
            sendBroadcast(new Intent(ACTION_PLAYSTATE_CHANGED).setPackage(getPackageName()));
        }
    }
}
