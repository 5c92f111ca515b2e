/*
 * ScrollView that reports each scroll-position change to one optional listener and can be switched
 * to ignore touch gestures. Both touch overrides read the same scrollingEnabled flag, which starts
 * true.
 */
package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import vn.com.mimenix.clipvn.object.ScrollViewListener;

public class ObservableScrollView extends ScrollView {

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private ScrollViewListener scrollViewListener = null;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * Forwards only after super has updated the position, passing this view with new and old
     * offsets; nothing is sent while the listener is null.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }


    private boolean scrollingEnabled = true;

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    /**
     * When disabled, ACTION_DOWN returns false so this view does not take the gesture; every other
     * action still goes to ScrollView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return scrollingEnabled ? super.onTouchEvent(ev) : scrollingEnabled;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Don't do anything with intercepted touch events if
        // we are not enabled
        return scrollingEnabled ? super.onInterceptTouchEvent(ev)
                : false;
    }
}
