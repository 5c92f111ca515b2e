package vn.com.mimenix.projectbase.customview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout without predictive item animations, so lists changed while scrolling
 * (e.g. the play queue) lay out from the adapter's current state.
 */
public class VegaLinearLayoutManager extends LinearLayoutManager {
    public VegaLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
