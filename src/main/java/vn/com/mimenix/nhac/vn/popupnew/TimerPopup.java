/*
 * Shows and edits the timer kept in NhacApplication through a toggle, a seek bar whose progress is
 * a duration in milliseconds, and an hh:mm:ss readout. initHeader binds the views, syncs the
 * toggle with timerEnabled and starts TimerHandler. The handler calls updateTimer once per second
 * to copy timerRemaining into the readout and seek bar until the popup detaches. Toggling on
 * starts the timer from the seek bar, toggling off resets it to 0, and releasing the bar restarts
 * it while enabled. Each toggle change is logged to AnalyticsTracker.
 */
package vn.com.mimenix.nhac.vn.popupnew;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.projectbase.loadmore.LoadMoreAdapter;

public class TimerPopup extends BaseBlurPopup {
    /**
     * Last value read from timerRemaining, in milliseconds.
     */
    long remainingTime;
    private TextView timeText;
    private ToggleButton timeToggle;
    private SeekBar timeSeekBar;
    private ImageView closeButton;

    private TimerHandler timerHandler;
    /**
     * Set in onDetach; TimerHandler checks it and ends its loop once it is true.
     */
    private boolean isDetached = false;
    
    @Override
    protected int autoLoginVegaId() {
        return R.layout.item_timer_header;
    }

    @Override
    protected LoadMoreAdapter createAdapter() {
        return null;
    }

    @Override
    public void onDetach() {
        // Drops the pending tick and the handler so no later update touches the detached views.
        if (timerHandler != null) {
            timerHandler.removeMessages(1000);
            timerHandler = null;
        }
        isDetached = true;
        super.onDetach();
    }

    @Override
    protected void initHeader() {
        timeText = (TextView) rootView.findViewById(R.id.tv_time);
        timeToggle = (ToggleButton) rootView.findViewById(R.id.sw_time);
        timeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_time);
        closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        // When a handler already exists its pending ticks are cleared first, so only one
        // once-per-second loop runs. The immediate message shows the current time without waiting
        // a second.
        if (timerHandler != null) {
            timerHandler.removeMessages(1000);
        } else
            timerHandler = new TimerHandler(this);
        timerHandler.sendEmptyMessage(1000);
        // The toggle is synced before its listener is attached, so this setChecked neither changes
        // the timer nor logs an event.
        if (NhacApplication.getInstance().timerEnabled) {
            timeToggle.setChecked(true);
        } else {
            timeToggle.setChecked(false);
        }
        timeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String fireEvent = "";
                if (isChecked) {
                    // Enabling with the bar at 0 first sets it to 300000 ms (5 minutes), so the
                    // timer is never started at zero. That setProgress also runs
                    // onProgressChanged, which updates the readout.
                    if (timeSeekBar.getProgress() == 0) {
                        timeSeekBar.setProgress(300000);
                    }
                    NhacApplication.getInstance().setTimer(timeSeekBar.getProgress(), false);
                    fireEvent = "12" + " - " + getString(R.string.play_content_label_alarm_on);
                } else {
                    // Turning off clears the readout and calls setTimer with a duration of 0.
                    timeText.setText("00:00");
                    NhacApplication.getInstance().setTimer(0, true);
                    fireEvent = "12" + " - " + getString(R.string.play_content_label_alarm_off);
                }
                AnalyticsTracker.getInstance(getActivity()).logEvent(getString(R.string.play_content_event_category),
                        getString(R.string.play_content_action_alarm_click), fireEvent);
            }
        });

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging to 0 unchecks the toggle, whose off branch clears the timer. Any other
                // value checks it, and going from unchecked starts the timer with this progress.
                // Example: 3725000 ms gives 1 hour, 62 - 60 = 2 minutes, 3725 - 3720 = 5 seconds,
                // shown as 01:02:05.
                if (progress == 0) {
                    timeToggle.setChecked(false);
                } else {
                    timeToggle.setChecked(true);
                    String text = String.format("%02d:%02d:%02d",
                            TimeUnit.MILLISECONDS.toHours(progress),
                            TimeUnit.MILLISECONDS.toMinutes(progress) -
                                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(progress)),
                            TimeUnit.MILLISECONDS.toSeconds(progress) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress)));
                    timeText.setText(text);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the released position only while the timer is enabled.
                if(timeToggle.isChecked())
                NhacApplication.getInstance().setTimer(seekBar.getProgress(), false);
            }
        });
    }


    // Refreshes the remaining time once per second while the popup is attached
    private static class TimerHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding the popup in memory after it is
         * gone.
         */
        private WeakReference<TimerPopup> popupRef;

        public TimerHandler(TimerPopup timerPopup) {
            popupRef = new WeakReference<TimerPopup>(timerPopup);
        }

        @Override
        public void handleMessage(Message msg) {
            TimerPopup timerPopup = popupRef.get();
            // If the popup was collected or has detached, all pending messages are removed and the
            // loop ends.
            if(timerPopup != null && !timerPopup.isDetached){
                switch (msg.what) {
                    case 1000:
                        // Clearing before re-posting means each tick schedules exactly one next
                        // tick 1000 ms later.
                        removeMessages(1000);
                        timerPopup.updateTimer();
                        sendEmptyMessageDelayed(1000, 1000);
                        break;
                }
            } else {
                removeCallbacksAndMessages(null);
            }
        }
    }


    public void updateTimer(){
        // While enabled, formats timerRemaining as hh:mm:ss and moves the seek bar to it, cast to
        // int. That setProgress also runs onProgressChanged, so the toggle follows the value. Once
        // disabled, the toggle is unchecked; if it was checked, this runs its off branch.
        if(NhacApplication.getInstance().timerEnabled) {
            remainingTime = NhacApplication.getInstance().timerRemaining;
            String hms = String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(remainingTime),
                    TimeUnit.MILLISECONDS.toMinutes(remainingTime) -
                            TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remainingTime)),
                    TimeUnit.MILLISECONDS.toSeconds(remainingTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(remainingTime)));
            timeText.setText(hms);
            timeSeekBar.setProgress((int)NhacApplication.getInstance().timerRemaining);
        } else {
            timeToggle.setChecked(false);
        }
    }
}
