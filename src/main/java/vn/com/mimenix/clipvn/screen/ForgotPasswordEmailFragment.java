/*
 * First step of password recovery. It collects an account name, sends it with the forgot-password
 * request, and on success opens ForgotPasswordOtpFragment with the server's data and the name in
 * its arguments. setupViews binds the views and then wires the listeners, so the continue button,
 * the keyboard submit action and the username row all lead to continueClickListener or to field
 * focus. The request is built inside AppUrlHelper.provideTime, so it starts only once a time
 * string arrives. forgotPasswordCallback closes the loading dialog and then either navigates or
 * shows an error toast.
 */
package vn.com.mimenix.clipvn.screen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.account.ForgotPasswordTask;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;

public class ForgotPasswordEmailFragment extends BaseFragment {

    private EditText etUsername;
    private TextView btnContinue;
    private ImageView clearEmailButton;
    private RelativeLayout usernameLayout;
    /**
     * Trimmed account text from the last continue click; forgotPasswordCallback reads it again to
     * pass to the OTP screen, so it must be assigned before the request starts.
     */
    private String username;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_input_mail_forgot_pass;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.forgot_password_title_upcase);
    }

    @Override
    protected void setupViews() {
        // When the fragment is detached this returns early and every view field stays null, which
        // the null checks in onResume allow for.
        if (!isAdded())
            return;

        // Shows the activity's own back image and turns off the action bar's up arrow, so only one
        // back control is visible.
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // bindViews must run first because setupListeners dereferences every view it assigns.
        bindViews();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-registers the touchable views each time the screen resumes, adding only views that
        // are already bound.
        if (activity != null && isAdded()) {
            ArrayList<View> views = new ArrayList<>();
            if (usernameLayout != null) {
                views.add(usernameLayout);
            }
            if (btnContinue != null) {
                views.add(btnContinue);
            }

            ((VegaIDActivityHome) getActivity()).clearTouchableViews();
            ((VegaIDActivityHome) getActivity()).setTouchableViews(views);

            if (etUsername != null) {
                etUsername.requestFocus();
            }
        }
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search, done, or a hardware Enter key-down counts as submit; && binds tighter than
            // ||, so the event checks apply only to the Enter branch. True is always returned, so
            // every editor action is consumed, including ones that do not submit.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                btnContinue.performClick();
            }

            return true;
        }
    };

    private void setupListeners() {
        // Same touchable list as in onResume, registered here as well as there.
        ArrayList<View> views = new ArrayList<>();
        views.add(usernameLayout);
        views.add(btnContinue);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome)getActivity()).setTouchableViews(views);

        btnContinue.setOnClickListener(continueClickListener);
        activity.bindClearButton(etUsername, clearEmailButton);
        etUsername.setOnEditorActionListener(editorActionListener);
        usernameLayout.setOnClickListener(focusClickListener);
    }

    private void bindViews() {
        usernameLayout = rootView.findViewById(R.id.relative_username);
        etUsername = rootView.findViewById(R.id.et_username);
        btnContinue = rootView.findViewById(R.id.btn_forgot_continue);
        clearEmailButton = rootView.findViewById(R.id.clear_text_email);

        // The scroll view takes focus before its children and on any touch, so tapping outside the
        // field pulls focus off it; returning false lets the touch continue to scroll.
        ScrollView scrollView = rootView.findViewById(R.id.scrollview);
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Requests focus and the soft keyboard 300 ms later rather than during setup; the
        // getActivity check skips this if the fragment was detached in the meantime.
        etUsername.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null)
                    return;
                etUsername.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                lManager.showSoftInput(etUsername, 0);
            }
        }, 300);
    }

    private View.OnClickListener focusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            etUsername.requestFocus();
            activity.focusAndShowKeyboard(etUsername);
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed, so input made only of spaces counts as empty.
            username = etUsername.getText().toString().trim();

            // Empty input refocuses the field after 300 ms, shows a toast and sends nothing.
            if (username.isEmpty()) {
                usernameLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null)
                            return;
                        etUsername.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(etUsername, 0);
                    }
                }, 300);
                activity.showToast(getString(R.string.username_empty));
                return;
            }

            // Loading dialog with no cancel callback; both methods of forgotPasswordCallback
            // dismiss it.
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            apiMethod = "forgotpwd";

            // The task is built only when provideTime returns, so it reads the username field at
            // that moment.
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(activity);
                    forgotPasswordTask.setAccount(username);
                    forgotPasswordTask.setRequestTime(time);
                    forgotPasswordTask.setCallback(forgotPasswordCallback);
                    // The fragment itself is handed over as request handler; the resend path in
                    // ForgotPasswordOtpFragment sets none.
                    forgotPasswordTask.setRequestHandler(ForgotPasswordEmailFragment.this);
                    forgotPasswordTask.forgotPassword();
                }
            });
        }
    };

    private ObjectLoadListener forgotPasswordCallback = new ObjectLoadListener() {
        @Override
        public void onError(String message) {
            activity.dismissProgress();
            // Failure without a response: shown with the fixed code -404 and logged as event 32.
            activity.showErrorToast(-404, message);
            activity.logSelectContent("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
            activity.dismissProgress();

            if (success) {
                activity.logSelectContent("33", "FORGOT-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
                AppUrlHelper.hideKeyboard(activity);

                Bundle bundle = new Bundle();
                // ForgotPasswordOtpFragment.setupViews reads both keys exactly as written here;
                // response.data becomes its sentTo, which picks the email or SMS wording there.
                bundle.putString("data after finish request forgot pass", response.data);
                bundle.putString("username momo", username);
                activity.openFragment(new ForgotPasswordOtpFragment(), bundle);

            } else {
                activity.logSelectContent("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");

                // Codes -102 and -103 each show their own message but both set currentState to
                // -102; any other code takes its message from the response's JSON text.
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        // Parses response.toString() as JSON and shows its message field; if the
                        // text is not JSON or has no message, the exception is only printed and no
                        // toast appears.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        activity.showErrorToast(response.errorCode, jsonObject.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
