// Stand-in for FancyShowCaseView: a dim overlay over the activity with a hole and a border around one view, plus a custom layout.
package me.toptas.fancyshowcase;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class FancyShowCaseView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xB4000000;
    private static final int FOCUS_PADDING = 10;

    private final Activity activity;
    private View focusView;
    private FocusShape focusShape = FocusShape.CIRCLE;
    private int borderSize;
    private int borderColor;
    private int roundRectRadius = 15;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private int customLayout;
    private OnViewInflateListener inflateListener;
    private boolean closeOnTouch = true;
    private boolean dismissing;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF focusRect = new RectF();

    private FancyShowCaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        setWillNotDraw(false);
        setClickable(true);
    }

    /**
     * Adds the overlay to the activity's window, once: a shown overlay is left as it is.
     */
    public void show() {
        if (getParent() != null || activity.isFinishing()) {
            return;
        }
        dismissing = false;
        backgroundPaint.setColor(BACKGROUND_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderSize);
        if (closeOnTouch) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        if (customLayout != 0) {
            View custom = LayoutInflater.from(activity).inflate(customLayout, this, false);
            addView(custom);
            if (inflateListener != null) {
                inflateListener.onViewInflated(custom);
            }
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (enterAnimation != null) {
            startAnimation(enterAnimation);
        }
    }

    /**
     * Plays the exit animation, if any, and then removes the overlay; a second call while the
     * animation runs removes it at once.
     */
    public void dismiss() {
        if (exitAnimation != null && !dismissing && getParent() != null) {
            dismissing = true;
            startAnimation(exitAnimation);
        } else {
            removeView();
        }
    }

    /**
     * Removes the overlay from the window without animation.
     */
    public void removeView() {
        dismissing = false;
        clearAnimation();
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (dismissing) {
            removeView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        boolean focused = computeFocusRect();
        if (focused) {
            if (focusShape == FocusShape.CIRCLE) {
                path.addCircle(focusRect.centerX(), focusRect.centerY(), circleRadius(), Path.Direction.CW);
            } else {
                path.addRoundRect(focusRect, roundRectRadius, roundRectRadius, Path.Direction.CW);
            }
        }
        canvas.drawPath(path, backgroundPaint);
        if (focused && borderSize > 0) {
            if (focusShape == FocusShape.CIRCLE) {
                canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), circleRadius(), borderPaint);
            } else {
                canvas.drawRoundRect(focusRect, roundRectRadius, roundRectRadius, borderPaint);
            }
        }
        super.onDraw(canvas);
    }

    private float circleRadius() {
        return Math.max(focusRect.width(), focusRect.height()) / 2f;
    }

    /** The focused view's bounds in this overlay, with a little padding. */
    private boolean computeFocusRect() {
        if (focusView == null || focusView.getWidth() == 0) {
            return false;
        }
        int[] target = new int[2];
        int[] own = new int[2];
        focusView.getLocationInWindow(target);
        getLocationInWindow(own);
        float left = target[0] - own[0];
        float top = target[1] - own[1];
        focusRect.set(left - FOCUS_PADDING, top - FOCUS_PADDING,
                left + focusView.getWidth() + FOCUS_PADDING, top + focusView.getHeight() + FOCUS_PADDING);
        return true;
    }

    public static class Builder {
        private final FancyShowCaseView view;

        public Builder(Activity activity) {
            view = new FancyShowCaseView(activity);
        }

        public Builder focusOn(View focusView) {
            view.focusView = focusView;
            return this;
        }

        public Builder focusShape(FocusShape shape) {
            view.focusShape = shape;
            return this;
        }

        public Builder focusBorderSize(int size) {
            view.borderSize = size;
            return this;
        }

        public Builder focusBorderColor(int color) {
            view.borderColor = color;
            return this;
        }

        public Builder roundRectRadius(int radius) {
            view.roundRectRadius = radius;
            return this;
        }

        public Builder enterAnimation(Animation animation) {
            view.enterAnimation = animation;
            return this;
        }

        public Builder exitAnimation(Animation animation) {
            view.exitAnimation = animation;
            return this;
        }

        /** A layout inflated over the overlay; the listener gets the inflated view. */
        public Builder customView(int layoutResource, OnViewInflateListener listener) {
            view.customLayout = layoutResource;
            view.inflateListener = listener;
            return this;
        }

        /** Whether a tap on the overlay dismisses it (true unless set). */
        public Builder closeOnTouch(boolean close) {
            view.closeOnTouch = close;
            return this;
        }

        public FancyShowCaseView build() {
            return view;
        }
    }
}
