/*
 * AppBarLayout behavior that lets a fling inside a RecyclerView carry on into the app bar. For
 * each RecyclerView that flings, one ScrollListener is created lazily and kept in a map. It tracks
 * the accumulated vertical scroll and the last fling velocity. The fling is marked consumed while
 * that offset is positive. When a later momentum scroll brings the offset back to 0 or below, the
 * listener replays the stored velocity through handleNestedFling with consumed false, passing it
 * to the app bar.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class RecyclerViewAppBarBehavior extends AppBarLayout.Behavior {
    /**
     * Keys are strong references, so each flung RecyclerView stays reachable while the behavior
     * lives; the listener holds only weak references back to the layouts and the behavior.
     */
    private Map<RecyclerView, ScrollListener> listeners = new HashMap<RecyclerView, ScrollListener>();

    public RecyclerViewAppBarBehavior() {
    }

    public RecyclerViewAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, float velocityX, float velocityY, boolean consumed) {
        return handleNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    public boolean handleNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            // The map check ensures each RecyclerView gets exactly one listener, so
            // addOnScrollListener is never called twice for the same list.
            if (listeners.get(recyclerView) == null) {
                ScrollListener scrollListener = new ScrollListener(coordinatorLayout, appBarLayout, this);
                listeners.put(recyclerView, scrollListener);
                recyclerView.addOnScrollListener(scrollListener);
            }

            listeners.get(recyclerView).setFlingVelocity(velocityY);
            // The incoming consumed value is replaced for RecyclerViews. For example, after 300 px
            // of downward scrolling the offset is 300 and consumed is true; at 0 or below it is
            // false.
            consumed = listeners.get(recyclerView).getScrollOffset() > 0;
        }
        return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, consumed);
    }

    private static class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Sum of every dy seen since this listener was attached on the first fling; scrolling done
         * before that point is not counted.
         */
        private int scrollOffset;
        private boolean isDragging;
        private float flingVelocity;
        private WeakReference<CoordinatorLayout> coordinatorRef;
        private WeakReference<AppBarLayout> appBarRef;
        private WeakReference<RecyclerViewAppBarBehavior> behaviorRef;

        public ScrollListener(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, RecyclerViewAppBarBehavior behavior) {
            this.coordinatorRef = new WeakReference<>(coordinatorLayout);
            this.appBarRef = new WeakReference<>(appBarLayout);
            this.behaviorRef = new WeakReference<>(behavior);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                isDragging = true;
            } else {
                isDragging = false;
            }
        }

        public void setFlingVelocity(float velocity) {
            flingVelocity = velocity;
        }

        public int getScrollOffset() {
            return scrollOffset;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scrollOffset += dy;
            // Runs on each scroll step at or above the starting point, but not while a finger
            // drags, so only momentum scrolling replays the fling.
            if (scrollOffset <= 0 && !isDragging) {
                // Any of the weakly held objects may already have been collected; in that case
                // nothing is replayed.
                if (appBarRef.get() != null && coordinatorRef.get() != null && behaviorRef.get() != null)
                    behaviorRef.get().handleNestedFling(coordinatorRef.get(), appBarRef.get(), recyclerView, 0, flingVelocity, false);
            }
        }
    }
}
