/*
 * Hosts the payment flows. onCreate reports a Google Ads conversion, wires the back, close and
 * music-close buttons, sets the title logo by account service type and fetches the balance. Only
 * when a session account is present does openFlaggedFragment read the intent's "flag" extra, store
 * that flow's session data and add its first fragment. The stored paymentFlag then drives back
 * navigation: it swaps in the flow's root fragment without a back stack entry, or notifies the
 * session close listener and finishes when the stack is empty. A touch filter hides the keyboard
 * on taps outside registered focus views, and activity results are forwarded to the container
 * fragment.
 */
package vn.com.mimenix.clipvn.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.ads.conversiontracking.AdWordsConversionReporter;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.util.CallbackHolder;
import vn.com.mimenix.clipvn.object.OnBackPressNavigationButtonClick;
import vn.com.mimenix.clipvn.object.OnVegaIdPaymentListener;
import vn.com.mimenix.clipvn.object.SDKProductObject;
import vn.com.mimenix.clipvn.object.SDKRecharseCoinObject;
import vn.com.mimenix.clipvn.object.VegaIDGetBalanceListener;
import vn.com.mimenix.clipvn.screen.PaymentFragment;
import vn.com.mimenix.clipvn.screen.PaymentWayFragment;
import vn.com.mimenix.clipvn.screen.PaywayFragment;
import vn.com.mimenix.clipvn.screen.PaywayFragment2;
import vn.com.mimenix.clipvn.screen.PaywayScreen;

public class VegaIDActivityBilling extends NativeActivityBase {
    /**
     * Reassigned from getSupportFragmentManager on each back navigation.
     */
    private FragmentManager fragmentManager;
    /**
     * When false, both back paths hide the keyboard and call backPressListener instead of using
     * paymentFlag and the back stack.
     */
    private boolean fragmentNavigation = true;
    /**
     * Set from the "flag" extra in openFlaggedFragment; the back paths compare it against the same
     * five values and need it to be non-null.
     */
    public String paymentFlag;
    private Intent intent;
    OnBackPressNavigationButtonClick backPressListener;
    public boolean closing = false;
    /**
     * Views that may keep input focus; a press outside all of them clears focus and hides the
     * keyboard.
     */
    private ArrayList<View> focusViews;

    public void setFragmentNavigation(boolean fragmentNavigation) {
        this.fragmentNavigation = fragmentNavigation;
    }

    /**
     * Shared by the close and music-close buttons.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SdkSession.getInstance().vegaidCloseListener != null) {
                SdkSession.getInstance().vegaidCloseListener.onClose();
            }

            // finish is posted rather than called, so it runs after this click handler and the
            // close listener have returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Navigation runs before backListener is told, so the listener sees the state after
            // the swap or close.
            navigateBack();
            if (backListener != null) {
                backListener.onBack();
            }
        }
    };

    @Override
    protected Intent createRestartIntent() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // With fragment navigation off, the back press only goes to backPressListener, if one is
        // set.
        if (!fragmentNavigation) {
            hideKeyboard();
            if (backPressListener != null) {
                backPressListener.onClick();
            }
            return;
        }
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // When one entry remains, the up arrow in the action bar is turned off.
            if (fragmentManager.getBackStackEntryCount() == 1) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            // A flag matching none of these values replaces nothing.
            if (paymentFlag.equals("thanh toán gói cước")) {
                replaceFragmentNoBackStack(new PaywayFragment(), null);
            } else if (paymentFlag.equals("thanh toán gói cước game")) {
                replaceFragmentNoBackStack(new PaywayFragment2(), null);
            } else if (paymentFlag.equals("nạp vxu vào tài khoản vegaid")) {
                replaceFragmentNoBackStack(new PaymentFragment(), null);
            } else if (paymentFlag.equals("thanh toán cho gaba")) {
                replaceFragmentNoBackStack(new PaywayScreen(), null);
            } else if (paymentFlag.equals("RECHARGE_ZEN")) {
                replaceFragmentNoBackStack(new PaymentWayFragment(), null);
            }
        } else {
            // Back with an empty stack closes the billing screen; the close listener and finish
            // both run in a task posted after this method returns.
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

    /**
     * Makes the same decisions as onBackPressed for the on-screen back button, without calling
     * super, and also hides the back image when one entry remains.
     */
    public void navigateBack() {
        if (!fragmentNavigation) {
            hideKeyboard();
            // There is no null check here, so backPressListener must be set before fragment
            // navigation is turned off.
            backPressListener.onClick();
            return;
        }
        fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            if (fragmentManager.getBackStackEntryCount() == 1) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                backNavigationImage.setVisibility(View.GONE);
            }

