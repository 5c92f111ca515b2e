package vn.com.mimenix.nhac.vn.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The search screen's tab strip: title tabs whose typeface can be set.
 */
public class PagerSlidingTabStripSearch extends PagerSlidingTabStripMain {

    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;

    public PagerSlidingTabStripSearch(Context context) {
        super(context);
    }

    public PagerSlidingTabStripSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles(-1);
    }

    @Override
    protected void updateTabStyles(int selected) {
        if (selected >= 0) {
            super.updateTabStyles(selected);
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            if (tabsContainer.getChildAt(i) instanceof TextView) {
                ((TextView) tabsContainer.getChildAt(i)).setTypeface(typeface, typefaceStyle);
            }
        }
    }
}
