/*
 * RecyclerView whose vertical fling velocity is scaled to 70% of the requested value, so flung
 * lists travel a shorter distance. Horizontal velocity is passed through unchanged.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewSmooth extends RecyclerView {
    Context context;

    public RecyclerViewSmooth(Context context) {
        super(context);
        this.context = context;
    }

    public RecyclerViewSmooth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewSmooth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The cast truncates toward zero: 1000 becomes 700, and -1001 becomes -700.
        return super.fling(velocityX, (int) (velocityY * 0.7));
    }
}
