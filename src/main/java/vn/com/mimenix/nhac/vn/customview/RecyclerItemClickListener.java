/*
 * Detects taps and long presses on RecyclerView rows and passes the touched child view and its
 * adapter position to a ClickListener. A GestureDetector classifies the touch stream. Taps are
 * caught in onInterceptTouchEvent, which then consumes the event. Long presses are delivered from
 * the detector's own onLongPress callback.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private ClickListener listener;
    GestureDetector gestureDetector;

    public interface ClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View child, int position);
    }

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true on single-tap-up makes gestureDetector.onTouchEvent report true
                // when a tap completes, and that is what triggers onItemClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());

                if (child != null && listener != null) {
                    // The position can be RecyclerView.NO_POSITION for a child that has no adapter
                    // position, such as one being removed; it is passed on unchanged.
                    listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());

        // Because of short-circuit evaluation, the detector is fed only when a child lies under
        // the touch and a listener is set; other events never reach it. Returning true intercepts
        // the touch, so the RecyclerView does not also handle it.
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            listener.onItemClick(child, rv.getChildAdapterPosition(child));
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
