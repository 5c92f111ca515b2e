package vn.com.mimenix.clipvn.object;

import android.view.MotionEvent;

public interface TouchListener {
    void onTouch(MotionEvent event);
}
