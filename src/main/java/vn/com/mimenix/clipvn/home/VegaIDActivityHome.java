/*
 * Hosts the account SDK's screens in one activity. onCreate reads the "screen show" intent extra,
 * and handleScreenAction turns that string into a fragment, a background profile fetch or an
 * immediate logout, first copying the caller's callback from CallbackHolder into the SdkSession
 * singleton so the screen can reach it. Back and back-button navigation pop the fragment back
 * stack and finish once it is empty, while the close buttons notify the session's close listener
 * before finishing. Activity results go to the fragment in R.id.container and to the Google
 * sign-in helper, and touches drive keyboard hiding and forwarding to the account controller
 * screen.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.ApplicationBaseVegaID;
import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.LogoutManager;
import vn.com.mimenix.clipvn.account.ProfileTask;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnLogoutListener;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.OnVegaIDGetAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIDLoginGameListener;
import vn.com.mimenix.clipvn.object.OnVegaIDShowAccountInfoListener;
import vn.com.mimenix.clipvn.object.OnVegaIdLoginListener;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.OnVegaIdVerifyListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.AccountHeaderScreen;
import vn.com.mimenix.clipvn.screen.InAppProductFragment;
import vn.com.mimenix.clipvn.screen.LoginFragment2;
import vn.com.mimenix.clipvn.screen.NicknameUpdateFragment;
import vn.com.mimenix.clipvn.screen.PhoneOrEmailUpdateFragment;
import vn.com.mimenix.clipvn.screen.RechargeHistoryFragment3;
import vn.com.mimenix.clipvn.screen.RegisterFragment;
import vn.com.mimenix.clipvn.screen.VegaIDFragmentAccountController;
import vn.com.mimenix.clipvn.screen.register.LoginFragment;
import vn.com.mimenix.clipvn.screen.register.RegisterNhacFragment;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.CallbackHolder;
import vn.com.mimenix.google.GoogleSignInHelper;

public class VegaIDActivityHome extends NativeActivityBase {


    /**
     * Null when the intent has no "screen show" extra; handleScreenAction finishes the activity
     * for null or empty values.
     */
    private String screenToShow = "";


    /**
     * Copied from ApplicationBaseVegaID's static field in onCreate, so it is null before then and
     * when that field is unset.
     */
    public CallbackManager callbackManager;
    public boolean debugMode = false;
    /**
     * onRequestPermissionsResult matches the literal 10393, not this field, so changing only the
     * field would send results to super instead.
     */
    public int permissionRequestCode = 10393;
    /**
     * Views in which an ACTION_DOWN keeps the current focus; while the list is empty,
     * dispatchTouchEvent never hides the keyboard.
     */
    private ArrayList<View> touchableViews;
    /**
     * Set in onCreate; getScreenWidth relies on it, so it must not be called before onCreate.
     */
    private Display display;
    private FragmentManager fragmentManager;
    private TextView introButton, rulesButton, helpButton;
    public GoogleSignInHelper loginHelper;
    private int logoResId = 0;
    private boolean available = true;

    @Override
    protected Intent createRestartIntent() {
        // The intent carries no extras, so an instance started from it has a null screenToShow.
        return new Intent(this, VegaIDActivityHome.class);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {

            fragmentManager.popBackStack();
        } else {
            // When no back-stack entries remain, the close notification and finish are posted to
            // this thread's looper instead of running inline.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (SdkSession.getInstance().vegaidCloseListener != null) {
                        SdkSession.getInstance().vegaidCloseListener.onClose();
                    }
                    finish();
                }
            });
        }
    }

    public int getScreenWidth() {
        // Reports the default display width in pixels, read with the older Display.getWidth call.
        return display.getWidth();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // For code 10393 each granted permission is logged and denials are ignored; the loop
        // assumes grantResults is at least as long as permissions.
        switch (requestCode) {
            case 10393: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Log.e("open permission", permissions[i].toString());
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }


    private boolean enabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.enter, R.anim.exit);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        callbackManager = ApplicationBaseVegaID.callbackManager;
        touchableViews = new ArrayList<>();
        display = getWindowManager().getDefaultDisplay();
        logoResId = R.drawable.logo;

        if (getIntent() != null) {
            Intent myIntent = getIntent();
            screenToShow = myIntent.getStringExtra("screen show");
        }

        // When the inherited appKilled flag is set, no listeners, Google helper or screen are set
        // up, leaving loginHelper null.
        if (!appKilled) {
            loginHelper = new GoogleSignInHelper(this);
            // The title image follows the account service type; any other type leaves the image as
            // it is.
            if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID)
                titleImage.setImageResource(R.drawable.vegaid);
            else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME)
                titleImage.setImageResource(R.drawable.logo_game);
            else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID)
                titleImage.setImageResource(R.drawable.zenid);
            else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.GABAID)
                titleImage.setImageResource((R.drawable.gaba));
            // The back arrow pops one screen, while both close images notify the close listener
            // and finish.
            backNavigationImage.setOnClickListener(backClickListener);
            closeNavigationImage.setOnClickListener(closeClickListener);
            musicCloseImage.setOnClickListener(closeClickListener);
            // Views are looked up before handleScreenAction so the footer layout exists when the
            // first fragment is added.
            initViews();

            handleScreenAction();
        }

    }


    private void initViews() {
        introButton = (TextView) findViewById(R.id.btn_intro);
        rulesButton = (TextView) findViewById(R.id.btn_rules);
        helpButton = (TextView) findViewById(R.id.btn_help);
        // Only the footer is kept, in the inherited rootLayout; the three text buttons are looked
        // up but get no listeners here.
        rootLayout = (RelativeLayout) findViewById(R.id.footer);
    }

    public boolean isQuickLogin() {
        return SdkSession.getInstance().isQuickLogin;
    }

    /**
     * Closing notifies the close listener before finishing, unlike goBack, which finishes silently
     * when the back stack is empty.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SdkSession.getInstance().vegaidCloseListener != null) {
                SdkSession.getInstance().vegaidCloseListener.onClose();
            }
            finish();
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    private void handleScreenAction() {
        // The condition reduces to non-null and non-empty; a non-empty string with no matching
        // case reaches default and leaves the activity open with nothing added.
        if (screenToShow != null && (screenToShow == null || !screenToShow.isEmpty())) {
            switch (screenToShow) {
                case "show account information":
                    // Callbacks are fetched by key and cast, so a stored object of the wrong type
                    // throws ClassCastException here.
                    SdkSession.getInstance().vegaidShowAccountInfoListener = (OnVegaIDShowAccountInfoListener) CallbackHolder.getInstance().get("put callback interface");
                    SdkSession.getInstance().vegaidPaymentListener = (OnVegaIdPaymentListener) CallbackHolder.getInstance().get("passing callback payment");
                    // isFromGame picks the header screen over the account controller.
                    if (SdkSession.getInstance().isFromGame) {
                        addFragmentWithoutAnim(new AccountHeaderScreen(), null);
                    }
                    else addFragmentWithoutAnim(new VegaIDFragmentAccountController(), null);
                    break;
                case "show login":
                    SdkSession.getInstance().vegaidLoginListener = (OnVegaIdLoginListener) CallbackHolder.getInstance().get("put callback interface");
                    // The NHAC service uses the register-package login screen; every other service
                    // uses LoginFragment2.
                    if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC)
                        addFragmentWithoutAnim(new LoginFragment(), null);
                    else addFragmentWithoutAnim(new LoginFragment2(), null);
                    break;
                case "show login game":
                    // Same screens as "show login", but the callback goes into the game-login slot
                    // instead of the login slot.
                    SdkSession.getInstance().vegaidLoginGameListener = (OnVegaIDLoginGameListener) CallbackHolder.getInstance().get("put callback interface");
                    if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC)
                        addFragmentWithoutAnim(new LoginFragment(), null);
                    else addFragmentWithoutAnim(new LoginFragment2(), null);
                    break;
                case "show history":
                    // Handled exactly as "show account information".
                    SdkSession.getInstance().vegaidShowAccountInfoListener = (OnVegaIDShowAccountInfoListener) CallbackHolder.getInstance().get("put callback interface");
                    SdkSession.getInstance().vegaidPaymentListener = (OnVegaIdPaymentListener) CallbackHolder.getInstance().get("passing callback payment");
                    if (SdkSession.getInstance().isFromGame) {
                        addFragmentWithoutAnim(new AccountHeaderScreen(), null);
                    }
                    else addFragmentWithoutAnim(new VegaIDFragmentAccountController(), null);
                    break;
                case "show register screen":
                    SdkSession.getInstance().vegaidLoginListener = (OnVegaIdLoginListener) CallbackHolder.getInstance().get("put callback interface");
                    if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC)
                        addFragmentWithoutAnim(new RegisterNhacFragment(), null);
                    else addFragmentWithoutAnim(new RegisterFragment(), null);
                    break;
                case "verify":
                    // Without a logged-in account, nothing is added and the activity stays open and empty.
                    if (SdkSession.getInstance().account != null) {
                        SdkSession.getInstance().vegaidVerifyListener = (OnVegaIdVerifyListener) CallbackHolder.getInstance().get("put callback interface");
                        addFragmentWithoutAnim(new PhoneOrEmailUpdateFragment(), null);
                    }
                    break;
                case "show update nickname":
                    // The nickname screen receives "type login" set to "auto login".
                    Bundle bundle = new Bundle();
                    bundle.putString("type login", "auto login");
                    addFragmentWithoutAnim(new NicknameUpdateFragment(), bundle);
                    break;
                case "get account information":
                    // No fragment is added; the profile is fetched in mode 2 once a request time
                    // arrives, and the callback is read from CallbackHolder only at that point.
                    AppUrlHelper.provideTime(this, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            SdkSession.getInstance().vegaidGetAccountInfoListener = (OnVegaIDGetAccountInfoListener) CallbackHolder.getInstance().get("put callback interface");
                            ProfileTask profileTask = new ProfileTask(VegaIDActivityHome.this, null, "");
                            profileTask.setRequestTime(time);
                            profileTask.setMode(2);
                            profileTask.fetchProfile();
                        }
                    });
                    break;
                // Clears only local state, the session account and the saved access token, with no
                // server call, unlike logout().
                case "Action logout by Intent":
                    SdkSession.getInstance().account = null;
                    AppPrefs.clearAccessToken(this);
                    // The stored callback must be present and be an OnLogoutListener, since it is
                    // cast and called with no null check.
                    OnLogoutListener logoutListener = (OnLogoutListener) CallbackHolder.getInstance().get("put callback interface");
                    logoutListener.onResult(getString(R.string.logout_success));
                    finish();
                    break;
                case "gaba show history":
                    // No callback is copied into the session for this screen.
                    addFragmentWithoutAnim(new RechargeHistoryFragment3(), null);
                    break;
                default:
                    break;
            }
        } else
            finish();
    }

    private void goBack() {
        // Pops a single entry or finishes; unlike the close buttons it never notifies the close
        // listener.
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A resultCode of 0 is RESULT_CANCELED, so cancelled or data-less results reach neither
        // the fragment nor the Google helper.
        if (resultCode != 0 && data != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            // The screen gets the result once (the account screen is a BaseFragment too).
            if (fragment instanceof VegaIDFragmentAccountController) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof BaseFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            } else if (fragment instanceof InAppProductFragment) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
            // loginHelper is null when onCreate skipped setup; the NullPointerException path
            // builds a helper and repeats the call.
            try {
                loginHelper.handleActivityResult(requestCode, resultCode, data);
            } catch (NullPointerException ex) {
                loginHelper = new GoogleSignInHelper(this);
                loginHelper.handleActivityResult(requestCode, resultCode, data);
            }

        }
        // Runs for every result, whether or not it was forwarded above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void finish() {
        super.finish();
    }


    private float lastRawY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The account controller sees every event before normal dispatch; any exception from its
        // listener, such as a null touchListener, is logged and dispatch continues.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof VegaIDFragmentAccountController) {
            try {
                ((VegaIDFragmentAccountController) fragment).touchListener.onTouch(event);
            } catch (Exception ex) {
                Log.e("ex", ex.toString());
            }
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (!touchableViews.isEmpty()) {
                int counter = 0;
                // Stops at the first view holding the touch point; with two views and a touch in
                // neither, counter ends at 2, equal to the size, and the focused view loses focus
                // and the keyboard hides.
                while (counter < touchableViews.size()) {
                    if (isPointInsideView(touchableViews.get(counter), (int) event.getRawX(), (int) event.getRawY())) {
                        break;
                    }
                    counter++;
                }
                if (counter == touchableViews.size() && view != null) {
                    view.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }


        // Only the account controller screen drives the scroll listener, and only in landscape.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (fragment instanceof VegaIDFragmentAccountController) {
                lastRawY = event.getRawY();
                if (event.getRawY() > lastRawY) {
                    if (lastRawY < 100) {
                        if ((event.getRawY() - lastRawY) > 40) {
                            Log.e("EVENT MOTION", "oldy : " + lastRawY + " - event.getRawY() : " + event.getRawY());
                            if (isLandscape())
                                SdkSession.getInstance().scrollTabListener2.onScroll(true);
                        }
                    }
                } else {
                    if ((lastRawY - event.getRawY()) > 40) {
                        Log.e("EVENT MOTION", "oldy : " + lastRawY + " - event.getRawY() : " + event.getRawY());
                        if (isLandscape())
                            SdkSession.getInstance().scrollTabListener2.onScroll(false);
                    }

                }
            }
        }

        // Always passes the event on, so forwarding and keyboard hiding never consume it.
        return super.dispatchTouchEvent(event);
    }

    public void setTouchableViews(ArrayList<View> touchableViews) {
        // Keeps the caller's list itself, so later changes to it apply here and
        // clearTouchableViews empties it; passing null makes the next ACTION_DOWN throw.
        this.touchableViews = touchableViews;
    }

    public void clearTouchableViews() {
        if (touchableViews.size() != 0) {
            touchableViews.clear();
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen position, inclusive on both edges:
     * a view at x 100 with width 50 accepts x from 100 to 150; any exception counts as outside.
     */
    private boolean isPointInsideView(View view, int x, int y) {
        boolean isPointInsideView = false;
        try {
            int location[] = new int[2];
            view.getLocationOnScreen(location);
            int viewX = location[0];
            int viewY = location[1];
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            // point is outside view bounds
            if (x < viewX || x > viewX + viewWidth || y < viewY
                    || y > viewY + viewHeight) {
                isPointInsideView = false;
            } else {
                isPointInsideView = true;
            }
        } catch (Exception ex) {
            Log.e("exception", ex.toString());
            isPointInsideView = false;
        }
        return isPointInsideView;
    }


    public void logout() {
        // The logout notice goes out before clearListeners, which would otherwise drop this
        // listener.
        if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
            SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged("Đăng xuất thành công", null, VegaIdSdkHelper.AccountAction.LOGOUT);
        }
        SdkSession.getInstance().clearListeners();
        // The server logout starts only when a request time arrives, while finish runs at once, so
        // LogoutManager may run after the activity has finished.
        AppUrlHelper.provideTime(this, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                LogoutManager logoutManager = new LogoutManager(VegaIDActivityHome.this, null);
                logoutManager.setRequestTime(time);
                logoutManager.logout();
            }
        });
        finish();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The flag is reset before finishing so a later instance is not closed by the same restore
        // request.
        if (SdkSession.getInstance().restorePurchase) {
            SdkSession.getInstance().restorePurchase = false;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
