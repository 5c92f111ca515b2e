/*
 * Lets a RecyclerView size itself to its items when the parent does not fix both dimensions.
 * onMeasure takes views from the recycler one position at a time and sums their sizes along the
 * scroll axis until the parent's limit is reached. It takes the cross-axis size from the first
 * item, then adds padding and clamps to the limit. childSize carries the last measured item size
 * between calls; it is seeded with a default before any item is measured and reset by an
 * orientation change. When built from a RecyclerView whose over-scroll mode is 1, onMeasure also
 * switches that view's over-scroll effect by whether the content reached the limit.
 */
package vn.com.mimenix.nhac.vn.customlayout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;

public class LinearLayoutManagerWrapcontent extends LinearLayoutManager {
    /**
     * Null for the context constructors, which turns off the over-scroll adjustment in onMeasure.
     */
    private final RecyclerView recyclerView;
    /**
     * Width and height of the most recently measured item, kept across calls and added again for
     * positions that are skipped or fail to measure.
     */
    private final int[] childSize = new int[2];
    /**
     * Main-axis size cacheWrapSize uses before any item has been measured.
     */
    private int defaultSize = 100;
    /**
     * Read from the RecyclerView at construction; stays 0 for the context constructors.
     */
    private int overScrollMode = 0;

    public LinearLayoutManagerWrapcontent(Context context) {
        super(context);
        this.recyclerView = null;
    }

    public LinearLayoutManagerWrapcontent(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.recyclerView = null;
    }

    public LinearLayoutManagerWrapcontent(RecyclerView recyclerView) {
        super(recyclerView.getContext());
        this.recyclerView = recyclerView;
        this.overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }

    public LinearLayoutManagerWrapcontent(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
        this.recyclerView = recyclerView;
        this.overScrollMode = ViewCompat.getOverScrollMode(recyclerView);
    }


