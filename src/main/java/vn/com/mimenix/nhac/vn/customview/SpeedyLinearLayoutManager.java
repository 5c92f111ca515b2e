/*
 * LinearLayoutManager whose programmatic smooth scrolls can run at a configurable speed and always
 * stop with the target item centred in the list. smoothScrollToPosition builds a one-off
 * LinearSmoothScroller for each call. Its direction comes from this manager, its time per pixel
 * comes from speedFactor, and its final offset aligns centres rather than edges.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

public class SpeedyLinearLayoutManager extends LinearLayoutManager {
  /**
   * Only the two-argument constructor sets this field. The other constructors leave it at 0, which
   * falls back to the default scroller speed.
   */
  private float speedFactor;

  public SpeedyLinearLayoutManager(Context context, float speedFactor) {
    super(context);
    this.speedFactor = speedFactor;
  }

  public SpeedyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  public SpeedyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  @Override
  public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
    LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
      @Override
      public PointF computeScrollVectorForPosition(int targetPosition) {
        return SpeedyLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
      }

      //This returns the milliseconds it takes to scroll one pixel.
      @Override
      protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // For example, speedFactor 100 on a 400 dpi screen gives 0.25 ms per pixel, so a larger
        // speedFactor means slower scrolling.
        return speedFactor != 0 ? speedFactor / displayMetrics.densityDpi : super.calculateSpeedPerPixel(displayMetrics);
      }

      @Override
      public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // Moves the center of the item to the center of the parent
        int marginParent = (boxEnd - boxStart) / 2  + boxStart;
        // For example, with a box of 0..1000 and an item at 100..300, the parent centre is 500 and
        // the item centre is 200, so the scroll is 300. snapPreference is ignored.
        int marginItem = (viewEnd - viewStart) / 2  + viewStart;
        return marginParent - marginItem;
      }
    };

    linearSmoothScroller.setTargetPosition(position);
    startSmoothScroll(linearSmoothScroller);
  }
}
