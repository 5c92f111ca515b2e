// Stand-in for Google Mobile Ads' AdView: a plain FrameLayout; a load fills it with one blank banner view
// (there is no ad network here, so no ad content).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Fills the slot with a blank grey banner (50 dp high, a banner's size), once. */
    public void loadAd(AdRequest request) {
        if (getChildCount() == 0) {
            android.view.View banner = new android.view.View(getContext());
            banner.setBackgroundColor(0xFFDDDDDD);
            addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT,
                    (int) (50 * getResources().getDisplayMetrics().density)));
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
