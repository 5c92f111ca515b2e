/*
 * Shows the sign-in screen and routes the user into a login or account flow. setupViews finds the
 * views through bindViews and wires the buttons. The login button, or the keyboard action on the
 * password field, runs attemptLogin, which validates both inputs and calls performLogin to send a
 * PaymentRequest carrying the username and an MD5 hash of the password. Google and Facebook logins
 * each pass a token to SocialLoginManager once a request time is available. The register and
 * forgot-password buttons pick the next fragment from the SdkSession settings, and
 * onActivityResult forwards results to the host's Facebook callback manager.
 */
package vn.com.mimenix.clipvn.screen.register;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import vn.com.mimenix.clipvn.screen.ForgotPasswordEmailFragment;
import vn.com.mimenix.clipvn.screen.RegisterByPhoneGameFragment;
import vn.com.mimenix.clipvn.screen.RegisterFragment;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.google.GoogleSignInCallback;
import vn.com.mimenix.google.GoogleSignInHelper;

public class LoginFragment extends BaseFragment {
    EditText usernameInput;
    EditText passwordInput;
    TextView loginButton;
    TextView registerButton;
    TextView forgotPasswordButton;
    LoginButton facebookLoginButton;
    private LinearLayout googleLoginLayout;

    private ImageView clearUsernameButton;
    private ImageView clearPasswordButton;
    /**
     * Written by attemptLogin and read later by performLogin inside the request-time callback,
     * together with password.
     */
    private String username;
    private String password;
    private RelativeLayout usernameLayout;
    private RelativeLayout passwordLayout;
    /**
     * Frame around the login button; a tap on the frame itself only shows the loading dialog.
     */
    private FrameLayout loginButton_frame;

    @Override
    protected int getLayoutId() {
        return R.layout.login_nhac_layout_v2;
    }

    @Override
    protected void setupViews() {
        // A fragment that is not attached closes the host activity.
        if (!isAdded()) {
            activity.finish();
        } else {
            if (activity == null) {
                return;
            }
            // bindViews throws a NullPointerException if the action bar or a required view is
            // missing. In that case the activity is closed rather than left half wired.
            try {
                bindViews();
            } catch (NullPointerException npe) {
                activity.finish();
                return;
            }
            loginButton.setOnClickListener(loginClickListener);
            registerButton.setOnClickListener(registerClickListener);
            forgotPasswordButton.setOnClickListener(forgotPasswordClickListener);
            googleLoginLayout.setOnClickListener(googleLoginClickListener);
            activity.bindClearButton(usernameInput, clearUsernameButton);
            // Unlike the username field, the password field's icon is bound as a password toggle
            // rather than a clear button.
            activity.bindPasswordToggle(passwordInput, clearPasswordButton);
            passwordInput.setOnEditorActionListener(editorActionListener);
            usernameLayout.setOnClickListener(createFocusListener(usernameInput));
            passwordLayout.setOnClickListener(createFocusListener(passwordInput));
            loginButton_frame.setOnClickListener(loadingClickListener);
            setupFacebookLogin();
        }
    }

