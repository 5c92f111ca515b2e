// Stand-in for the vendor video view library's OutlineTextView: a TextView whose text has a dark halo as outline.
package com.vega.custom.videoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

public class OutlineTextView extends TextView {
    private static final float OUTLINE_RADIUS = 4f;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setShadowLayer(OUTLINE_RADIUS, 0, 0, Color.BLACK);
    }
}