    /**
     * Its value is 0; onMeasure passes it as the parent size along the scroll axis.
     */
    public static int unspecifiedSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        // True for AT_MOST and EXACTLY alike; only UNSPECIFIED gives false, and then that axis
        // limits neither the loop nor the final size.
        boolean widthWrapContent = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean heightWrapContent = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean widthExactly = widthMode == View.MeasureSpec.EXACTLY;
        boolean heightExactly = heightMode == View.MeasureSpec.EXACTLY;
        int unspecified = unspecifiedSpec();
        // When both dimensions are EXACTLY, the plain LinearLayoutManager measurement runs
        // instead.
        if (!widthExactly || !heightExactly) {
            // 1 is LinearLayoutManager.VERTICAL.
            boolean isVertical = this.getOrientation() == 1;
            // Fills childSize only if it is still empty, so even an unmeasured first position
            // contributes a size.
            this.cacheWrapSize(widthSize, heightSize, isVertical);
            int sumWidth = 0;
            int sumHeight = 0;
            recycler.clear();
            int stateItemCount = state.getItemCount();
            int adapterItemCount = this.getItemCount();

            for (int i = 0; i < adapterItemCount; i++) {
                if (isVertical) {
                    if (!this.skipMeasure) {
                        // Positions the state does not yet count are not measured; childSize then
                        // still holds the previous item's size, which is summed in its place.
                        if (i < stateItemCount) {
                            this.measureChild(recycler, i, widthSize, unspecified, this.childSize);
                        } else {
                            this.skipPosition(i);
                        }
                    }

                    sumHeight += this.childSize[1];
                    // The cross-axis size is taken from the first item only.
                    if (i == 0) {
                        sumWidth = this.childSize[0];
                    }

                    // For a height limit of 1000 and items 300 high, the sums run 300, 600, 900,
                    // 1200, and the loop stops after the fourth item.
                    if (heightWrapContent && sumHeight >= heightSize) {
                        break;
                    }
                } else {
                    if (!this.skipMeasure) {
                        if (i < stateItemCount) {
                            this.measureChild(recycler, i, unspecified, heightSize, this.childSize);
                        } else {
                            this.skipPosition(i);
                        }
                    }

                    sumWidth += this.childSize[0];
                    if (i == 0) {
                        sumHeight = this.childSize[1];
                    }

                    if (widthWrapContent && sumWidth >= widthSize) {
                        break;
                    }
                }
            }

            // An exact dimension replaces the sum; otherwise padding is added and a limit caps it,
            // so the 1200 above, with no padding, becomes 1000.
            if (widthExactly) {
                sumWidth = widthSize;
            } else {
                sumWidth += this.getPaddingLeft() + this.getPaddingRight();
                if (widthWrapContent) {
                    sumWidth = Math.min(sumWidth, widthSize);
                }
            }

            if (heightExactly) {
                sumHeight = heightSize;
            } else {
                sumHeight += this.getPaddingTop() + this.getPaddingBottom();
                if (heightWrapContent) {
                    sumHeight = Math.min(sumHeight, heightSize);
                }
            }

            this.setMeasuredDimension(sumWidth, sumHeight);
            // Mode 1 is View.OVER_SCROLL_IF_CONTENT_SCROLLS; the stored value is not updated here,
            // so the check repeats on every measure.
            if (this.recyclerView != null && this.overScrollMode == 1) {
                boolean notToBounds = false;
                if (isVertical) {
                    // Content falls short when the scroll axis is unbounded or the summed size is
                    // below the limit.
                    notToBounds = !heightWrapContent || sumHeight < heightSize;
                } else {
                    notToBounds = !widthWrapContent || sumWidth < widthSize;
                }

                // 2 is OVER_SCROLL_NEVER and 0 is OVER_SCROLL_ALWAYS, so content that falls short
                // shows no over-scroll effect.
                ViewCompat.setOverScrollMode(this.recyclerView, notToBounds ? 2 : 0);
            }

        } else {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        }
    }

    private void skipPosition(int i) {
    }

    private void cacheWrapSize(int widthSize, int heightSize, boolean isVertical) {
        // Fills only an empty cache; for example, a vertical list 720 wide gets 720 by 100, using
        // the parent size across and the default along the axis.
        if (this.childSize[0] == 0 && this.childSize[1] == 0) {
            if (isVertical) {
                this.childSize[0] = widthSize;
                this.childSize[1] = this.defaultSize;
            } else {
                this.childSize[0] = this.defaultSize;
                this.childSize[1] = heightSize;
            }
        }

    }

    @Override
    public void setOrientation(int orientation) {
        // LinearLayoutManager's constructors call setOrientation before this class's field
        // initialisers run, so childSize can still be null here; on a real change it is zeroed so
        // cacheWrapSize seeds it again for the new axis.
        if (this.childSize != null && this.getOrientation() != orientation) {
            this.childSize[0] = 0;
            this.childSize[1] = 0;
        }

        super.setOrientation(orientation);
    }

    /**
     * Measures one item as a layout pass would, counting padding, margins and item decorations,
     * writes its decorated size plus margins into outDimensions, then recycles the view.
     */
    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] outDimensions) {
        View child = null;

        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            // A position the recycler cannot supply leaves outDimensions untouched, so the
            // previous size is reused.
            return;
        }

        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();
        int hPadding = this.getPaddingLeft() + this.getPaddingRight();
        int vPadding = this.getPaddingTop() + this.getPaddingBottom();
        int hMargin = p.leftMargin + p.rightMargin;
        int vMargin = p.topMargin + p.bottomMargin;
        // Marking the insets dirty makes the decoration calculation below recompute this child's
        // insets instead of reusing cached ones.
        resetInsetsDirty(p);
        this.calculateItemDecorationsForChild(child, this.decorInsets);
        int hDecoration = this.getRightDecorationWidth(child) + this.getLeftDecorationWidth(child);
        int vDecoration = this.getTopDecorationHeight(child) + this.getBottomDecorationHeight(child);
        // The scrollable axis gives the child no size limit unless its layout params fix one; the
        // other axis bounds it by the parent size less padding, margins and decorations.
        int childWidthSpec = this.getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration, p.width, this.canScrollHorizontally());
        int childHeightSpec = this.getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration, p.height, this.canScrollVertically());
        child.measure(childWidthSpec, childHeightSpec);
        // For example, a decorated height of 120 with top and bottom margins of 8 stores 136.
        outDimensions[0] = this.getDecoratedMeasuredWidth(child) + p.leftMargin + p.rightMargin;
        outDimensions[1] = this.getDecoratedMeasuredHeight(child) + p.bottomMargin + p.topMargin;
        // Dirtied again so the real layout pass recomputes the insets too.
        resetInsetsDirty(p);
        recycler.recycleView(child);
    }

    // Marks the cached decoration insets as stale through reflection; disabled after the first failure
    private static void resetInsetsDirty(RecyclerView.LayoutParams p) {
        if (insetsReflectionEnabled) {
            try {
                if (insetsDirtyField == null) {
                    // The reflective lookup runs once; later calls reuse the cached field.
                    insetsDirtyField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                    insetsDirtyField.setAccessible(true);
                }
                insetsDirtyField.set(p, true);
            } catch (NoSuchFieldException e) {
                disableInsetsReflection();
            } catch (IllegalAccessException e) {
                disableInsetsReflection();
            }
        }

    }
    private static void disableInsetsReflection() {
        insetsReflectionEnabled = false;
    }
    /**
     * Only ever changes from true to false, after which resetInsetsDirty does nothing.
     */
    private static boolean insetsReflectionEnabled = true;
    private static Field insetsDirtyField;
    private boolean skipMeasure;
    private final Rect decorInsets = new Rect();

}
