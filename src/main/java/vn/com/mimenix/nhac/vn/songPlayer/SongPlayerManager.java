package vn.com.mimenix.nhac.vn.songPlayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Random;

import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.model.Song;

/**
 * Static entry to the music player: the queue (NhacApplication's current playlist), repeat and
 * shuffle modes, and the commands carried out by the running {@link PlayerService}.
 */
public class SongPlayerManager {
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ONE = 1;
    public static final int REPEAT_ALL = 2;

    private static int repeatMode = REPEAT_OFF;
    private static int shuffleMode = 0;
    private static final Random random = new Random();

    /** Replaces the queue with {@code songs} and plays the one at {@code index}. */
    public static void play(ArrayList<Song> songs, int index, Activity activity) {
        NhacApplication.getInstance().setCurrentPlaylist(songs);
        PlayerService.currentIndex = Math.max(0, Math.min(index, songs.size() - 1));
        startCurrent(activity);
    }

    /** Plays the queue item at {@code index}. */
    public static void playAt(int index) {
        if (index < 0 || index >= getPlaylist().size()) return;
        PlayerService.currentIndex = index;
        startCurrent(NhacApplication.getInstance());
    }

    private static void startCurrent(Context context) {
        if (PlayerService.instance != null) {
            PlayerService.instance.playCurrent();
        } else {
            context.startService(new Intent(context, PlayerService.class).setAction(PlayerService.ACTION_PLAY));
        }
    }

    /** 1 when the player service runs; else starts it and answers 0. */
    public static int checkPlayer() {
        if (PlayerService.instance != null) return 1;
        NhacApplication app = NhacApplication.getInstance();
        app.startService(new Intent(app, PlayerService.class));
        return 0;
    }

    /** The play queue (mutable). */
    public static ArrayList<Song> getPlaylist() {
        return NhacApplication.getInstance().getPlayingSongs();
    }

    public static int getCurrentIndex() {
        return PlayerService.currentIndex;
    }

    public static Song getCurrentSong() {
        ArrayList<Song> queue = getPlaylist();
        int index = PlayerService.currentIndex;
        if (queue == null || index < 0 || index >= queue.size()) return null;
        return queue.get(index);
    }

    public static boolean isPlaying() {
        return PlayerService.instance != null && PlayerService.instance.isPlaying();
    }

    public static boolean isPaused() {
        return PlayerService.instance != null && PlayerService.instance.paused;
    }

    public static boolean isBuffering() {
        return PlayerService.instance != null && PlayerService.instance.buffering;
    }

    /** True when the current song is loaded and can be played, paused or sought. */
    public static boolean isPrepared() {
        return PlayerService.instance != null && PlayerService.instance.prepared;
    }

    /** Position in the current song, in ms. */
    public static int getCurrentPosition() {
        return PlayerService.instance != null ? PlayerService.instance.getPosition() : 0;
    }

    /** Length of the current song, in ms. */
    public static int getDuration() {
        return PlayerService.instance != null ? PlayerService.instance.getDuration() : 0;
    }

    public static void seekTo(long ms) {
        if (PlayerService.instance != null) {
            PlayerService.instance.seekTo(ms);
        }
    }

    public static void togglePlayPause() {
        if (PlayerService.instance == null) {
            startCurrent(NhacApplication.getInstance());
        } else if (PlayerService.instance.isPlaying()) {
            PlayerService.instance.pause();
        } else {
            PlayerService.instance.resume();
        }
    }

    public static void playNext() {
        int next = nextIndex(true);
        if (next >= 0) playAt(next);
    }

    public static void playPrevious() {
        int size = getPlaylist().size();
        if (size == 0) return;
        int previous = PlayerService.currentIndex - 1;
        if (previous < 0) {
            previous = repeatMode == REPEAT_ALL ? size - 1 : 0;
        }
        playAt(previous);
    }

    /**
     * The index to play after the current song, or -1 at the end of the queue. Repeat-one only
     * holds when the song ends by itself ({@code userAction} false).
     */
    static int nextIndex(boolean userAction) {
        int size = getPlaylist().size();
        if (size == 0) return -1;
        int current = PlayerService.currentIndex;
        if (!userAction && repeatMode == REPEAT_ONE) return current;
        if (shuffleMode != 0 && size > 1) {
            int next = random.nextInt(size - 1);
            return next >= current ? next + 1 : next;
        }
        if (current + 1 < size) return current + 1;
        return repeatMode == REPEAT_ALL || userAction ? 0 : -1;
    }

    /** 0 off, 1 repeat one, 2 repeat all: moves to the next mode and answers it. */
    public static int switchRepeatMode() {
        repeatMode = (repeatMode + 1) % 3;
        return repeatMode;
    }

    public static int getRepeatMode() {
        return repeatMode;
    }

    public static int switchShuffleMode() {
        shuffleMode = shuffleMode == 0 ? 1 : 0;
        return shuffleMode;
    }

    public static int getShuffleMode() {
        return shuffleMode;
    }

    /** Stops playing; the queue stays. */
    public static void stop() {
        if (PlayerService.instance != null) {
            PlayerService.instance.stopPlayback();
        }
    }

    public static void clearQueue() {
        getPlaylist().clear();
        PlayerService.currentIndex = 0;
        if (PlayerService.instance != null) {
            PlayerService.instance.notifyState(PlayerService.ACTION_QUEUE_CHANGED);
        }
    }

    /** Stops the player service and forgets the queue. */
    public static void release() {
        if (PlayerService.instance != null) {
            PlayerService.instance.stopSelf();
        }
        getPlaylist().clear();
        PlayerService.currentIndex = 0;
    }
}
