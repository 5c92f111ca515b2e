/*
 * Wraps a VideoViewCustom in a layout that adds an overlay control bar, a loading spinner, a
 * thumbnail and a seek bar, and passes player events on to optional listeners set by the host.
 * Playback begins with setVideoPath, which installs the internal prepared, completion and error
 * handlers. The prepared handler starts the player and attaches the info, buffering and
 * seek-complete hooks. The bar is shown with a timeout, and a ControllerHandler hides it and
 * refreshes the seek bar and time labels about once a second while it is visible. The shared
 * paused flag records what the user asked for, so the prepared, buffering and buffer-end paths do
 * not restart a video the user paused.
 */
package vn.com.mimenix.nhac.vn.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.MediaRouteButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vega.custom.videoview.OutlineTextView;
import com.vega.custom.videoview.TimeFormatter;
import com.vega.custom.videoview.VideoViewCustom;

import java.lang.ref.WeakReference;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Video;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.model.RecyclerItem;
import vn.com.mimenix.projectbase.receiver.NetworkStatusReceiver;
import vn.com.mimenix.projectbase.util.image.ImageLoader;

public class VegaVideoView extends RelativeLayout {

    /**
     * Message codes handled by ControllerHandler: one hides the control bar, the other refreshes
     * the seek bar and the time labels.
     */
    private static final int MSG_HIDE_CONTROLLER = 1;
    private static final int MSG_UPDATE_PROGRESS = 2;

    private boolean controllerVisible = true;
    private Context context;
    private VideoViewCustom videoView;
    private View controllerView;
    private ProgressBar loadingProgress;
    public ImageButton playPauseButton;
    private ImageButton fullScreenButton, nextButton, previewButton,
            hideOptionButton, shareButton, hideVideoViewButton;
    private TextView currentTimeText, totalTimeText, openingText;
    private SeekBar seekBar;
    public RelativeLayout optionLayout;
    private OutlineTextView seekTimeText;
    private AudioManager audioManager;

    /**
     * Duration in milliseconds, cached by updateProgress; the seek bar listener scales it by the
     * 0–1000 progress to get a target position.
     */
    private long duration;
    /**
     * When true, the video seeks on every drag step and audio is muted during the drag; when
     * false, a single seek happens when the thumb is released.
     */
    private boolean seekOnDrag = true;

    private boolean unusedFlag = false;

    private boolean completed = false;
    /**
     * Last position passed to seekTo, or -1 before any seek.
     */
    protected int seekPosition = -1;
    /**
     * True while the user drags the seek bar, so that updateProgress returns early and does not
     * move the thumb under the finger.
     */
    private boolean seeking;

    private ShowCallback showCallback;
    private HideCallback hideCallback;
    private boolean buffering;
    boolean videosGroup = false;
    /**
     * When true, onMeasure forces a 16:9 height from the given width; enterFullScreen turns it off
     * and exitFullScreen turns it back on.
     */
    private Boolean autoResize = true;
    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    private int animationStyle;
    private boolean resetSeekBar;
    public BufferChecker bufferChecker;
    public OpeningChecker openingChecker;
    private ImageView thumbView;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
    private boolean minimized = false;
    /**
     * Set by pause, togglePlayback and stopPlayback, and cleared by start and setVideoPath; the
     * prepared and buffering callbacks read it so they only start playback or show loading when
     * the user has not paused.
     */
    private Boolean paused = false;

    /**
     * prepareListener is the host's callback; preparedHandler is the internal one that
     * setVideoPath installs on videoView, and it calls prepareListener last.
     */
    private MediaPlayer.OnPreparedListener prepareListener, preparedHandler = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            showController(4000);

