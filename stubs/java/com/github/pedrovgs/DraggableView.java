// Stand-in for DraggableView of a DraggablePanel fork (the fork's called members only; ProGuarded names as called).
package com.github.pedrovgs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Holds the drag view (first child) and the second view (second child). Maximized, both show;
 * minimized, the drag view shrinks to the bottom right corner and the second view hides; a
 * horizontal swipe on the minimized view closes it to that side. Each change calls the listener.
 */
public class DraggableView extends RelativeLayout {
    private static final float MIN_SCALE = 0.5f;

    private DraggableListener listener;
    private boolean clickToMaximize;
    private boolean fullScreen;
    private boolean minimized;
    private boolean closed;
    private float downX;
    private float downY;
    private final int touchSlop;

    public DraggableView(Context context) {
        this(context, null);
    }

    public DraggableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDraggableListener(DraggableListener listener) {
        this.listener = listener;
    }

    /** Whether a tap on the minimized view maximizes it. */
    public void setIsEnableClickToMaxFromMinSize(boolean enabled) {
        clickToMaximize = enabled;
    }

    public boolean isMaximized() {
        return !minimized && !closed;
    }

    /** The panel is out of the way (minimized or closed). */
    public boolean isMinimized() {
        return minimized || closed;
    }

    public void maximize() {
        View drag = getDragView();
        if (drag == null) {
            return;
        }
        minimized = false;
        closed = false;
        drag.setVisibility(VISIBLE);
        drag.setScaleX(1f);
        drag.setScaleY(1f);
        drag.setTranslationX(0f);
        drag.setTranslationY(0f);
        View second = getSecondView();
        if (second != null) {
            second.setVisibility(VISIBLE);
        }
        if (listener != null) {
            listener.onMaximized();
        }
    }

    public void minimize() {
        View drag = getDragView();
        if (drag == null || fullScreen) {
            return;
        }
        minimized = true;
        drag.setPivotX(drag.getWidth());
        drag.setPivotY(drag.getHeight());
        drag.setScaleX(MIN_SCALE);
        drag.setScaleY(MIN_SCALE);
        drag.setTranslationY(getHeight() - drag.getBottom());
        View second = getSecondView();
        if (second != null) {
            second.setVisibility(INVISIBLE);
        }
        if (listener != null) {
            listener.onMinimized();
        }
    }

    /**
     * Full screen on or off: while on, the drag view fills the panel and cannot be minimized
     * or dragged.
     */
    public void a(boolean fullScreen) {
        this.fullScreen = fullScreen;
        View second = getSecondView();
        if (second != null && !minimized) {
            second.setVisibility(fullScreen ? GONE : VISIBLE);
        }
    }

    private void close(boolean toRight) {
        View drag = getDragView();
        minimized = false;
        closed = true;
        if (drag != null) {
            drag.setVisibility(GONE);
        }
        if (listener != null) {
            if (toRight) {
                listener.onClosedToRight();
            } else {
                listener.onClosedToLeft();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (fullScreen || closed) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return minimized && isOnDragView(ev);
            case MotionEvent.ACTION_MOVE:
                // A downward drag on the maximized drag view is taken to minimize the panel.
                return !minimized && isOnDragView(ev) && ev.getY() - downY > touchSlop;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (fullScreen || closed) {
            return false;
        }
        View drag = getDragView();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (minimized && drag != null) {
                    drag.setTranslationX(ev.getX() - downX);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (minimized) {
                    if (Math.abs(dx) > getWidth() / 4f) {
                        close(dx > 0);
                    } else if (drag != null) {
                        drag.setTranslationX(0f);
                        if (clickToMaximize && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            maximize();
                        }
                    }
                } else if (dy > getHeight() / 4f) {
                    minimize();
                }
                return true;
            default:
                return true;
        }
    }

    private boolean isOnDragView(MotionEvent ev) {
        View drag = getDragView();
        if (drag == null) {
            return false;
        }
        float left = drag.getLeft() + drag.getTranslationX()
                + drag.getPivotX() * (1 - drag.getScaleX());
        float top = drag.getTop() + drag.getTranslationY()
                + drag.getPivotY() * (1 - drag.getScaleY());
        return ev.getX() >= left && ev.getX() <= left + drag.getWidth() * drag.getScaleX()
                && ev.getY() >= top && ev.getY() <= top + drag.getHeight() * drag.getScaleY();
    }

    private View getDragView() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private View getSecondView() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }
}
