/*
 * Drives a sign-in screen with three routes to a session: username and password, a device-based
 * quick play, and Google or Facebook tokens. Every route first asks AppUrlHelper.provideTime for a
 * request time. Only inside that callback does it build a PaymentRequest or SocialLoginManager and
 * call fetchSalt or authorizeOpenid, which take the flow from there. setupViews runs initViews
 * before wiring listeners, because the listeners and the clear and toggle bindings need the found
 * views. Facebook results reach the button's callback through the host activity's shared
 * callbackManager, which onActivityResult feeds.
 */
package vn.com.mimenix.clipvn.screen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.ArrayList;
import java.util.Arrays;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.account.SocialLoginManager;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.register.ForgotPasswordFragment;
import vn.com.mimenix.clipvn.screen.register.RegisterNhacFragment;
import vn.com.mimenix.clipvn.screen.register.RegisterPhoneFragment;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.google.GoogleSignInCallback;
import vn.com.mimenix.google.GoogleSignInHelper;

public class LoginFragment2 extends BaseFragment {

    TextView loginButton;
    TextView registerButton;
    TextView forgotPasswordButton;
    TextView googleLoginButton;
    LoginButton facebookLoginButton;
    EditText usernameInput;
    EditText passwordInput;
    private ImageView clearUsernameImage;
    private ImageView clearPasswordImage;
    private TextView fastPlayButton;
    private TextView loginLabel;
    /**
     * Trimmed input captured by attemptLogin. doLogin reads these later, inside its time callback,
     * so they must be set before doLogin runs.
     */
    private String username;
    private String password;


    private RelativeLayout usernameLayout, passwordLayout;