            // Kept so getMediaPlayer can return the player once preparation is done; before that
            // it returns null.
            mediaPlayer = mp;
            updateFullScreenButton();
            prepared = true;
            hideLoading();
            // Starts automatically unless the user paused while the video was still preparing.
            if (!mp.isPlaying() && !paused) {
                mp.start();
            }
            // These player hooks are attached here because the MediaPlayer instance is only
            // available once preparation is complete.
            mp.setOnInfoListener(infoHandler);
            mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // An update that arrives while the player is stopped and not paused means
                    // playback has stalled, so the spinner is shown.
                    if (!mp.isPlaying() && !paused) {
                        showLoading();
                    } else {
                        hideLoading();
                    }
                    // The seek bar runs from 0 to 1000 and the buffered percent from 0 to 100, so
                    // 40% buffered becomes a secondary progress of 400.
                    seekBar.setSecondaryProgress(percent * 10);
                    if (bufferingListener != null) {
                        bufferingListener.onBufferingUpdate(mp, percent);
                    }
                }
            });
            mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mediaPlayer) {
                    hideLoading();
                    if (seekCompleteListener != null)
                        seekCompleteListener.onSeekComplete(mediaPlayer);
                }
            });
            // The thumbnail set by setImageViewThumb stays visible until the first preparation
            // finishes.
            thumbView.setVisibility(GONE);
            playPauseButton.setVisibility(VISIBLE);
            if (prepareListener != null) {
                prepareListener.onPrepared(mp);
            }
        }
    };
    /**
     * Captured when buffering starts, so buffering end only resumes a video that was actually
     * playing when the stall began.
     */
    private Boolean wasPlayingBeforeBuffer = false;
    private MediaPlayer.OnInfoListener infoHandler = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {

            switch (what) {
                // statusListener and bufferChecker are called here without null checks, so both
                // must be set before the video can buffer.
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                    wasPlayingBeforeBuffer = videoView.isPlaying();
                    statusListener.onStatusChanged();
                    buffering = true;
                    Log.e("Buffer:", "is buffer");
                    showLoading();
                    bufferChecker.onBufferStart();
                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                    // Resumes after a stall only if playback was running before it and was not paused.
                    if (wasPlayingBeforeBuffer && !paused && !videoView.isPlaying())
                        videoView.start();
                    wasPlayingBeforeBuffer = false;
                    buffering = false;
                    statusListener.onStatusChanged();
                    Log.e("Buffer:", "buffer finish");
                    bufferChecker.onBufferEnd();
                    hideLoading();
                    break;
            }
            // Returning true marks every info event as handled, including the ones this switch
            // ignores.
            return true;
        }
    };
    private boolean fullScreen = false;
    private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The video rewinds to 0 and pauses, so the next press on play starts again from the
            // beginning; handlePlayPauseClick clears completed.
            completed = true;
            seekTo(0);
            pause();
            if (completionListener != null) completionListener.onCompletion(mp);
        }
    };
    private OnClickListener fullScreenListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;

    private MediaPlayer.OnSeekCompleteListener seekCompleteListener;

    private OnClickListener playPauseListener;
    private OnClickListener controlClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // nextListener and previousListener are called without null checks; their buttons are
            // only shown after setIsVideosGroup(true).
            if (v.getId() == R.id.mediacontroller_next) {
                nextListener.onNext();
            } else if (v.getId() == R.id.mediacontroller_preview) {
                previousListener.onPrevious();
            } else if (v.getId() == R.id.mediacontroller_full_screen) {
                // The button's selected state is the reverse of fullScreen, matching
                // updateFullScreenButton; the host's fullScreenListener is expected to change the
                // layout itself.
                fullScreen = !fullScreen;
              if(fullScreen){
                fullScreenButton.setSelected(false);
              } else {
                fullScreenButton.setSelected(true);
              }
                if (fullScreenListener != null) {
                    fullScreenListener.onClick(v);
                }
            } else if (v.getId() == R.id.mediacontroller_play_pause) {
                // A host listener set through setCustomPlaypauseClicListener replaces the default
                // toggle.
                if (playPauseListener != null)
                    playPauseListener.onClick(v);
                else handlePlayPauseClick();
            } else if (v.getId() == R.id.mediacontroller_option_hide) {
                if (optionListener != null)
                    optionListener.onOptionChosen();
            } else if (v.getId() == R.id.mediacontroller_option_share) {
                //share video
                if (optionListener != null) {
                    ((MainActivity) getContext()).showSharePopup((RecyclerItem) video);
                }
            } else if (v.getId() == R.id.hide_video_view) {
                if (optionListener != null) {
                    optionListener.onOptionChosen();
                }
            }
        }
    };

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
            showController(3600000); // keep the control bar visible while seeking
            // Pending refreshes are removed so the once-a-second progress loop does not move the
            // thumb while the user drags it.
            handler.removeMessages(MSG_UPDATE_PROGRESS);

            if (seekOnDrag) {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true); // mute video in seeking
            }
            if (seekTimeText != null) {
                seekTimeText.setText("");
                seekTimeText.setVisibility(VISIBLE);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are handled, because updateProgress sets the progress with fromUser
            // false. Example: with a duration of 200000 ms and progress 250, newPos is 200000 *
            // 250 / 1000 = 50000 ms; the multiplication is done in long before the division.
            if (fromUser) {
                // get the actual playback position & display it to user
                long newPos = duration * progress / 1000;
                String time = TimeFormatter.formatTime(newPos);
                if (seekOnDrag) {
                    seekTo((int) newPos); // seek to playback position
                }
                if (seekTimeText != null) {
                    seekTimeText.setText(time);
                }
                if (currentTimeText != null) {
                    currentTimeText.setText(time);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // In release-only mode the single seek uses the same 0–1000 to milliseconds scaling as
            // the drag path.
            if (!seekOnDrag) {
                // get the actual playback position & seek
                long newPos = duration * seekBar.getProgress() / 1000;

                seekTo((int) newPos);
            }
            if (seekTimeText != null) {
                seekTimeText.setText("");
                seekTimeText.setVisibility(GONE);
            }
            // Replaces the one-hour timeout set at drag start with the normal 4-second auto-hide.
            showController(4000);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false); // unmute video
            seeking = false;
            // The progress loop restarts one second later, after seeking has been cleared so that
            // updateProgress runs again.
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        }
    };
    private OptionListener optionListener;
    private ShowListener showListener;
    private HideListener hideListener;
    private StatusListener statusListener;
    private NextListener nextListener;
    private PreviousListener previousListener;
    private ControllerHandler handler;
    private String videoPath;
    private Video video;
    private View.OnTouchListener touchListener;
    private SeekListener seekListener;
    protected MediaRouteButton mediaRouteButton;
    public ViewStub viewStub;
    /**
     * Counts error-triggered reloads of the same path; setVideoPath resets it to 1 only when a
     * different path is given.
     */
    private int errorCount = 1;
    private int errorRetryLimit = 50;

    public VegaVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public VegaVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VegaVideoView(Context context) {
        super(context);
        init(context);
    }

    public void setResetSeekBar(boolean resetSeekBar) {
        this.resetSeekBar = resetSeekBar;
    }

    public void setVideoIsInMinimize(boolean isMinimize) {
        this.minimized = isMinimize;
    }

    public Boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * The layout from getInflaterLayout is inflated into this view, so an overriding layout must
     * still contain every id that bindViews looks up.
     */
    private void init(Context context) {
        this.context = context;
        this.handler = new ControllerHandler(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(getInflaterLayout(), this, true);
        bindViews();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (this.handler != null) {
            this.handler.removeMessages(MSG_HIDE_CONTROLLER);
            this.handler.removeMessages(MSG_UPDATE_PROGRESS);
            this.handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new handler is created on every attach, so the timers work again after the view is
        // reattached.
        handler = new ControllerHandler(VegaVideoView.this);
    }

    private void bindViews() {
        mediaRouteButton = (MediaRouteButton) findViewById(R.id.media_router_button);
        videoView = (VideoViewCustom) findViewById(R.id.mediacontroller_video_view);
        viewStub = (ViewStub) findViewById(R.id.view_stub);
        playPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
        currentTimeText = (TextView) findViewById(R.id.mediacontroller_time_current);
        totalTimeText = (TextView) findViewById(R.id.mediacontroller_time_total);
        seekBar = (SeekBar) findViewById(R.id.mediacontroller_progress);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        controllerView = findViewById(R.id.mediacontroller);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        loadingProgress = (ProgressBar) findViewById(R.id.progressbar_loading_video);
        fullScreenButton = (ImageButton) findViewById(R.id.mediacontroller_full_screen);
        nextButton = (ImageButton) findViewById(R.id.mediacontroller_next);
        previewButton = (ImageButton) findViewById(R.id.mediacontroller_preview);
        optionLayout = (RelativeLayout) findViewById(R.id.mediacontroller_option_layout);
        hideOptionButton = (ImageButton) findViewById(R.id.mediacontroller_option_hide);
        shareButton = (ImageButton) findViewById(R.id.mediacontroller_option_share);
        thumbView = (ImageView) findViewById(R.id.mediacontroller_thumb);
        openingText = (TextView) findViewById(R.id.tv_opening_video);
        hideVideoViewButton = (ImageButton) findViewById(R.id.hide_video_view);

        nextButton.setOnClickListener(controlClickListener);
        previewButton.setOnClickListener(controlClickListener);
        hideVideoViewButton.setOnClickListener(controlClickListener);
        fullScreenButton.setOnClickListener(controlClickListener);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playPauseListener != null)
                    playPauseListener.onClick(v);
                else handlePlayPauseClick();
            }
        });
        hideOptionButton.setOnClickListener(controlClickListener);
        shareButton.setOnClickListener(controlClickListener);

        // Any touch on the bar other than a move hides it, and the touch is consumed so it does
        // not reach the video surface.
        controllerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() != MotionEvent.ACTION_MOVE) {
                    hideController();
                }
                return true;
            }
        });

        ((ViewGroup) videoView.getParent()).setClickable(true);

        ((ViewGroup) videoView.getParent()).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The host's touch listener gets the event first; when it is absent or returns
                // false, lifting the finger shows the bar and calls openingChecker, which must
                // have been set.
                if (touchListener == null || !touchListener.onTouch(v, event)) {
                    if (android.support.v4.view.MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {
                        showController(4000); // show control bar
                        openingChecker.check();
                    }
                }
                return true;
            }
        });

        updateFullScreenButton();
    }

    public ImageView getImageViewThumb() {
        return thumbView;
    }

    public void setImageViewThumb(String url) {
        thumbView.setVisibility(VISIBLE);
        ImageLoader.load(getContext(), url, R.drawable.drawable_plate_holder, thumbView);
    }

    public void setGAData(Video video) {
        this.video = video;
    }

    /**
     * Toggles playback, notifies statusListener (which must be set) and restarts the 4-second
     * auto-hide.
     */
    public void handlePlayPauseClick() {
        togglePlayback(); // toggle between pause/play
        statusListener.onStatusChanged();
        showController(4000); // fading control bar
        if (completed) {
            completed = false;
            if (video != null) {
            }
        }
    }

    /**
     * time is the delay in milliseconds before auto-hide; 0 schedules no new hide and leaves any
     * earlier one pending. The call does nothing while the view is minimized.
     */
    public void showController(int time) {
        if (!minimized) {
            controllerView.setVisibility(VISIBLE);
            //Show button
            if (!loadingProgress.isShown() && seekBar.isShown()) {
                playPauseButton.setVisibility(VISIBLE);
            }
            updateFullScreenButton();
            controllerVisible = true;
            if (showListener != null) {
                showListener.onShow();
            }
            if (showCallback != null) {
                showCallback.onShown();
            }
            updatePlayPauseButton();
            if (handler != null) { // send message to handler to update seek bar
                // An immediate refresh starts the once-a-second progress loop in
                // ControllerHandler.
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
                if (time != 0) {
                    // Any earlier hide is removed first, so the timeout from the latest call is
                    // the one that applies.
                    handler.removeMessages(MSG_HIDE_CONTROLLER);
                    handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLLER, time);
                }
            }
        }
    }

    public void exitFullScreen() {
        setAutoResize(true);
        fullScreen = false;
        updateFullScreenButton();
    }

    public void enterFullScreen() {
        setAutoResize(false);
        fullScreen = true;
        updateFullScreenButton();
    }

    /**
     * Selected means the view is not in full screen, so the drawable can show the
     * enter-full-screen icon in that state.
     */
    private void updateFullScreenButton() {
        if (isFullScreen()) {
            fullScreenButton.setSelected(false);
        } else {
            fullScreenButton.setSelected(true);
        }
    }

    public void hideController() {
        // Does nothing when the bar is already hidden, so the hide listeners fire once for each
        // hide. Removing the refresh messages ends the progress loop.
        if (controllerVisible) {
            try {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                controllerView.setVisibility(GONE);

            } catch (IllegalArgumentException ex) {
                Log.d("MediaController", "MediaController already removed");
            }
            controllerVisible = false;
            if (hideListener != null) {
                hideListener.onHide();
            }
            if (hideCallback != null) {
                hideCallback.onHidden();
            }
        }
    }

    /**
     * Returns the current position in milliseconds, or 0 while seeking; ControllerHandler uses the
     * result to time the next tick.
     */
    private long updateProgress() {
        if (videoView == null || seeking) {
            return 0;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (seekBar != null) {
            // A duration that is not yet known (0 or less) leaves the thumb where it is. Example:
            // position 30000 out of 120000 gives progress 1000 * 30000 / 120000 = 250.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
        }
        this.duration = duration;
        if (totalTimeText != null)
            totalTimeText.setText(TimeFormatter.formatTime(this.duration));
        if (currentTimeText != null)
            currentTimeText.setText(TimeFormatter.formatTime(position));
        return position;
    }

    public void setIsVideosGroup(boolean videosGroup) {
        this.videosGroup = videosGroup;
        if (videosGroup) {
            nextButton.setVisibility(VISIBLE);
            previewButton.setVisibility(VISIBLE);
        } else {
            nextButton.setVisibility(GONE);
            previewButton.setVisibility(GONE);
        }
    }

    /**
     * The icon follows the player's real state rather than the paused flag.
     */
    private void updatePlayPauseButton() {
        if (videoView.isPlaying()) {
            playPauseButton.setImageResource(R.drawable.mediacontroller_pause_button);
        } else {
            playPauseButton.setImageResource(R.drawable.mediacontroller_play_button);
        }
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            videoView.pause();
            paused = true;
        } else {
            paused = false;
            videoView.start();
        }
        updatePlayPauseButton();
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    /**
     * Shows the spinner and resets prepared until preparedHandler runs. videoPath is compared to
     * the new path before it is overwritten, so errorCount only resets when the path changes.
     */
    public void setVideoPath(final String path) {
        showLoading();
        prepared = false;
        if (resetSeekBar) {
            seekBar.setSecondaryProgress(0);
            seekBar.setProgress(0);

        }
        videoView.setOnPreparedListener(preparedHandler);
        videoView.setOnCompletionListener(completionHandler);

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
                // While errorCount is below 10, each error increments it and reloads and restarts
                // the same path; from a count of 1 that allows at most nine reloads before
                // playback is stopped. Returning true marks the error as handled.
                if (errorCount < 10) {
                    errorCount++;
                    if (errorCount % errorRetryLimit == 0) {
                        if (errorRetryLimit < 100) {
                            errorRetryLimit = 150;
                        }
                        showNetworkError();
                    }
                    try {
                        setVideoPath(videoPath);
                        start();
                    } catch (Exception e) {
                        stopPlayback();
                        showNetworkError();
                    }

                } else {
                    stopPlayback();
                    showNetworkError();
                }
                return true;
            }
        });
        paused = false;
        if (!TextUtils.equals(path, videoPath)) {
            errorCount = 1;
        }
        videoView.setVideoPath(path);
        videoPath = path;
    }

    /**
     * Shows a generic failure message when a connection is available, and a no-network message
     * otherwise.
     */
    private void showNetworkError() {
        NetworkStatusReceiver.setContext(getContext());
        if (NetworkStatusReceiver.isConnected()) {
            if (getContext() != null)
                ((MainActivity) getContext()).showToast(getContext().getString(R.string.have_something_wrong_try_later));
        } else {
            if (getContext() != null)
                ((ActivitiBase) getContext()).showToast(getContext().getString(R.string.not_network_connect));
        }
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void start() {
        // The spinner stays on until a buffering update shows the player running, or until a seek
        // completes.
        showLoading();
        paused = false;
        videoView.start();
    }

    public void pause() {
        paused = true;
        videoView.pause();
    }

    /**
     * The listeners are removed before stopping, so no completion handling or error retry runs
     * afterwards; setVideoPath installs them again.
     */
    public void stopPlayback() {
        if (videoView != null) {
            prepared = false;
            paused = true;
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setOnErrorListener(null);
            videoView.stopPlayback();

        }
    }

    /**
     * The seek listener is told when the seek is requested; the seek-complete listener is told
     * later, through the player.
     */
    public void seekTo(int ms) {
        videoView.seekTo(ms);
        seekPosition = ms;
        if (seekListener != null) seekListener.onSeek();
    }

    public void setOnPrepareListener(MediaPlayer.OnPreparedListener listener) {
        prepareListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    public void setOnCheckBuffer(BufferChecker checker) {
        bufferChecker = checker;
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
    }

    public void setOnCheckOpening(OpeningChecker checker) {
        openingChecker = checker;
    }

    public void setOnFullScreenClick(OnClickListener listener) {
        this.fullScreenListener = listener;
    }

    public void setFullScreen(boolean b) {
        fullScreen = b;
    }

    /**
     * INVISIBLE rather than GONE keeps the play button's space in the layout while loading.
     */
    public void showLoading() {
        loadingProgress.setVisibility(VISIBLE);
        playPauseButton.setVisibility(INVISIBLE);
    }

    public void hideLoading() {
        loadingProgress.setVisibility(GONE);
        if (seekBar.isShown()) {
            playPauseButton.setVisibility(VISIBLE);
        } else {
            playPauseButton.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1080 px gives an exact height of 1080 * 9 / 16 = 607 px, using
        // integer division.
        if (autoResize) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(width * 9 / 16, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setDimensions(int fixedW, int fixedH) {
    }

    public VideoViewCustom getVideoView() {
        return videoView;

    }

    public void setOnOptionChosenListenr(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    public void setOnShowController(ShowListener listener) {
        showListener = listener;
    }

    public void setOnHideController(HideListener listener) {
        hideListener = listener;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void setOnNextListener(NextListener nextListener) {
        this.nextListener = nextListener;
    }

    public void setOnPreviousListener(PreviousListener previousListener) {
        this.previousListener = previousListener;
    }

    public void setOnChangeStatusPlayer(StatusListener listener) {
        statusListener = listener;
    }

    public NextListener getOnNextListener() {
        return nextListener;
    }

    public void setAutoResize(Boolean autoResize) {
        this.autoResize = autoResize;
    }

    public Boolean isPlaying() {
        return videoView.isPlaying();
    }

    public boolean isBuffering() {
        return buffering;
    }

    public int getInflaterLayout() {
        return R.layout.vega_video_view;
    }

    public interface OpeningChecker {
        public void check();
    }

    public interface BufferChecker {
        public void onBufferStart();

        public void onBufferEnd();
    }

    public interface SeekListener {
        public void onSeek();
    }

    public interface OptionListener {
        public void onOptionChosen();
    }

    public interface StatusListener {
        public void onStatusChanged();
    }

    public interface PreviousListener {
        public void onPrevious();
    }

    public interface NextListener {
        public void onNext();
    }

    public interface HideListener {
        public void onHide();
    }

    public interface ShowListener {
        public void onShow();
    }

    public interface HideCallback {
        public void onHidden();
    }

    public interface ShowCallback {
        public void onShown();
    }

    /**
     * Static Handler class to prevent leaks.
     */
    static private class ControllerHandler extends Handler {

        /**
         * A weak reference, so that queued messages do not keep the view alive after it is gone.
         */
        private WeakReference<VegaVideoView> mView;

        public ControllerHandler(VegaVideoView view) {
            mView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            VegaVideoView view = mView.get();
            if (view == null)
                return;

            long pos;
            switch (msg.what) {
                case MSG_HIDE_CONTROLLER:
                    view.hideController();
                    break;
                case MSG_UPDATE_PROGRESS:
                    // The next tick is aligned to the next whole second of playback: at position
                    // 12300 ms the delay is 1000 - 300 = 700 ms. The loop stops while seeking or
                    // while the bar is hidden.
                    pos = view.updateProgress();
                    if (!view.seeking && view.controllerVisible) {
                        msg = obtainMessage(MSG_UPDATE_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        view.updatePlayPauseButton();
                    }
                    break;
            }
        }
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public void setVideoViewTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Unlike start, this leaves both the paused flag and the spinner unchanged.
     */
    public void seekAndPlay(int time) {
        seekTo(time);
        videoView.start();
    }

    public void setOnSeekVideoListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setCustomPlaypauseClicListener(OnClickListener listener) {
        playPauseListener = listener;
    }
}
