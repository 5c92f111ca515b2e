/*
 * Collects a username for password recovery, sends it to the server and, on success, opens the OTP
 * step. setupViews finds the views and wires the listeners. The continue button, or the keyboard's
 * done, search or enter action, trims the input, waits for a request time, then runs
 * ForgotPasswordTask with forgotPasswordCallback. That callback closes the progress dialog and
 * then either hands the server data and username to ForgotPasswordOtpFragment or shows an error.
 * The username field is shared state: the click listener writes it and the callback reads it after
 * the request returns.
 */
package vn.com.mimenix.clipvn.screen.register;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.account.ForgotPasswordTask;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.screen.ForgotPasswordOtpFragment;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

/**
 * Fragment nhap username khi user quen password
 */

public class ForgotPasswordFragment extends BaseFragment {


    // username
    private String username;
    private EditText usernameInput;
    private RelativeLayout usernameLayout;

    // button
    private TextView continueButton;


    // image
    private ImageView clearUsernameButton;

    // editor ket thuc
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // The && terms bind tighter than ||, so the event checks apply only to the enter-key
            // case. A search or done action triggers the button whatever the event is, including
            // null.
            if ((actionId == EditorInfo.IME_ACTION_SEARCH) ||
                    (actionId == EditorInfo.IME_ACTION_DONE) ||
                    event != null &&
                            (event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                continueButton.performClick();
            }
            // Returning true consumes every editor action, including ones that did not trigger the
            // button.
            return true;
        }
    };


    //callback
    private ObjectLoadListener forgotPasswordCallback = new ObjectLoadListener() {
        @Override
        public void onError(final String reason) {
            activity.dismissProgress();


            // A failure reported through onError is shown with the fixed code -404 and the reason
            // text passed in.
            activity.showErrorToast(-404, reason);
            activity.logSelectContent("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");

        }

        @Override
        public void onObjectResult(boolean success, ListItem result, ApiResponse response) {

            activity.dismissProgress();

            if (success) {
                activity.logSelectContent("33", "FORGOT-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");


                AppUrlHelper.hideKeyboard(activity);
                Bundle bundle = new Bundle();
                // ForgotPasswordOtpFragment has to read these exact literal keys, so renaming one
                // here breaks the hand-off. The username is the value stored by the continue
                // listener.
                bundle.putString("data after finish request forgot pass", response.data);
                bundle.putString("username momo", username);

                activity.openFragment(new ForgotPasswordOtpFragment(), bundle);
            } else {
                activity.logSelectContent("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");

                // Both session-end codes, -102 and -103, show their own message, but both leave
                // the activity in state -102.
                if (response.errorCode == -102) {
                    // ket thuc session
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    // ket thuc session
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        // Any other error parses the response's string form as JSON and shows its
                        // "message" field. If parsing fails or the field is absent, the exception
                        // is only printed and no toast appears.
                        JSONObject jObj = new JSONObject(response.toString());
                        String msg = jObj.getString("message");
                        activity.showErrorToast(response.errorCode, msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        }
    };

    // layout
    private RelativeLayout.OnClickListener focusClickListener = new RelativeLayout.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping anywhere in the surrounding layout moves focus into the field and opens the
            // keyboard.
            usernameInput.requestFocus();

            activity.focusAndShowKeyboard(usernameInput);
        }
    };

    // button
    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // Stored in the field so the callback can forward the same trimmed value; for example
            // "  nam " becomes "nam".
            username = usernameInput.getText().toString().trim();
            if (username.isEmpty()) {
                // The 300 ms delay defers taking focus and showing the keyboard. The getActivity
                // check skips that step if the fragment was detached in the meantime.
                usernameLayout.postDelayed(new Runnable() {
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
                activity.showToast(getString(R.string.username_empty));
            } else {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);


                // apiMethod is inherited from BaseFragment and is set before the request is built.
                apiMethod = "forgotpwd";
                // The task is built only once a request time arrives. Its callback and request
                // handler must be set before forgotPassword() starts it.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        ForgotPasswordTask task = new ForgotPasswordTask(activity);
                        task.setAccount(username);
                        task.setRequestTime(requestTime);
                        task.setCallback(forgotPasswordCallback);
                        task.setRequestHandler(ForgotPasswordFragment.this);
                        task.forgotPassword();
                    }
                });

            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_forgot_password_nhac;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.forgot_password_title);
    }

    @Override
    protected void setupViews() {

        // Without an activity nothing can be set up. A fragment that is not attached closes the
        // host activity instead of wiring views.
        if (activity == null) {
            return;
        }
        if (!isAdded()) {
            activity.finish();
        } else {

            activity.backNavigationImage.setVisibility(View.VISIBLE);


            findViews();
            bindListeners();
        }
    }

    public void onResume() {
        super.onResume();



        // Views are null-checked here because setupViews may have returned early. The host's
        // touchable list is cleared and refilled with whichever views exist.
        ArrayList<View> touchableViews = new ArrayList<View>();
        if (usernameLayout != null) {
            touchableViews.add(usernameLayout);
        }
        if (continueButton != null) {
            touchableViews.add(continueButton);
        }

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        if (usernameInput != null) {

            usernameInput.requestFocus();
        }
    }

    private void bindListeners() {


        // Unlike onResume, this assumes findViews has just run and found every view.
        ArrayList<View> touchableViews = new ArrayList<View>();
        touchableViews.add(usernameLayout);
        touchableViews.add(continueButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        continueButton.setOnClickListener(continueClickListener);


        activity.bindClearButton(usernameInput, clearUsernameButton);

        usernameInput.setOnEditorActionListener(editorActionListener);

        usernameLayout.setOnClickListener(focusClickListener);


    }

    private void findViews() {
        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_username);
        usernameInput = (EditText) rootView.findViewById(R.id.et_username);
        continueButton = (TextView) rootView.findViewById(R.id.btn_forgot_continue);
        clearUsernameButton = (ImageView) rootView.findViewById(R.id.clear_text_email);

        // On first display the field takes focus and the keyboard opens after 300 ms, with the
        // same detached-fragment guard used by the continue handler.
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
    }


}
