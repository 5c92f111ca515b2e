/*
 * Lets a view be dragged horizontally and, on release, either springs it back to x = 0 or treats
 * it as swiped out. Touch down records the offset between the view and the finger. Each move
 * repositions the view instantly. Up or cancel compares the final distance from 0 with a threshold
 * of one third of the view's width. Subclasses get onSwipeOut when that threshold is reached, and
 * onFastSwipe when the view springs back after a touch of 500 ms or less.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwipeTouchListener implements View.OnTouchListener {
    public static final String TAG = SwipeTouchListener.class.getName();
    private float startOffset;
    private float currentX;
    private View view;
    private float halfWidth;
    private long downTime;
    private boolean isFastTap = false;

    public SwipeTouchListener() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (view == null) {
            view = v;
        }
        if (halfWidth <= 0) {
            // Integer division, so a width of 1000 gives 333. While the width is still 0, for
            // example before layout, it is recomputed on the next touch.
            halfWidth = v.getWidth() / 3;
        }
        if (view == null && halfWidth < 0) {
            return false;
        }
        switch (event.getAction()) {
            //when the user first touches the screen we record the time and the horizontal offset
            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                // Storing view x minus raw x keeps the grab point fixed. With the view at 0 and
                // the finger at raw x 200, moving the finger to 260 puts the view at 60.
                startOffset = v.getX() - event.getRawX();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                v.animate().x(event.getRawX() + startOffset).setDuration(0).start();
                // currentX is updated only on move, so handleRelease uses the last dragged
                // position, or the value left by the previous gesture if no move happened.
                currentX = (event.getRawX() + startOffset);
                return true;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleRelease();
                return true;
        }

        return false;
    }

    private void handleRelease() {
        // A touch lasting 500 ms or less counts as fast.
        if (System.currentTimeMillis() - downTime > 500) {
            isFastTap = false;
        } else {
            isFastTap = true;
        }
        float cal;
        if (currentX < 0) {
            cal = -currentX;
        } else {
            cal = currentX;
        }
        Log.d(TAG, "ACTION_UPcal=" + cal + "hafWidth=" + halfWidth);
        // Using the absolute value treats left and right alike. With a threshold of 333, a release
        // at -340 swipes out and one at 300 springs back.
        settle(cal < halfWidth);
    }

    private void settle(boolean back) {
        if (back) {
            if (view != null) {
                // The view animates back over 500 ms. onFastSwipe fires only after a short touch
                // that did not reach the threshold.
                view.animate().x(0).setDuration(500).start();
                if (isFastTap) {
                    onFastSwipe();
                }
            }
        } else {
            onSwipeOut();
            // After onSwipeOut, currentX is reset and the view jumps straight back to 0, so the
            // next gesture starts from the origin.
            currentX = 0;
            view.animate().x(0).setDuration(0).start();
        }
    }

    public abstract void onSwipeOut();

    public abstract void onFastSwipe();

}
