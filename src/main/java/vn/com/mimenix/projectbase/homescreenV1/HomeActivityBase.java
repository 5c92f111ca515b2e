package vn.com.mimenix.projectbase.homescreenV1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseFragment;

/**
 * An activity that shows its pages as fragments in one content frame, with a back stack.
 */
public abstract class HomeActivityBase extends ActivitiBase {

    /** The view the pages are shown in. */
    protected abstract int getContentFrameId();

    /** Shows the page as the only one: the back stack is emptied. */
    public void setRootFragment(Fragment f, Bundle data) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        f.setArguments(data);
        fm.beginTransaction().replace(getContentFrameId(), f, f.getClass().getName())
                .commitAllowingStateLoss();
    }

    /** Shows the page over the current one; back returns to the current one. */
    public void showFragment(Fragment f, Bundle data) {
        f.setArguments(data);
        getSupportFragmentManager().beginTransaction()
                .replace(getContentFrameId(), f, f.getClass().getName())
                .addToBackStack(f.getClass().getName())
                .commitAllowingStateLoss();
    }

    /**
     * Opens a page. Without {@code needInflate}, a page of the same class already in front is
     * given the new arguments instead of a new page being shown. True when a new page was shown.
     */
    public boolean openFragment(Fragment f, Bundle data, boolean needInflate) {
        Fragment current = getSupportFragmentManager().findFragmentById(getContentFrameId());
        if (!needInflate && current instanceof BaseFragment && current.getClass() == f.getClass()
                && ((BaseFragment) current).onNewArguments(data)) {
            return false;
        }
        showFragment(f, data);
        return true;
    }

    /** Goes back one page; false when there is no page to go back to. */
    public boolean handleBackPress() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!handleBackPress()) {
            super.onBackPressed();
        }
    }
}
