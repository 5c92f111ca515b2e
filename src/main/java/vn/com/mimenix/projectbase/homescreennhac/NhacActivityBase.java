package vn.com.mimenix.projectbase.homescreennhac;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;

import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.network.SessionCallback;

/**
 * The music app's main screen: an action bar header, the page frame, an overlay frame, a video
 * frame and the mini player (layout activity_main). The action bar follows the page in front.
 */
public abstract class NhacActivityBase extends HomeActivityBase {

    /** The action bar view. */
    protected View headerView;
    /** True when the system re-creates the activity: its pages come back by themselves. */
    protected boolean isRestarting;

    private final FragmentManager.FragmentLifecycleCallbacks pageCallbacks =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentResumed(FragmentManager fm, Fragment f) {
                    if (f.getId() == getContentFrameId()) {
                        updateHomeButton();
                        onFragmentChanged(f);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestarting = savedInstanceState != null;
        setContentView(R.layout.activity_main);
        headerView = findViewById(R.id.action_bar);
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(pageCallbacks, false);
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(pageCallbacks);
        super.onDestroy();
    }

    @Override
    protected int getContentFrameId() {
        return R.id.content_frame;
    }

    /** The screen started again when the session cannot be restored. */
    protected abstract Intent getSplashIntent();

    /** Called when a page comes to the front. */
    protected void onFragmentChanged(Fragment newFragment) {
    }

    /** True for the app's main screen: it shows no Up button on its first page. */
    protected boolean isMainActivity() {
        return false;
    }

    /** Drawable for loading indicators of this screen; null for the default. */
    protected Drawable getLoadingDrawable() {
        return null;
    }

    /** The login session ended: the default starts the app again from the splash screen. */
    public void onSessionExpired(SessionCallback callback) {
        Intent intent = getSplashIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /** Up button: back to the first page. True when pages were closed. */
    public boolean onNavigateHome() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!onNavigateHome() && !isMainActivity()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void updateHomeButton() {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(!isMainActivity()
                    || getSupportFragmentManager().getBackStackEntryCount() > 0);
        }
    }

    /** Shows the title in the action bar, with the logo beside it when {@code showLogo}. */
    public void setActionBarTitle(String title, boolean showLogo) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setTitle(title);
            bar.setDisplayShowTitleEnabled(true);
            bar.setDisplayUseLogoEnabled(showLogo);
        }
    }

    public void setActionBarLogo(int logoResId) {
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            bar.setLogo(logoResId);
            bar.setDisplayUseLogoEnabled(true);
        }
    }

    /** A message the user closes with OK. */
    public void showMessageDialog(String message) {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
