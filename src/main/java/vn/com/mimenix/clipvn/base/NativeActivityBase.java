/*
 * Base activity that inflates a shared toolbar-and-container layout, swaps fragments in the
 * container, and gives subclasses toasts, dialogs, a progress overlay, keyboard helpers and
 * Firebase logging. When recreated from a saved bundle, onCreate restarts through the subclass's
 * createRestartIntent and finishes instead of building the layout. Otherwise it caches the toolbar
 * views, which the action-bar helpers null-check before use. State is shared with SdkSession:
 * isAutoLogin follows resume and pause, and a close hook registered in onCreate finishes this
 * activity until onDestroy clears it. Fragment swaps are posted to the looper and skipped when the
 * current fragment accepts the new arguments in place.
 */
package vn.com.mimenix.clipvn.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.firebase.analytics.FirebaseAnalytics;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnBackListener;
import vn.com.mimenix.clipvn.object.OnCloseScreenListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.LoginFragment2;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.register.LoginFragment;
import vn.com.mimenix.clipvn.util.FragmentNavigator;
import vn.com.mimenix.projectbase.network.RequestManager;

public abstract class NativeActivityBase extends AppCompatActivity {

    /**
     * Starts true and becomes false once onCreate passes the restart check; it is set back to true
     * on the restart path, and showTitle does nothing while it is true.
     */
    public boolean appKilled = true;

    private int orientationMode = 1;

    private boolean fragmentRestorable = true;

    private OnCloseScreenListener closeScreenListener;

    public int currentState = 0;

    /**
     * Stays null if FirebaseAnalytics.getInstance throws in onCreate; logSelectContent catches the
     * failure that follows.
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Maps the setting: 1 requests landscape, 2 requests portrait, and any other value leaves the
     * requested orientation unchanged. onCreate passes the R.integer.orientation_screen resource.
     */
    public void setScreenOrientation(Activity activity, int orientationSetting) {
        if (orientationSetting == 1) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientationSetting == 2) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * One Toast per activity, created on first use by showToast or showErrorToast and then reused,
     * so each call changes the text of that same toast.
     */
    protected Toast toast;

    public void showToast(String text) {
        if (toast == null) {
            synchronized (getClass()) {
                toast = Toast.makeText(NativeActivityBase.this, "", Toast.LENGTH_SHORT);
            }
        }
        toast.setText(text);
        toast.show();
    }