            if (paymentFlag.equals("thanh toán gói cước")) {
                replaceFragmentNoBackStack(new PaywayFragment(), null);
            } else if (paymentFlag.equals("thanh toán gói cước game")) {
                replaceFragmentNoBackStack(new PaywayFragment2(), null);
            } else if (paymentFlag.equals("nạp vxu vào tài khoản vegaid")) {
                replaceFragmentNoBackStack(new PaymentFragment(), null);
            } else if (paymentFlag.equals("thanh toán cho gaba")) {
                replaceFragmentNoBackStack(new PaywayScreen(), null);
            } else if (paymentFlag.equals("RECHARGE_ZEN")) {
                replaceFragmentNoBackStack(new PaymentWayFragment(), null);
            }
        } else {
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

    public void setBackPressListener(OnBackPressNavigationButtonClick backPressListener) {
        this.backPressListener = backPressListener;
    }

    /**
     * Does nothing when the intent has no extras, leaving isDebug unchanged. Each flag stores its
     * own inputs in SdkSession before adding its fragment. The first flag stores a package title
     * and an SDKProductObject from "amount". The game flag takes the payment listener from
     * CallbackHolder, plus the recharge object and its extGame. The PaywayScreen flag takes only
     * the listener.
     */
    private void openFlaggedFragment() {
        if (intent.getExtras() != null) {
            paymentFlag = intent.getExtras().getString("flag");
            if (paymentFlag.equals("thanh toán gói cước")) {
                SdkSession.getInstance().packageTitle = intent.getExtras().getString("package amount");
                SdkSession.getInstance().product = (SDKProductObject) intent.getExtras().getSerializable("amount");
                addFragmentWithoutAnim(new PaywayFragment(), null);
            } else if (paymentFlag.equals("thanh toán gói cước game")) {
                SdkSession.getInstance().vegaidPaymentListener = (OnVegaIdPaymentListener) CallbackHolder.getInstance().get("put callback interface");
                SdkSession.getInstance().recharseObject = (SDKRecharseCoinObject) intent.getExtras().getSerializable("amount");
                // The "amount" extra must hold an SDKRecharseCoinObject, since getExtGame is
                // called on it right away.
                SdkSession.getInstance().extGame = SdkSession.getInstance().recharseObject.getExtGame();
                addFragmentWithoutAnim(new PaywayFragment2(), null);
            } else if (paymentFlag.equals("nạp vxu vào tài khoản vegaid")) {
                // Unlike the other flows, this one uses addFragment instead of
                // addFragmentWithoutAnim.
                addFragment(new PaymentFragment(), null);
            } else if (paymentFlag.equals("thanh toán cho gaba")) {
                SdkSession.getInstance().vegaidPaymentListener = (OnVegaIdPaymentListener) CallbackHolder.getInstance().get("put callback interface");
                addFragmentWithoutAnim(new PaywayScreen(), null);
            } else if (paymentFlag.equals("RECHARGE_ZEN")) {
                addFragmentWithoutAnim(new PaymentWayFragment(), null);
            }

            // Cleared after any extras are processed, even for an unknown flag, so onResume stops
            // reopening the flow.
            SdkSession.getInstance().isDebug = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, so clearFocusViews finds a list from the start.
        focusViews = new ArrayList<>();

        super.onCreate(savedInstanceState);
        // Setup stops if the base onCreate has already finished the activity.
        if (isFinishing())
            return;
        /**
         * injection conversion google ads
         */
        try {
            // Any exception from conversion reporting is printed and ignored, so billing setup
            // continues.
            AdWordsConversionReporter
                    .reportWithConversionId(getApplicationContext(),
                            getString(R.string.conversion_id_payment),
                            getString(R.string.conversion_name_payment),
                            this.getClass().getSimpleName(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Kept so openFlaggedFragment, which can run later from the balance callback or from
        // onResume, reads the launching intent.
        intent = getIntent();

        // Falls back to the views in this layout when the base class left these fields null.
        if (backNavigationImage == null) {
            backNavigationImage = (ImageView) findViewById(R.id.back_navigation_fake);
        }
        backNavigationImage.setOnClickListener(backClickListener);

        if (closeNavigationImage == null) {
            closeNavigationImage = (ImageView) findViewById(R.id.close_navigation_fake);
        }
        closeNavigationImage.setOnClickListener(closeClickListener);

        if (musicCloseImage == null) {
            musicCloseImage = (ImageView) findViewById(R.id.btnCloseNhac);
        }
        musicCloseImage.setOnClickListener(closeClickListener);
        // The back button stays hidden until navigation needs it.
        backNavigationImage.setVisibility(View.GONE);

        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAID) {
            titleImage.setImageResource(R.drawable.vegaid);
        } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
            titleImage.setImageResource(R.drawable.logo_game);
        } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            titleImage.setImageResource(R.drawable.zenid);
        } else if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.GABAID) {
            titleImage.setImageResource(R.drawable.gaba);
        }

        // No fragment is shown until the balance call answers; only then is the flow chosen, and
        // without a session account the screen closes.
        VegaIdSdkHelper.getBalance(new VegaIDGetBalanceListener() {
            @Override
            public void onResult(int error_code, String error_message, int mTotal_Pay) {
                if (SdkSession.getInstance().account != null) {
                    SdkSession.getInstance().account.mTotal_Pay = mTotal_Pay;
                    openFlaggedFragment();
                } else {
                    showToast("Bạn vui lòng đăng nhập lại để thực hiện chức năng này");
                    finish();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Any progress indicator is dismissed before pausing, and again on resume.
        dismissProgress();
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        dismissProgress();
        Log.e("VEGA", "FLAG BILLING:" + SdkSession.getInstance().restorePurchase);

        // A pending restore-purchase request is consumed once and closes this screen through a
        // posted finish, but the rest of onResume still runs first.
        if (SdkSession.getInstance().restorePurchase == true) {
            Log.e("VEGA", "CLOSE SDK BILLING");
            SdkSession.getInstance().restorePurchase = false;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });

        }

        Fragment f = getCurrentFragment();
        if (f != null) {
            Log.e("ACT BILLING", "Current Fragment ---> " + f.getClass().getName());
        }

        // In debug mode the flow is reopened on resume; openFlaggedFragment clears isDebug when
        // extras are present.
        if (SdkSession.getInstance().isDebug) {
            openFlaggedFragment();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only presses are checked, and a null or empty focus list hides nothing. Otherwise the
        // loop ends with i equal to the list size only when no registered view contains the raw
        // point, and then the focused view loses focus and the keyboard is hidden. The event
        // always continues to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (focusViews != null && focusViews.size() > 0) {
                int i;
                for (i = 0; i < focusViews.size(); i++) {
                    if (isPointInView(focusViews.get(i), (int) ev.getRawX(), (int) ev.getRawY())) {
                        break;
                    }
                }
                if (i == focusViews.size() && v != null) {
                    v.clearFocus();
                    // User clicked outside of any view which can get focus
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setFocusViews(ArrayList<View> views) {
        focusViews = views;
    }

    public void clearFocusViews() {
        // Empties the current list in place, which also empties any list a caller passed to
        // setFocusViews.
        if (focusViews.size() != 0) {
            focusViews.clear();
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included: a 50 by 40
     * view at (100, 200) contains (150, 240) but not (151, 240).
     */
    private boolean isPointInView(View v, int x, int y) {
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];
        int width = v.getWidth();
        int height = v.getHeight();

        return x >= viewX && x <= viewX + width &&
                y >= viewY && y <= viewY + height;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the fragment in R.id.container only when it is one of the four types
        // below; any other fragment gets nothing from here.
        Fragment fragment = getSupportFragmentManager().
                findFragmentById(R.id.container);

        if (fragment instanceof PaywayFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (fragment instanceof PaymentFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (fragment instanceof PaywayFragment2) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (fragment instanceof PaymentWayFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
