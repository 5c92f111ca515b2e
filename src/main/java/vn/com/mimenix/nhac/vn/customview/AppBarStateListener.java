/*
 * Turns an AppBarLayout's raw vertical offset into one of three states and hands it to a subclass
 * on every offset change. An offset of 0 means fully expanded. An offset whose magnitude reaches
 * the total scroll range means collapsed. Anything in between is IDLE.
 */
package vn.com.mimenix.nhac.vn.customview;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (i == 0) {
            onStateChanged(appBarLayout, State.EXPANDED, i);
            state = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            onStateChanged(appBarLayout, State.COLLAPSED, i);
            state = State.COLLAPSED;
        } else {
            onStateChanged(appBarLayout, State.IDLE, i);
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int i);
}
