/*
 * Linear layout manager whose smooth scroll ends with the target item centred in the list rather
 * than just brought into view. smoothScrollToPosition starts a private scroller that takes its
 * direction from the owning LinearLayoutManager and overrides the fit calculation so the item's
 * centre lines up with the list's centre.
 */
package vn.com.mimenix.nhac.vn.customlayout;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CenterLayoutManager extends LinearLayoutManager {


    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state,
                                       int position) {
        CenterSmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {


        CenterSmoothScroller(Context context) {
            super(context);
        }


        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Distance from the view's centre to the box's centre, ignoring snapPreference; for a
            // box 0 to 1000 and a view 800 to 900 the result is 500 - 850 = -350, moving the view
            // 350 pixels toward the start.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + ((viewEnd - viewStart) / 2));
        }


        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction toward the target comes from the layout manager, so off-screen
            // targets are scrolled into view and then centred.
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                return ((LinearLayoutManager) layoutManager).computeScrollVectorForPosition(targetPosition);
            }
            // Null when a different layout manager type is attached, leaving the scroller without
            // a direction.
            return null;
        }
    }
}