    /**
     * Quick play shows a cancellable loader. Once the request time arrives, it sends a
     * PaymentRequest keyed on the device id, with the fixed social auth code "device" and payment
     * type 20.
     */
    private View.OnClickListener fastPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            AppPrefs.getPasswordMd5(activity);
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    PaymentRequest request = new PaymentRequest(activity);
                    request.setSocialAuthCode("device");
                    request.setRequestTime(time);
                    request.setGameCode(AppUtils.getDeviceId(activity));
                    request.setPaymentType(20);
                    request.fetchSalt();
                }
            });
        }
    };
    /**
     * Search, Done, or a hardware Enter key-down on the password field submits through
     * attemptLogin. The listener returns true for every action, so the editor never falls back to
     * its default handling.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
            if (id == EditorInfo.IME_ACTION_SEARCH || id == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                attemptLogin();
                return true;
            }
            return true;
        }
    };
    /**
     * Picks the reset screen by service: NHAC gets ForgotPasswordFragment, and every other service
     * gets ForgotPasswordEmailFragment.
     */
    private View.OnClickListener forgotPasswordListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                activity.openHomeFragment(new ForgotPasswordFragment(), null);
            } else {
                activity.openHomeFragment(new ForgotPasswordEmailFragment(), null);
            }
        }
    };
    /**
     * Lazily creates one GoogleSignInHelper on the host activity so later taps reuse it. On
     * success the Google token becomes the nonce of a SocialLoginManager with login type "8".
     * Cancel does nothing.
     */
    private View.OnClickListener googleLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.logEvent("LOGIN_GG", "START", "");
            if (((VegaIDActivityHome) getActivity()).loginHelper == null) {
                ((VegaIDActivityHome) getActivity()).loginHelper = new GoogleSignInHelper(activity);
            }
            ((VegaIDActivityHome) getActivity()).loginHelper.signIn(new GoogleSignInCallback() {
                @Override
                public void onSuccess(final String _token) {
                    // Hard-coded fallback for when the fragment is detached, since getString needs
                    // an attached fragment to reach resources.
                    String loading = "Xin vui lòng chờ trong giây lát";
                    if (isAdded()) {
                        loading = getString(R.string.loading_please);
                    }
                    activity.showLoadingWithCancel(loading, null);
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(final String time) {
                            SocialLoginManager loginManager = new SocialLoginManager(activity);
                            loginManager.setLoginType("8");
                            loginManager.setNonce(_token);
                            loginManager.setRequestTime(time);
                            loginManager.authorizeOpenid();
                        }
                    });
                }

                @Override
                public void onCancel() {

                }
            });
        }
    };
    /**
     * When the screen is shown through the SDK, register only pops back, and an empty back stack
     * leaves the tap with no effect. Otherwise the target comes from registerType, isFromGame,
     * accountServiceType and serviceOTT. For example, a non-normal register type that is not from
     * a game, with a non-VEGAGAME account and a non-NHAC service, opens LoginFragment.
     */
    private View.OnClickListener registerListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //dang mo tu SDK thi quay lai man hinh truoc
            if (SdkSession.getInstance().showing) {
                if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getActivity().getSupportFragmentManager().popBackStack();
            } else {
                if (SdkSession.getInstance().registerType == VegaIdSdkHelper.RegisterType.NORMAL_REGISTER) {
                    if (SdkSession.getInstance().serviceOTT != ServiceOTT.NHAC) {
                        activity.openHomeFragment(new RegisterFragment(), null);
                    } else {
                        activity.openHomeFragment(new RegisterNhacFragment(), null);
                    }
                } else {
                    if (SdkSession.getInstance().isFromGame) {
                        if (SdkSession.getInstance().serviceOTT != ServiceOTT.NHAC) {
                            activity.openHomeFragment(new RegisterFragment(), null);
                        } else {
                            activity.openHomeFragment(new RegisterNhacFragment(), null);
                        }
                    } else {
                        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME) {
                            activity.openHomeFragment(new RegisterByPhoneGameFragment(), null);
                        } else {
                            if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                                activity.openHomeFragment(new RegisterPhoneFragment(), null);
                            } else {
                                activity.openHomeFragment(new LoginFragment(), null);
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Disables the button for 1000 ms so a double tap cannot start two logins. The null check
     * guards the delayed re-enable.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            loginButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loginButton != null) {
                        loginButton.setEnabled(true);
                    }
                }
            }, 1000);
            attemptLogin();
        }
    };

    /**
     * ZENID accounts get their own layout. Both layouts need every id that initViews and
     * initFacebookLogin dereference, or findViewById returns null and setup throws.
     */
    @Override
    protected int getLayoutId() {
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            return R.layout.zenid_login_fragment;
        } else {
            return R.layout.layout_fragment_login;
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.login);
    }

    /**
     * Runs only while attached, since the VegaIDActivityHome casts and activity calls need a host.
     * The quick play button is visible only when the host reports isQuickLogin.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void setupViews() {
        if (isAdded() && getActivity() != null) {
            initViews();

            fastPlayButton.setOnClickListener(fastPlayListener);

            loginButton.setOnClickListener(loginClickListener);

            registerButton.setOnClickListener(registerListener);

            forgotPasswordButton.setOnClickListener(forgotPasswordListener);

            googleLoginButton.setOnClickListener(googleLoginListener);

            activity.bindClearButton(usernameInput, clearUsernameImage);
            activity.bindPasswordToggle(passwordInput, clearPasswordImage);

            passwordInput.setOnEditorActionListener(editorActionListener);

            if (((VegaIDActivityHome) getActivity()).isQuickLogin()) {
                fastPlayButton.setVisibility(View.VISIBLE);
            } else {
                fastPlayButton.setVisibility(View.GONE);
            }
            usernameLayout.setOnClickListener(createFocusListener(usernameInput));
            passwordLayout.setOnClickListener(createFocusListener(passwordInput));

            initFacebookLogin();
        }
    }

    /**
     * Finds the views and sets the initial field state. It then replaces the host's touchable
     * views with the username row, the password row and the login button, clearing any earlier set
     * first.
     */
    public void initViews() {
        loginLabel = rootView.findViewById(R.id.tv_LoginButton);

        usernameLayout = rootView.findViewById(R.id.relative_username);
        passwordLayout = rootView.findViewById(R.id.relative_password);
        fastPlayButton = rootView.findViewById(R.id.btn_fast_play);
        clearPasswordImage = rootView.findViewById(R.id.clear_text_pass);
        clearUsernameImage = rootView.findViewById(R.id.clear_text_user);

        usernameInput = rootView.findViewById(R.id.et_username);
        passwordInput = rootView.findViewById(R.id.et_password);
        loginButton = rootView.findViewById(R.id.btn_login);
        registerButton = rootView.findViewById(R.id.btn_register);
        forgotPasswordButton = rootView.findViewById(R.id.btn_forgot_password);
        googleLoginButton = rootView.findViewById(R.id.tv_loginGooglePlus);

        // Sets the default font and then applies masking, so the typed password stays hidden.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        // Forgot password is hidden when the session came from a game, matching the game-specific
        // hint set below.
        if (SdkSession.getInstance().isFromGame) {
            forgotPasswordButton.setVisibility(View.GONE);
        } else {
            forgotPasswordButton.setVisibility(View.VISIBLE);
        }
        ArrayList<View> frameLayouts = new ArrayList<View>();
        frameLayouts.add(usernameLayout);
        frameLayouts.add(passwordLayout);
        frameLayouts.add(loginButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(frameLayouts);
        // The scroll view takes focus before its children and grabs focus on each touch, so
        // tapping empty space pulls focus out of the inputs. Returning false still lets the scroll
        // view handle the touch.
        ScrollView scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        //neu username khong rong thi chuyen focus vao password.
        if (!AppPrefs.getUsername(activity).equals("")) {
            usernameInput.setText(AppPrefs.getUsername(activity));
            passwordInput.requestFocus();
        }

        // In the host's debugMode the password field also gets focus. attemptLogin clears
        // debugMode on each valid submit.
        if (((VegaIDActivityHome) getActivity()).debugMode) {
            passwordInput.requestFocus();
        }

        if (SdkSession.getInstance().isFromGame) {
            usernameInput.setHint(getString(R.string.hint_username_vi));
        } else {
            usernameInput.setHint(getString(R.string.hint_username_foreign));
        }
    }

    /**
     * Makes the whole row around an input a touch target: a tap focuses that input and asks the
     * host to show the keyboard.
     */
    private View.OnClickListener createFocusListener(final EditText editText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                activity.focusAndShowKeyboard(editText);
            }
        };
    }

    /**
     * Sends the credential login once the request time arrives. The username fills both the game
     * code and the user id. The password goes only as its MD5 hex, with payment type 0.
     */
    public void doLogin() {
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String time) {
                PaymentRequest request = new PaymentRequest(activity);
                request.setPaymentType(0);
                request.setGameCode(username);
                request.setUserId(username);
                request.setRequestTime(time);
                request.setMemberCode(AppUtils.md5Hex(password));
                request.fetchSalt();
            }
        });
    }

    /**
     * Binds the Facebook button to this fragment and to the host's callbackManager, asking only
     * for the email permission. It is called from both setupViews and onResume.
     */
    public void initFacebookLogin() {
        facebookLoginButton = rootView.findViewById(R.id.btn_loginFacebook);
        facebookLoginButton.setFragment(this);
        facebookLoginButton.setReadPermissions(Arrays.asList("email"));

        facebookLoginButton.registerCallback(((VegaIDActivityHome) getActivity())
                        .callbackManager,
                new FacebookCallback() {

                    @Override
                    public void onSuccess(Object object) {
                        handleLoginResult((LoginResult) object);
                    }

                    @Override
                    public void onCancel() {
                        EventTracker.logEvent("LOGIN_FB", "ERROR", "login facebook cancel");
                        Log.e("ERROR FACEBOOK", "CANCEL");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        EventTracker.logEvent("LOGIN_FB", "ERROR", "can't connect to facebook");
                        Log.e("ERROR FACEBOOK", e.getMessage() + " |");
                    }

                    // Sends the Facebook access token as the nonce with login type "4". It also
                    // sends platform, iOS version and ad channel and campaign values taken from
                    // SdkSession.
                    public void handleLoginResult(final LoginResult result) {
                        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                        EventTracker.logEvent("LOGIN_FB", "START", "");
                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String time) {
                                SocialLoginManager loginManager = new SocialLoginManager(activity);
                                loginManager.setLoginType("4");
                                loginManager.setNonce(result.getAccessToken().getToken());
                                loginManager.setPlatform(SdkSession.getInstance().platform);
                                loginManager.setIosVersion(SdkSession.getInstance().iosVersion);
                                loginManager.setRequestTime(time);
                                loginManager.setAdsChannelId(SdkSession.getInstance().adsChannelId);
                                loginManager.setAdsCampaignId(SdkSession.getInstance().adsCampaignId);
                                loginManager.authorizeOpenid();
                            }
                        });
                    }
                });
    }


    //Kiểm tra error trước khi post request lên
    private void attemptLogin() {
        // Reads both inputs trimmed. If reading throws, the exception is logged as an event and
        // the fields keep whatever they held before.
        try {
            if (usernameInput != null) {
                username = usernameInput.getText().toString().trim();
            }
            if (passwordInput != null) {
                password = passwordInput.getText().toString().trim();
            }
        } catch (Exception e) {
            EventTracker.logEvent("LOGIN", "CONNECTION_ERROR", e.toString());
        }

        // Only an empty string fails validation, and a null field skips its check. The username is
        // checked first, so with both inputs blank only the username toast shows. For example, "
        // " trims to "" and is rejected.
        if (username != null && username.isEmpty()) {
            activity.showToast(getString(R.string.username_empty));
            usernameInput.requestFocus();
            // The 300 ms delay lets focus settle before the soft keyboard is requested. The
            // getActivity check stops the runnable if the fragment has detached.
            usernameInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    try {
                        usernameInput.requestFocusFromTouch();
                        ((InputMethodManager) getActivity().
                                getSystemService(getActivity().INPUT_METHOD_SERVICE)).
                                showSoftInput(usernameInput, 0);
                    } catch (Exception e) {
                        Log.e("Error Login", e.toString());
                    }
                }
            }, 300);
        } else if (password != null && password.isEmpty()) {
            activity.showToast(getString(R.string.login_error_pass));
            passwordInput.requestFocus();
            passwordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    passwordInput.requestFocusFromTouch();
                    try {
                        ((InputMethodManager) getActivity().
                                getSystemService(getActivity().INPUT_METHOD_SERVICE)).
                                showSoftInput(passwordInput, 0);
                    } catch (Exception e) {
                        Log.e("Error Login", e.toString());
                    }
                }
            }, 300);
        } else {
            // For valid input, the username is saved before the request so the next visit can
            // prefill it. debugMode is then cleared and the request starts.
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            AppPrefs.saveUsername(activity, username);
            try {
                ((VegaIDActivityHome) getActivity()).debugMode = false;
            } catch (Exception e) {
            }
            doLogin();
            EventTracker.logEvent("LOGIN", "START", "");
        }
    }

    /**
     * Logging out of any cached Facebook session whenever the screen starts makes the Facebook
     * button begin a fresh login.
     */
    @Override
    public void onStart() {
        super.onStart();
        LoginManager.getInstance().logOut();
    }

    /**
     * Hides the Up arrow and shows the custom back image only while the SDK is showing the screen.
     * It then logs out of Facebook again and rebinds the Facebook button. The touchable view set
     * is restored only once setupViews has found those views.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (activity != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (SdkSession.getInstance().showing) {
                activity.backNavigationImage.setVisibility(View.VISIBLE);
            } else {
                activity.backNavigationImage.setVisibility(View.GONE);
            }
        }

        LoginManager.getInstance().logOut();

        initFacebookLogin();

        if (usernameLayout != null && passwordLayout != null && loginButton != null) {
            ArrayList<View> frameLayouts = new ArrayList<>();
            frameLayouts.add(usernameLayout);
            frameLayouts.add(passwordLayout);
            frameLayouts.add(loginButton);
            ((VegaIDActivityHome) getActivity()).clearTouchableViews();
            ((VegaIDActivityHome) getActivity()).setTouchableViews(frameLayouts);
        }
        if (clearUsernameImage != null) {
            clearUsernameImage.setVisibility(View.GONE);
        }
    }

    /**
     * Forwards activity results, including the Facebook login result, to the host's
     * callbackManager. It does this only while attached, because the cast needs a host.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (isAdded()) {
            super.onActivityResult(requestCode, resultCode, data);
            ((VegaIDActivityHome) getActivity()).callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
