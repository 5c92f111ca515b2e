// Stand-in for the vendor video view library's VideoViewCustom: the framework VideoView (callers use only its own members).
package com.vega.custom.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewCustom extends VideoView {

    public VideoViewCustom(Context context) {
        super(context);
    }

    public VideoViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
