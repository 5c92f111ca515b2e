package vn.com.mimenix.clipvn.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// FrameLayout of the account header (used by layouts).
public class CustomFrameLayout extends FrameLayout {
    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
