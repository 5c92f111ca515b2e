package vn.com.mimenix.nhac.vn.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

/**
 * The "now playing" mark: three BeatView bars that move while the song plays.
 */
public class MusicBeatView extends LinearLayout {

    private static final int BAR_COUNT = 3;
    private final BeatView[] bars = new BeatView[BAR_COUNT];
    private ValueAnimator animator;

    public MusicBeatView(Context context) {
        super(context);
        init(context);
    }

    public MusicBeatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        for (int i = 0; i < BAR_COUNT; i++) {
            bars[i] = new BeatView(context, 0xff1db954);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = i == 0 ? 0 : 2;
            addView(bars[i], params);
        }
    }

    /** Starts moving the bars, each a third of a cycle after the one before. */
    public void startBeat() {
        final int total = bars[0].getTotalTime();
        if (animator != null || total <= 0) {
            return;
        }
        for (BeatView bar : bars) {
            bar.setPlaying(true);
        }
        animator = ValueAnimator.ofInt(0, total);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                for (int i = 0; i < BAR_COUNT; i++) {
                    bars[i].setMaskY((value + i * total / BAR_COUNT) % total);
                }
            }
        });
        animator.start();
    }

    public void stopBeat() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        for (BeatView bar : bars) {
            bar.setPlaying(false);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopBeat();
        super.onDetachedFromWindow();
    }
}