    /**
     * get cac view
     */
    public void bindViews() {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        loginButton_frame = (FrameLayout) rootView.findViewById(R.id.tv_LoginButton);

        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_username);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_password);
        clearPasswordButton = (ImageView) rootView.findViewById(R.id.clear_text_pass);
        clearUsernameButton = (ImageView) rootView.findViewById(R.id.clear_text_user);
        usernameInput = (EditText) rootView.findViewById(R.id.et_username);
        passwordInput = (EditText) rootView.findViewById(R.id.et_password);
        loginButton = (TextView) rootView.findViewById(R.id.btn_login);
        registerButton = (TextView) rootView.findViewById(R.id.btn_register);
        forgotPasswordButton = (TextView) rootView.findViewById(R.id.btn_forgot_password);
        googleLoginLayout = (LinearLayout) rootView.findViewById(R.id.tv_loginGooglePlus);

        // The password text is drawn in the default typeface and masked with dots.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        // The host's touchable list is replaced with the two input areas and the login button.
        ArrayList<View> touchableViews = new ArrayList<View>();
        touchableViews.add(usernameLayout);
        touchableViews.add(passwordLayout);
        touchableViews.add(loginButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        // A saved username is prefilled and focus goes straight to the password. For example,
        // after a login as "nam", the next visit shows "nam" with the cursor in the password
        // field.
        if (!AppPrefs.getUsername(activity).equals("")) {
            usernameInput.setText(AppPrefs.getUsername(activity));
            passwordInput.requestFocus();
        }

        // In the host's debug mode the password field gets focus even when no username is saved.
        if (((VegaIDActivityHome) getActivity()).debugMode) {
            passwordInput.requestFocus();
        }

    }

    private View.OnClickListener loadingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // show loading
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        }
    };

    private View.OnClickListener autoLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (activity == null || rootView == null) {
                return;
            }
            // show loading
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            // A non-empty stored MD5 password selects a device-based request: type 20, auth code
            // "device" and the device id as game code. Otherwise a type 3 request is sent with
            // only the request time.
            final String pass = AppPrefs.getPasswordMd5(activity);
            if (!pass.isEmpty()) {
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        PaymentRequest request = new PaymentRequest(activity);
                        request.setSocialAuthCode("device");
                        request.setRequestTime(requestTime);
                        request.setGameCode(AppUtils.getDeviceId(activity));
                        request.setPaymentType(20);
                        request.fetchSalt();
                    }
                });

            } else {
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        PaymentRequest request = new PaymentRequest(activity);
                        request.setPaymentType(3);
                        request.setRequestTime(requestTime);
                        request.fetchSalt();
                    }
                });
            }


        }
    };

    /**
     * Builds one listener per field, so tapping anywhere in that field's layout focuses the field
     * and shows the keyboard.
     */
    private RelativeLayout.OnClickListener createFocusListener(final EditText v) {
        return new RelativeLayout.OnClickListener() {
            @Override
            public void onClick(View vv) {
                v.requestFocus();

                activity.focusAndShowKeyboard(v);
            }
        };
    }

    @Override
    protected String getTitle() {
        return getString(R.string.login);
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search, done or a pressed enter key run attemptLogin; every action is consumed,
            // whether or not it matched.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                    (actionId == EditorInfo.IME_ACTION_DONE) ||
                    event != null &&
                            (event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                attemptLogin();
            }
            return true;
        }
    };
    /**
     * loginButton listener
     */
    private TextView.OnClickListener loginClickListener = new TextView.OnClickListener() {
        @Override
        public void onClick(View view) {

                attemptLogin();

        }
    };

    /**
     * register loginButton listener
     */
    private TextView.OnClickListener registerClickListener = new TextView.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (activity == null || rootView == null) {
                return;
            }
            // While the session is showing, the register button only pops the previous back-stack
            // entry, and does nothing when the stack is empty.
            if(SdkSession.getInstance().showing){


                if(getActivity().getSupportFragmentManager().getBackStackEntryCount()>0){
                    getActivity().getSupportFragmentManager().popBackStack();
                }

            }else{
                // Otherwise the next screen depends on the session. Normal registration chooses
                // the NHAC or general form by service. Game registration chooses the game phone
                // form, the NHAC phone form, or the LoginFragment from the other package.
                if(SdkSession.getInstance().registerType == VegaIdSdkHelper.RegisterType.NORMAL_REGISTER){
                    // Register thường
                    if(SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC){
                        activity.openFragment(new RegisterNhacFragment(),null);

                    }else{
                        activity.openFragment(new RegisterFragment(),null);

                    }

                }else{

                    // Đăng ký bằng game
                    if(SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.VEGAGAME){
                        // game
                        activity.openFragment(new RegisterByPhoneGameFragment(),null);

                    } else{
                        if(SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC){
                            activity.openFragment(new RegisterPhoneFragment(),null);

                        }else{
                            activity.openFragment(new vn.com.mimenix.clipvn.screen.LoginFragment(),null);

                        }


                    }
                }


            }


        }
    };

    /**
     * forgotPasswordButton loginButton listener
     */
    private TextView.OnClickListener forgotPasswordClickListener = new TextView.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (activity == null || rootView == null) {
                return;
            }
            // The NHAC service recovers by username in ForgotPasswordFragment; every other service
            // uses the email form.
            if(SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC){


                activity.openFragment(new ForgotPasswordFragment(), null);
            }else{


                activity.openFragment(new ForgotPasswordEmailFragment(), null);


            }


        }
    };


    // login google listener
    private View.OnClickListener googleLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (activity == null || rootView == null) {
                return;
            }

            EventTracker.logEvent("LOGIN_GG", "START", "");
            // The Google helper is created on first use and kept on the host activity, so later
            // taps reuse it.
            if (((VegaIDActivityHome) getActivity()).loginHelper == null) {
                ((VegaIDActivityHome) getActivity()).loginHelper = new GoogleSignInHelper(activity);
            }

            ((VegaIDActivityHome) getActivity()).loginHelper.signIn(new GoogleSignInCallback() {
                @Override
                public void onSuccess(final String token) {
                    // show loading
                    String showingMessage = (isAdded() ? getString(R.string.loading_please) : "Xin vui lòng chờ trong giây lát");
                    activity.showLoadingWithCancel(showingMessage, null);

                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String requestTime) {
                            SocialLoginManager task = new SocialLoginManager(activity);
                            // The Google token is sent with login type "8"; the Facebook flow
                            // below uses "4".
                            task.setLoginType("8");
                            task.setRequestTime(requestTime);
                            task.setNonce(token);
                            task.authorizeOpenid();
                        }
                    });



                }

                @Override
                public void onCancel() {
                    // do nothing
                }
            });


        }
    };


    /**
     * The username is sent as both game code and user id, and the password as its MD5 hash, with
     * payment type 0. No callback is attached to this request here.
     */
    public void performLogin() {
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String requestTime) {
                PaymentRequest request = new PaymentRequest(activity);
                request.setPaymentType(0);
                request.setRequestTime(requestTime);
                request.setGameCode(username);
                request.setUserId(username);
                request.setMemberCode(AppUtils.md5Hex(password));
                request.fetchSalt();
            }
        });





    }



    /////////////////// FACEBOOK LOGIN  //////////
    public void setupFacebookLogin() {


        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.btn_loginFacebook);
        // setFragment makes the button start the Facebook login from this fragment, so the result
        // comes back through onActivityResult below.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.setReadPermissions(Arrays.asList(
                "public_profile", "email", "user_friends"));
        // The callback is registered on the host's callback manager, which onActivityResult feeds.
        // onResume calls setupFacebookLogin again, so registration repeats on every resume.
        facebookLoginButton.registerCallback(((VegaIDActivityHome) getActivity()).callbackManager,
                new FacebookCallback<LoginResult>() {


                    @Override
                    public void onSuccess(LoginResult loginResult) {


                        handleLoginResult(loginResult);
                    }

                    public void handleLoginResult(final LoginResult loginResult) {

                        EventTracker.logEvent("LOGIN_FB", "START", "");

                        AppUrlHelper.provideTime(activity, new OnTimeListener() {
                            @Override
                            public void onResult(String requestTime) {
                                SocialLoginManager task = new SocialLoginManager(activity);
                                task.setLoginType("4");
                                task.setRequestTime(requestTime);
                                // access facebook token
                                task.setNonce(loginResult.getAccessToken().getToken());


                                task.authorizeOpenid();
                            }
                        });




                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error only log the event and close any progress dialog.
                        EventTracker.logEvent("LOGIN_FB", "ERROR", "login facebook cancel");

                        activity.dismissProgress();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        EventTracker.logEvent("LOGIN_FB", "ERROR", "can't connect to facebook");

                        activity.dismissProgress();
                    }
                }
        );
    }


    // attempt login

    /**
     * check thong tin
     */
    private void attemptLogin() {
        if (activity == null || rootView == null) {
            return;
        }

        // If reading a field throws, the exception is logged and the values from the previous
        // attempt stay in place.
        try {

            username = usernameInput.getText().toString().trim();

            // Both fields are trimmed, so a password typed as " abc " is hashed as "abc".
            password = passwordInput.getText().toString().trim();
        } catch (Exception e) {
            EventTracker.logEvent("LOGIN", "CONNECTION_ERROR", e.toString());

        }


        // The username is checked before the password, so only the first empty field is reported
        // and focused. The delayed keyboard call follows the same 300 ms pattern with a
        // detached-fragment guard.
        if (this.username.isEmpty()) {
            activity.showMessageDialog(getString(R.string.username_empty));
            usernameInput.requestFocus();
            usernameInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    usernameInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(usernameInput, 0);
                }
            }, 300);
        } else if (this.password.isEmpty()) {
            activity.showMessageDialog(getString(R.string.login_error_pass));
            passwordInput.requestFocus();
            passwordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordInput, 0);
                }
            }, 300);

        } else {

            // show loading
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            // The username is saved before the request is sent, so it is prefilled next time even
            // if this login fails. Debug mode is switched off.
            AppPrefs.saveUsername(activity, username);

            ((VegaIDActivityHome) getActivity()).debugMode = false;
            performLogin();
            EventTracker.logEvent("LOGIN", "START", "");

        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Facebook's LoginManager is logged out here and again in onResume, so each Facebook
        // sign-in starts without a cached session.
        LoginManager.getInstance().logOut();

    }

    @Override
    public void onResume() {
        super.onResume();

        if (activity == null || rootView == null) {
            return;
        }
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // The back arrow is shown only while the session is showing.
        if(SdkSession.getInstance().showing){
            activity.backNavigationImage.setVisibility(View.VISIBLE);
        } else{
            activity.backNavigationImage.setVisibility(View.GONE);
        }
        LoginManager.getInstance().logOut();


        setupFacebookLogin();



        // The touchable list is refilled only if bindViews found all three views.
        if (usernameLayout != null && passwordLayout != null && loginButton != null) {

            ArrayList<View> touchableViews = new ArrayList<View>();
            touchableViews.add(usernameLayout);
            touchableViews.add(passwordLayout);
            touchableViews.add(loginButton);

            ((VegaIDActivityHome) getActivity()).clearTouchableViews();
            ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
        }

        if (clearUsernameButton != null) {
            clearUsernameButton.setVisibility(View.GONE);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Without an activity or root view the result is dropped and super is not called.
        // Otherwise it reaches Facebook's callback manager, which delivers it to the callback
        // registered in setupFacebookLogin.
        if (activity == null || rootView == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        ((VegaIDActivityHome) getActivity()).callbackManager.onActivityResult(requestCode, resultCode, data);

    }


}