    public void showErrorToast(int code, String text) {
        if (toast == null) {
            synchronized (getClass()) {
                toast = Toast.makeText(NativeActivityBase.this, "", Toast.LENGTH_SHORT);
            }
        }
        // For code 401 and text "Expired" the message is the R.string.code label, a space, then
        // "401 - Expired".
        toast.setText(getString(R.string.code) + " " + code + " - " + text);
        toast.show();
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(R.string.close_dialog_update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Either listener may be null, in which case that button only dismisses the dialog.
     */
    public void showConfirmDialog(String message, String textBtnOk,
            DialogInterface.OnClickListener onClickListener, String textBtnCancel,
            DialogInterface.OnClickListener onClickCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(textBtnOk, onClickListener)
                .setNegativeButton(textBtnCancel, onClickCancel);
        builder.create().show();
    }

    public OnBackListener backListener;

    protected Toolbar toolbar;

    public RelativeLayout rootLayout;

    private SharedPreferences firstInstallPrefs = null;
    public LinearLayout progressLayout;
    public ImageView titleImage;
    public ImageView backNavigationImage;
    public ImageView closeNavigationImage;
    public TextView titleText;
    public ImageView musicCloseImage;
    /**
     * Attached to the toolbar's navigation icon in onCreate; its onClick body is empty, so taps on
     * that icon cause no action.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Used by showLoadingWithCancel; cancelling asks the RequestManager singleton to cancel all
     * its requests.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            RequestManager.getInstance().cancelAllRequests();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setScreenOrientation(this, getResources().getInteger(R.integer.orientation_screen));
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(getApplicationContext(),
                getString(R.string.conversion_id_install));
        // A subclass that overrides allowsStateRestore to return false fails here, before any
        // preference or layout is touched.
        if (allowsStateRestore() == false) {
            throw new RuntimeException(
                    "Lumin You need handle activity force killed by sameple code below hehe");
        }
        // Holds the "firstrun" flag that onResume reads and clears.
        firstInstallPrefs = getSharedPreferences("the first install app", MODE_PRIVATE);
        // Window features have to be requested before setContentView below, or the framework
        // throws.
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        appKilled = false;

        // re-try to create activity after force kill
        if (savedInstanceState != null) {
            // Because onSaveInstanceState always stores is_app_killed as true, every recreation
            // with a saved bundle takes this branch: it launches the restart intent if there is
            // one, pops the whole fragment back stack, finishes and returns before setContentView,
            // so none of the view fields below are assigned.
            try {
                if (savedInstanceState.getBoolean("is_app_killed")) {
                    Intent i = createRestartIntent();
                    if (i != null) {
                        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    }
                    appKilled = true;
                    fragmentRestorable = false;
                    getSupportFragmentManager().popBackStack(null,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    finish();
                    return;
                }
            } catch (Exception e) {
                // Any failure while reading the bundle or restarting also returns without
                // inflating the layout, leaving the view fields null.
                return;
            }
        }

        // The layout has to provide every id looked up below, including R.id.container, which
        // getContainerId returns.
        setContentView(R.layout.activity_native_activity_home);
        titleImage = (ImageView) findViewById(R.id.tittle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleText = (TextView) findViewById(R.id.text_title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
        progressLayout = (LinearLayout) findViewById(R.id.progress_load_layout);
        backNavigationImage = (ImageView) findViewById(R.id.back_navigation_fake);
        closeNavigationImage = (ImageView) findViewById(R.id.close_navigation_fake);
        musicCloseImage = (ImageView) findViewById(R.id.btnCloseNhac);
        toolbar.setNavigationOnClickListener(navigationClickListener);
        try {
            // Failure here is printed and ignored so the screen still opens.
            VegaIdSdkHelper.setFloatingButtonEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers a session-wide close hook that finishes this activity; the same instance is
        // kept in closeScreenListener so onDestroy can tell whether another screen has replaced it
        // since.
        SdkSession.getInstance().onCloseScreenListener = new OnCloseScreenListener() {

            @Override
            public void onClose() {
                finish();
            }
        };
        closeScreenListener = SdkSession.getInstance().onCloseScreenListener;
    }

    /**
     * Does nothing before onCreate has found the overlay, for instance when onCreate returned
     * early.
     */
    public void showProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.VISIBLE);
            // The empty click listener makes the overlay clickable, so taps on it are consumed
            // instead of reaching the views behind it while loading.
            progressLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void hideProgress() {
        if (progressLayout != null) {
            progressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logs a Firebase SELECT_CONTENT event with the three given values; any exception, including
     * one from a null firebaseAnalytics, is printed and swallowed.
     */
    public void logSelectContent(String itemId, String itemName, String type) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, type);
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hien thi thanh Toolbar mau xanh cho man hinh player nhac
     */
    public void showMusicActionBar() {
        // All six cached views must be non-null, which is not the case when onCreate returned
        // early; otherwise the toolbar is left as it is.
        if (musicCloseImage != null && closeNavigationImage != null && backNavigationImage != null
                && toolbar != null && titleText != null && titleImage != null) {
            toolbar.setBackgroundResource(R.color.green);
            musicCloseImage.setVisibility(View.VISIBLE);
            closeNavigationImage.setVisibility(View.GONE);
            backNavigationImage.setImageResource(R.drawable.ic_btn_back_nhac);
            titleText.setVisibility(View.VISIBLE);
            titleImage.setVisibility(View.GONE);
        }
    }

    /**
     * Undoes showMusicActionBar view by view under the same all-non-null guard.
     */
    public void showDefaultActionBar() {
        if (musicCloseImage != null && closeNavigationImage != null && backNavigationImage != null
                && toolbar != null && titleText != null && titleImage != null) {
            musicCloseImage.setVisibility(View.GONE);
            closeNavigationImage.setVisibility(View.VISIBLE);
            backNavigationImage.setImageResource(R.drawable.vegaid_back);
            toolbar.setBackgroundResource(R.color.vg_actionbar_color);
            titleText.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
        }
    }

    public void setToolbarTitle(String text) {
        if (titleText != null) {
            titleText.setText(text);
        }
    }

    /**
     * Returns whatever fragment currently sits in getContainerId(), or null when the container is
     * empty.
     */
    public Fragment getCurrentFragment() {

        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    /**
     * Unlike the other toolbar helpers this has no null check, so it needs onCreate to have
     * inflated the layout.
     */
    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideProgress();
        // This activity sets the session's isAutoLogin to true here and back to false in onPause
        // and onDestroy.
        SdkSession.getInstance().isAutoLogin = true;
        // The flag is written with commit() before the report is sent, so the install conversion
        // is attempted only on the first resume that finds the flag unset, even if that report
        // throws.
        if (firstInstallPrefs.getBoolean("firstrun", true)) {
            firstInstallPrefs.edit().putBoolean("firstrun", false).commit();
            try {
                AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                        getString(R.string.conversion_id_install),
                        getString(R.string.conversion_label_install), getClass().getSimpleName(),
                        true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the overlay only while the activity is not finishing.
     */
    public void showLoading(String message, boolean show, DialogInterface.OnCancelListener callback) {
        if (!isFinishing()) {
            showProgress();
        }
    }

    public void showLoadingWithCancel(String message, final DialogInterface.OnCancelListener callback) {
        showLoading(message, true, cancelListener);
    }

    public void dismissProgress() {
        hideProgress();
    }

    /**
     * Called from onCreate when the activity is recreated from a saved bundle; a null result skips
     * the launch but the activity still finishes.
     */
    protected abstract Intent createRestartIntent();

    /**
     * Posts the swap to a Handler on the calling thread's looper, so it runs after the current
     * call returns and checks isFinishing at that moment. If the container already holds a
     * BaseFragment of the same class whose updateArguments(args) returns true, nothing is
     * committed. A back-stack entry is added only when addToBackStack is true and animation is
     * false; of the public wrappers below, openHomeFragment is the one that passes that pair.
     */
    protected void replaceFragment(final android.support.v4.app.Fragment fragment,
            final Bundle args, final boolean animation, final boolean clearStack,
            final boolean addToBackStack) {
        Handler h1 = new Handler();
        h1.post(new Runnable() {
            @Override
            public void run() {
                android.support.v4.app.Fragment oldFragment = getSupportFragmentManager()
                        .findFragmentById(getContainerId());
                // Example: an empty container gives different = true; a same-class BaseFragment
                // whose updateArguments returns false also gives true, so the new instance
                // replaces it.
                boolean different = (oldFragment == null || oldFragment instanceof BaseFragment == false || oldFragment
                        .getClass() != fragment.getClass())
                        || (((BaseFragment) oldFragment).updateArguments(args) == false);
                if (different) {
                    FragmentNavigator navigator = new FragmentNavigator(getContainerId(),
                            getSupportFragmentManager(), fragment).setArguments(args)
                            .setEnterExitAnimations(R.anim.enter, R.anim.exit)
                            .setPopAnimations(R.anim.pop_enter, R.anim.pop_exit)
                            .setOperation(FragmentNavigator.Operation.REPLACE);
                    if (addToBackStack && (animation != true)) {
                        // animation is always false inside this branch, so the entry is named with
                        // just the fragment's class name.
                        navigator.setBackStackName((animation ? "Home_Screen" : "") + fragment.getClass().getName());
                        navigator.addToBackStack();
                    }
                    if (clearStack == true) {
                        navigator.clearBackStack();
                    }
                    if (!isFinishing()) {
                        navigator.commit();
                        // getSupportActionBar() is used without a check, so the toolbar from
                        // onCreate must have been set as the action bar.
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                        getSupportActionBar().setDisplayShowHomeEnabled(false);
                    }
                }
            }
        });
    }

    /**
     * Same reuse check and back-stack rules as replaceFragment, but with no transition animations
     * and no action-bar changes after the commit.
     */
    protected void replaceFragmentWithoutAnim(final android.support.v4.app.Fragment fragment,
                                              final Bundle args, final boolean animation, final boolean clearStack,
                                              final boolean addToBackStack) {
        Handler h1 = new Handler();
        h1.post(new Runnable() {
            @Override
            public void run() {
                android.support.v4.app.Fragment oldFragment = getSupportFragmentManager()
                        .findFragmentById(getContainerId());
                boolean different = (oldFragment == null || oldFragment instanceof BaseFragment == false || oldFragment
                        .getClass() != fragment.getClass())
                        || (((BaseFragment) oldFragment).updateArguments(args) == false);
                if (different) {
                    FragmentNavigator navigator = new FragmentNavigator(getContainerId(),
                            getSupportFragmentManager(), fragment).setArguments(args)
                            .setOperation(FragmentNavigator.Operation.REPLACE);
                    if (addToBackStack && (animation != true)) {
                        navigator.setBackStackName((animation ? "Home_Screen" : "") + fragment.getClass().getName());
                        navigator.addToBackStack();
                    }
                    if (clearStack == true) {
                        navigator.clearBackStack();
                    }
                    if (!isFinishing()) {
                        navigator.commit();
                    }
                }
            }
        });
    }

    /**
     * With animation true, replaceFragment adds no back-stack entry, and clearStack true asks the
     * navigator to clear the existing stack.
     */
    public void openFragment(android.support.v4.app.Fragment fragment, Bundle args) {
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        replaceFragment(fragment, args, true, true, true);
    }

    public void addFragment(android.support.v4.app.Fragment fragment, Bundle args) {
        replaceFragment(fragment, args, true, false, true);
        // Runs at once, before the posted swap is committed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void addFragmentWithoutAnim(android.support.v4.app.Fragment fragment, Bundle args) {
        replaceFragmentWithoutAnim(fragment, args, true, false, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void replaceFragmentNoBackStack(android.support.v4.app.Fragment fragment, Bundle args) {
        replaceFragment(fragment, args, true, true, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Turns on the home-as-up indicator immediately, but if the posted swap commits,
     * replaceFragment turns it off again afterwards.
     */
    public void openHomeFragment(android.support.v4.app.Fragment fragment, Bundle args) {
        replaceFragment(fragment, args, false, false, true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Subclasses may override this to use another container; onConfigurationChanged still looks up
     * R.id.container directly.
     */
    public int getContainerId() {
        return R.id.container;
    }

    /**
     * Returning false makes onCreate throw.
     */
    protected boolean allowsStateRestore() {
        return true;
    }

    /**
     * Does not call super, so the back key neither pops the fragment back stack nor finishes the
     * activity unless a subclass overrides this.
     */
    @Override
    public void onBackPressed() {

    }

    public void setActionBarTitle(String pageTitle) {
        showTitle(pageTitle, false);
    }

    /**
     * Acts only after the activity has passed the restart check and only for a non-null pageTitle.
     */
    public void showTitle(String pageTitle, boolean showUseLogo) {
        if (appKilled == false && pageTitle != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Always true, so onCreate treats any recreation from saved state as a kill and restarts
        // rather than restoring fragments.
        outState.putBoolean("is_app_killed", true);
        super.onSaveInstanceState(outState);
    }

    /**
     * editText must be an EditText, or the casts below throw. The focus listener set here replaces
     * any earlier one on that field.
     */
    public void bindClearButton(final View editText, final View clearButton) {
        if (editText == null || clearButton == null) {
            return;
        }
        ((EditText) editText).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Focus checks the trimmed text while the watcher below checks raw length:
                    // typing "  " shows the button (length 2), but when focus returns the trimmed
                    // text is empty and it is hidden.
                    if (((EditText) editText).getText().toString().trim().isEmpty()) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        ((EditText) editText).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clearing the text fires the watcher above, which then hides the button.
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((EditText) editText).setText("");
            }
        });

    }

    /**
     * passwordInput must be an EditText and toggleButton an ImageView, or the casts in the click
     * handler throw.
     */
    public void bindPasswordToggle(final View passwordInput, final View toggleButton) {
        if (toggleButton == null || passwordInput == null) {
            return;
        }

        toggleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A non-null transformation means the text is masked, so it is removed to show
                // plain text; each branch picks its icon by whether the session service is NHAC.
                if (((EditText) passwordInput).getTransformationMethod() != null) {
                    ((EditText) passwordInput).setTransformationMethod(null);
                    if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                        ((ImageView) toggleButton).setImageResource(R.drawable.ic_eye_open_nhac);
                    } else {
                        ((ImageView) toggleButton).setImageResource(R.drawable.ic_eye_open_1);
                    }
                } else {
                    ((EditText) passwordInput)
                            .setTransformationMethod(new PasswordTransformationMethod());
                    if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                        ((ImageView) toggleButton).setImageResource(R.drawable.ic_eye_close_nhac);
                    } else {
                        ((ImageView) toggleButton).setImageResource(R.drawable.ic_eye_close_1);
                    }
                }
                // move cursor to end of input text
                ((EditText) passwordInput).setSelection(((EditText) passwordInput).getText()
                        .length());
            }
        });
    }

    /**
     * Waits 300 ms before requesting focus and opening the soft keyboard; a null editText does
     * nothing.
     */
    public void focusAndShowKeyboard(final EditText editText) {
        if (editText != null) {
            editText.postDelayed(new Runnable() {

                @Override
                public void run() {
                    editText.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(editText, 0);
                }
            }, 300);
        }
    }

    /**
     * Hides the keyboard only when some view has focus and the input method reports it is
     * accepting text.
     */
    public void hideKeyboard() {
        View view = NativeActivityBase.this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isAcceptingText()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        // A is read once before any transaction, so all checks below test the fragment that was
        // present when the change arrived.
        Fragment A = getSupportFragmentManager().findFragmentById(R.id.container);
        // Tells the orientation listener whether the new orientation is landscape, then swaps in a
        // new instance with commitAllowingStateLoss so its views are built under the new
        // configuration.
        if (A instanceof VegaIDFragmentAccountController) {
            if(SdkSession.getInstance().onChangeOrientationScreenListener != null){
                if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                    SdkSession.getInstance().onChangeOrientationScreenListener.onChanged(true);
                } else {
                    SdkSession.getInstance().onChangeOrientationScreenListener.onChanged(false);
                }
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.detach(A);
            transaction.remove(A);

            // isFromGame selects AccountHeaderScreen instead of a fresh account controller.
            if (SdkSession.getInstance().isFromGame) {
                transaction.replace(R.id.container, new AccountHeaderScreen());
            } else {
                transaction.replace(R.id.container, new VegaIDFragmentAccountController());
            }
            transaction.commitAllowingStateLoss();
        }

        // Login screens are rebuilt the same way: LoginFragment2 when the service is not NHAC,
        // LoginFragment when it is.
        if (SdkSession.getInstance().serviceOTT != ServiceOTT.NHAC) {
            if (A instanceof LoginFragment2) {
                if(SdkSession.getInstance().onChangeOrientationScreenListener != null){
                    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                        SdkSession.getInstance().onChangeOrientationScreenListener.onChanged(true);
                    } else {
                        SdkSession.getInstance().onChangeOrientationScreenListener.onChanged(false);
                    }
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.detach(A);
                transaction.remove(A);
                transaction.replace(R.id.container, new LoginFragment2());
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (A instanceof LoginFragment) {
                if(SdkSession.getInstance().onChangeOrientationScreenListener != null){
                    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE){
                        SdkSession.getInstance().onChangeOrientationScreenListener.onChanged(true);
                    } else {
                        SdkSession.getInstance().onChangeOrientationScreenListener.onChanged(false);
                    }
                }
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.detach(A);
                transaction.remove(A);
                transaction.replace(R.id.container, new LoginFragment());
                transaction.commitAllowingStateLoss();
            }
        }

        super.onConfigurationChanged(config);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkSession.getInstance().isAutoLogin = false;
    }

    @Override
    protected void onDestroy() {
        SdkSession.getInstance().isAutoLogin = false;
        // Clears the session close hook only if it is still the one registered by this activity,
        // so a hook set by another screen since then stays in place.
        if (SdkSession.getInstance().onCloseScreenListener == closeScreenListener) {
            SdkSession.getInstance().onCloseScreenListener = null;
        }
        super.onDestroy();
    }

    /**
     * Last height sent with keyboard_show; reset to 0 on hide.
     */
    private int keyboardHeight;

    private boolean pendingFlag = false;

    private boolean keyboardVisible = false;

    // Broadcasts keyboard show/hide based on how much the content view is shrunk
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Example: root height 1920, content height 1080 and content top 63 give heightDiff 840,
        // above 150, so keyboard_show is sent with height 840 - 63 = 777. The threshold is
        // compared directly with that pixel difference.
        public void onGlobalLayout() {
            final View activityRootView = getWindow().getDecorView().findViewById(
                    android.R.id.content);
            int heightDiff = activityRootView.getRootView().getHeight()
                    - activityRootView.getHeight();
            int statusHeight = getWindow().findViewById(android.R.id.content).getTop();
            int contentViewTop = statusHeight;
            final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 150;
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(NativeActivityBase.this);
            // A broadcast goes out on every layout pass, so receivers can get the same show or
            // hide event several times in a row.
            if (heightDiff <= SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD) {
                Intent intent = new Intent("keyboard_hide");
                broadcastManager.sendBroadcast(intent);
                keyboardVisible = false;
                keyboardHeight = 0;
            } else {
                // This local shadows the field, which is why the field is assigned through
                // NativeActivityBase.this below.
                int keyboardHeight = heightDiff - contentViewTop;
                Intent intent = new Intent("keyboard_show");
                intent.putExtra("keyboard_height", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
                keyboardVisible = true;
                NativeActivityBase.this.keyboardHeight = keyboardHeight;
            }
        };
    };
}
