/*
 * Runs the full-screen player: title, artist, blurred background, a ViewPager of song pages with
 * its indicator, and the playback buttons that call SongPlayerManager. Player state arrives by
 * broadcast. playerStatusReceiver is registered on the activity in onAttach and calls
 * refreshPlayerPage on a song change or updateControls on a play-state or queue change. A local
 * receiver shows an album warning for three seconds, and both receivers are removed in onDetach.
 * refreshPlayerPage rebuilds the pager only when the song id changes and restarts a
 * PlayerProgressHandler loop that calls autoLoginVegaId every 500 ms. The pause/play and track
 * buttons also send local broadcasts for other listeners.
 */
package vn.com.mimenix.nhac.vn.songPlayer.screen_player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.LoadingPresenter;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Song;
import vn.com.mimenix.nhac.vn.popupnew.TimerPopup;
import vn.com.mimenix.nhac.vn.songPlayer.BottomMiniPlayer;
import vn.com.mimenix.nhac.vn.songPlayer.PlayerService;
import vn.com.mimenix.nhac.vn.songPlayer.SongPlayerManager;
import vn.com.mimenix.nhac.vn.util.AppUtils;
import vn.com.mimenix.nhac.vn.util.BlurImageLoader;
import vn.com.mimenix.projectbase.customview.VegaPagerIndicator;

public class PlayerFragment extends NetworkFragment {
    public static final String TAG = PlayerFragment.class.getName();
    private ImageButton repeatButton;
    private ImageButton shuffleButton;
    private TextView singerView;
    private ImageButton pausePlayButton;
    private TextView titleView;
    private VegaPagerIndicator pagerIndicator;
    private ViewPager playerPager;
    /**
     * Page index carried across adapter rebuilds so a song change keeps the user on the same page.
     */
    private int savedPage = 0;
    /**
     * Read from the arguments in initViews. When true, the page is filled at once. It is cleared
     * on the first ACTION_SONG_CHANGED, so later adapters are built with false.
     */
    private boolean startFromMiniPlayer = false;
    private SongPagerAdapter pagerAdapter;
    private ImageView backgroundImage;
    private Song song;
    /**
     * Drives the 500 ms duration check; created by refreshPlayerPage and nulled in onDetach.
     */
    private PlayerProgressHandler progressHandler;

    @Override
    public boolean isAnalyticsEnabled() {
        return false;
    }

