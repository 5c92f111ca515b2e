package vn.com.mimenix.projectbase.customview.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages slide in and out, fading as they leave the screen.
 */
public class SlidePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else {
            page.setAlpha(1 - Math.abs(position));
        }
    }
}