    private TextView albumWarningView;
    private LinearLayout contentLayout;
    /**
     * Each broadcast posts its own hide after 3 s, so an earlier hide can cut a later warning
     * short. For broadcasts at 0 s and 2 s, the view hides at 3 s, only 1 s after the second.
     */
    private BroadcastReceiver albumWarningReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (albumWarningView != null) {
                albumWarningView.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        albumWarningView.setVisibility(View.GONE);
                    }
                }, 3 * 1000);
            }
        }
    };


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_player_song_new;
    }

    @Override
    protected LoadingPresenter createLoader() {
        return AppUtils.zeroPadding(rootView, getActivity());
    }

    @Override
    public void onAttach(Context context) {
        ((MainActivity) getContext()).registerReceiver(playerStatusReceiver, BottomMiniPlayer.getIntentFilterSongStatus());
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(albumWarningReceiver, new IntentFilter("warning song downlaod"));
        super.onAttach(context);
    }

    @Override
    protected boolean isNetworkRequired() {
        return false;
    }

    @Override
    public void onDetach() {
        // The loop is stopped before the receivers are removed. Context.unregisterReceiver throws
        // when the receiver is not registered, and the catch absorbs that.
        if (progressHandler != null) {
            progressHandler.removeMessages(100);
            progressHandler = null;
        }
        try {
            ((MainActivity) getContext()).unregisterReceiver(playerStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            LocalBroadcastManager.getInstance(getContext())
                    .unregisterReceiver(albumWarningReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDetach();
    }

    @Override
    protected void initViews() {

        // Missing arguments leave startFromMiniPlayer false.
        Bundle arguments = getArguments();
        if (arguments != null) {
            startFromMiniPlayer = arguments.getBoolean("start_from_bottom_mini_player", false);
        }
        // Exit and timer share exitClickListener, which ignores clicks while there is no current
        // song.
        rootView.findViewById(R.id.bt_exit).setOnClickListener(exitClickListener);

        rootView.findViewById(R.id.bt_timer_pause).setOnClickListener(exitClickListener);
        pagerIndicator = rootView.findViewById(R.id.tv_indicator);

        repeatButton = rootView.findViewById(R.id.bt_repeat);
        repeatButton.setOnClickListener(controlClickListener);
        rootView.findViewById(R.id.bt_previous).setOnClickListener(controlClickListener);
        pausePlayButton = rootView.findViewById(R.id.bt_pause_play);
        pausePlayButton.setOnClickListener(controlClickListener);
        rootView.findViewById(R.id.bt_next).setOnClickListener(controlClickListener);
        shuffleButton = rootView.findViewById(R.id.bt_shuffer);
        shuffleButton.setOnClickListener(controlClickListener);


        titleView = rootView.findViewById(R.id.tv_song_title);
        singerView = rootView.findViewById(R.id.tv_song_singer);
        playerPager = rootView.findViewById(R.id.paperview_player_screen);
        backgroundImage = rootView.findViewById(R.id.imv_bg_blur);

        albumWarningView = rootView.findViewById(R.id.tv_album_warning);
        contentLayout = rootView.findViewById(R.id.linearLayout2);
        // If this is skipped, the pager, title and progress loop stay empty until the first
        // ACTION_SONG_CHANGED broadcast calls refreshPlayerPage.
        if (startFromMiniPlayer) {
            refreshPlayerPage();
        }
        // The indicator is attached after the pager may have received its first adapter in
        // refreshPlayerPage.
        pagerIndicator.setViewPager(playerPager);
    }

    // Falls back to the player's duration when the song's own duration is unknown or shorter than the position
    private void autoLoginVegaId() {
        if (SongPlayerManager.getCurrentSong() != null) {
            Song song = SongPlayerManager.getCurrentSong();
            long currentPosition = SongPlayerManager.getCurrentPosition();
            // Example: song.duration 180000 with position 185000 takes the player's duration
            // instead.
            if (song.duration <= 0 || song.duration < currentPosition) {
                song.duration = SongPlayerManager.getDuration();
            }
        }
    }

    private View.OnClickListener controlClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            switch (viewId) {
                case R.id.bt_repeat:
                    // switchRepeatMode returns the new mode: 2 is repeat all, 1 is repeat one and
                    // any other value is off. This matches getRepeatIcon. The analytics label adds
                    // the album name and id, or a fixed label when albumCheck is null.
                    int repeatMode = SongPlayerManager.switchRepeatMode();
                    repeatButton.setImageResource(getRepeatIcon(repeatMode));
                    String repeatLabel;
                    Song song = SongPlayerManager.getCurrentSong();
                    String albumInfo;
                    if (repeatMode == 2) {
                        repeatLabel = getString(R.string.play_content_action_repeat_all_click);
                        if (song != null && song.albumCheck != null) {
                            albumInfo = "8 - RepeatAll - " + song.albumCheck.album_name + " - " + song.albumCheck.album_id;
                        } else {
                            albumInfo = "8 - RepeatAll - Không thuộc Album";
                        }
                    } else {
                        if (repeatMode == 1) {
                            repeatLabel = getString(R.string.play_content_action_repeat_one_click);
                            if (song != null && song.albumCheck != null) {
                                albumInfo = "9 - RepeatOne - " + song.albumCheck.album_name + " - " + song.albumCheck.album_id;
                            } else {
                                albumInfo = "9 - RepeatOne - Không thuộc Album";
                            }
                        } else {
                            repeatLabel = getString(R.string.play_content_action_repeat_off_click);
                            if (song != null && song.albumCheck != null) {
                                albumInfo = "10 - RepeatOff - " + song.albumCheck.album_name + " - " + song.albumCheck.album_id;
                            } else {
                                albumInfo = "10 - RepeatOff - Không thuộc Album";
                            }

                        }
                    }

                    AnalyticsTracker.getInstance(getActivity()).logEvent(getActivity().getString(R.string.play_content_event_category),
                            repeatLabel, albumInfo);
                    Log.d(TAG, "label=>" + albumInfo);
                    break;
                case R.id.bt_previous:
                    // The reset broadcast goes out before the track switch.
                    resetCurrentTime();
                    SongPlayerManager.playPrevious();
                    break;
                case R.id.bt_pause_play:

                    Intent intentPausePlay = new Intent("click pause play");
                    Bundle bundlePausePlay = new Bundle();
                    // The broadcast carries 1 when playback was running at the click, so it is
                    // about to pause, and 0 otherwise. It is sent before togglePlayPause, so
                    // isPlaying still reflects the state before the toggle.
                    if (SongPlayerManager.isPlaying()) {
                        bundlePausePlay.putInt("status click pause", 1);
                        intentPausePlay.putExtra("click pause play", bundlePausePlay);


                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentPausePlay);
                    } else {
                        bundlePausePlay.putInt("status click pause", 0);
                        intentPausePlay.putExtra("click pause play", bundlePausePlay);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentPausePlay);
                    }


                    SongPlayerManager.togglePlayPause();
                    break;
                case R.id.bt_next:
                    resetCurrentTime();
                    SongPlayerManager.playNext();
                    break;
                case R.id.bt_shuffer:
                    // Shuffle mode 0 is off; any other value is logged and drawn as on.
                    int shuffleMode = SongPlayerManager.switchShuffleMode();
                    shuffleButton.setImageResource(getShuffleIcon(shuffleMode));
                    String shuffleLabel;
                    if (shuffleMode == 0) {
                        shuffleLabel = "11 - " + getString(R.string.play_content_label_shuffle_off);
                    } else {
                        shuffleLabel = "11 - " + getString(R.string.play_content_label_shuffle_all);
                    }

                    AnalyticsTracker.getInstance(getActivity()).logEvent(getActivity().getString(R.string.play_content_event_category),
                            getString(R.string.play_content_action_shuffle_click), shuffleLabel);
                    break;
            }
        }
    };
    private View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (SongPlayerManager.getCurrentSong() != null) {
                switch (view.getId()) {
                    case R.id.bt_exit:
                        ((MainActivity) getContext()).onBackPressed();
                        break;
                    case R.id.bt_timer_pause:
                        ((MainActivity) getActivity()).pushFragment(new TimerPopup(), null);
                        break;
                }
            }
        }
    };

    /**
     * Shared by the click handler and updateControls so the icon always follows the mode returned
     * by SongPlayerManager.
     */
    public static int getRepeatIcon(int mode) {
        return mode == 2 ? R.drawable.ic_main_player_repeat_all : (mode == 1 ? R.drawable.ic_main_player_repeat_one : R.drawable.ic_main_player_repeat_off);
    }

    public static int getShuffleIcon(int mode) {
        return mode == 0 ? R.drawable.ic_main_player_shuffer_off : R.drawable.ic_main_player_shuffer_on;

    }

    private BroadcastReceiver playerStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // With no current song or an empty playlist, any action closes the service, releases
            // the player and pops this screen, if the fragment is added. The receiver then returns
            // without reading the action.
            if (SongPlayerManager.getCurrentSong() == null || SongPlayerManager.getPlaylist() == null || SongPlayerManager.getPlaylist().size() == 0) {
                if (isAdded()) {
                    try {
                        Intent stopServiceIntent = new Intent(PlayerService.ACTION_CLOSE);
                        ((MainActivity) getContext()).sendBroadcast(stopServiceIntent);
                        SongPlayerManager.release();
                        getActivity().getSupportFragmentManager().popBackStack();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            String action = intent.getAction().intern();
            Log.d(TAG, "count=action=" + action);
            if (PlayerService.ACTION_SONG_CHANGED.equals(action)) {
                //meta changed
                try {
                    // The flag is cleared before the rebuild, so this and every later adapter is
                    // built with false.
                    startFromMiniPlayer = false;
                    refreshPlayerPage();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }


            } else if (PlayerService.ACTION_PLAYSTATE_CHANGED.equals(action)) {
                //playstate changed
                if (SongPlayerManager.isPrepared()) {
                    updateControls();
                }
            } else if (PlayerService.ACTION_QUEUE_CHANGED.equals(action)) {
                //queue changed
                try {
                    updateControls();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else if (PlayerService.ACTION_SONG_CHANGED.equals(action)) {
                // ignored

            } else if (PlayerService.ACTION_PAUSE.equals(action)) {
                // ignored

            } else if (PlayerService.ACTION_SERVICE_ERROR.equals(action)) {
                if (SongPlayerManager.getCurrentSong() == null) {
                    ((MainActivity) getContext()).onBackPressed();
                }
            }
        }
    };

    /**
     * Sends a local broadcast with action "status click pause" and no extras, for listeners tied
     * to the track position.
     */
    private void resetCurrentTime() {
        Intent intent = new Intent("status click pause");

        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        Log.d("FragmentSongPlaer", "resetCurrentTime");

    }

    /**
     * updateControls always runs. The pager, texts, background and loop are rebuilt only when the
     * song id differs from the last one shown, so a repeated broadcast for the same song refreshes
     * only the buttons. The first adapter opens on page 1; later ones reopen the page that was
     * showing, e.g. page 2 stays page 2 after the next song starts.
     */
    private void refreshPlayerPage() {
        updateControls();
        Song currenSong = SongPlayerManager.getCurrentSong();
        if (currenSong != null) {
            if (this.song == null || this.song.id != currenSong.id) {
                this.song = currenSong;
                loadBackground(currenSong);
                if (pagerAdapter != null) {
                    savedPage = playerPager.getCurrentItem();
                    pagerAdapter = new SongPagerAdapter(getChildFragmentManager(), currenSong, startFromMiniPlayer);
                    playerPager.setAdapter(pagerAdapter);
                    playerPager.setCurrentItem(savedPage);
                } else {
                    pagerAdapter = new SongPagerAdapter(getChildFragmentManager(), currenSong, startFromMiniPlayer);
                    playerPager.setAdapter(pagerAdapter);
                    playerPager.setCurrentItem(1);
                }
                titleView.setText(currenSong.title);
                singerView.setText(currenSong.artistName);
                if (progressHandler != null) {
                    progressHandler.removeMessages(100);
                } else {
                    progressHandler = new PlayerProgressHandler(PlayerFragment.this);
                }
                progressHandler.sendEmptyMessage(100);
            }


        }
    }

    private void loadBackground(Song song) {
        try {

            // The default drawable is the placeholder until the blurred artist image loads. The
            // 2-second fade-in is attached to the view and caught if the image call rejects its
            // arguments.
            BlurImageLoader.displayBlurred(R.drawable.blur_album_default, backgroundImage, song.getArtistImageUrl(), getContext(), 4);
            Animation fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setInterpolator(new DecelerateInterpolator());
            fadeInAnimation.setDuration(2000);

            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setStartOffset(5000);
            fadeOut.setDuration(2000);

            AnimationSet animation = new AnimationSet(false);
            animation.addAnimation(fadeInAnimation);
            animation.setRepeatCount(1);
            backgroundImage.setAnimation(animation);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }


    /**
     * pausePlayButton stands in for all the views: before initViews it is null and the call does
     * nothing. The button is selected while playback is not running.
     */
    private void updateControls() {

        if (pausePlayButton != null) {
            pausePlayButton.setSelected(!SongPlayerManager.isPlaying());

            repeatButton.setImageResource(getRepeatIcon(SongPlayerManager.getRepeatMode()));
            shuffleButton.setImageResource(getShuffleIcon(SongPlayerManager.getShuffleMode()));
        }
    }

    /**
     * Returns the adapter's item for the page now showing, whatever kind of page it is; null
     * before the first adapter is built.
     */
    public Fragment getCurrentLyricFragment() {
        if (pagerAdapter == null) {
            return null;
        }
        int currentPagePosition = playerPager.getCurrentItem();
        Fragment currentFragment = pagerAdapter.getItem(currentPagePosition);
        return currentFragment;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same weak-reference loop as in LyricFragment. It stops itself when the fragment is gone or
     * detached, and onDetach also removes its pending message.
     */
    private static class PlayerProgressHandler extends Handler {
        private WeakReference<PlayerFragment> fragmentRef;

        public PlayerProgressHandler(PlayerFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isDetached()) {
                removeCallbacksAndMessages(null);
                return;
            }
            switch (msg.what) {
                case 100:
                    // checks the song duration every 500 ms
                    removeMessages(100);
                    // Duplicates are removed first, then the next check is queued after this one,
                    // so a single 500 ms chain runs.
                    fragment.autoLoginVegaId();

                    sendEmptyMessageDelayed(100, 500);
                    break;
            }
        }
    }

}
