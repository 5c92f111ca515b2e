/*
 * Second step of password recovery. It reads the account name and the destination text from its
 * arguments, shows where the code was sent, and collects the code plus a new password typed twice.
 * The complete button, or the keyboard action on the confirm field, runs validateInput and clears
 * the fields. Once AppUrlHelper.provideTime returns a time it sends ResetPasswordRequest with this
 * fragment as parser. The resend link repeats the forgot-password request for the stored username
 * and reports the result by toast. validateInput fills the otp and newPassword fields, and the
 * later time callback reads them.
 */
package vn.com.mimenix.clipvn.screen;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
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
import vn.com.mimenix.clipvn.account.ResetPasswordRequest;
import vn.com.mimenix.clipvn.util.AppPrefs;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;

public class ForgotPasswordOtpFragment extends BaseFragment {

    private EditText otpEditText;
    private EditText newPasswordEditText;
    private EditText rePasswordEditText;
    private ImageView clearOtpButton;
    private ImageView clearPasswordButton;
    private ImageView clearRePasswordButton;
    private TextView completeButton;
    private TextView titleText;
    private TextView messageText;
    private TextView contentText;
    private TextView resendOtpButton;
    /**
     * Filled by validateInput from the trimmed field text. The provideTime callback reads them
     * after the fields have been cleared, so these copies are what gets sent.
     */
    private String otp;
    private String newPassword;
    private String rePassword;
    /**
     * Destination text returned by the forgot-password call; it is sent back with the reset
     * request and chooses between email and SMS wording.
     */
    private String sentTo;
    private String username;

    private RelativeLayout otpLayout;
    private RelativeLayout newPassLayout;
    private RelativeLayout rePassLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.get_password_with_sms;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void setupViews() {
        if (!isAdded())
            return;

        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Reads the keys written by ForgotPasswordEmailFragment. getArguments must be non-null
        // here, so this screen works only when opened with that bundle; the username is also saved
        // through AppPrefs.
        Bundle bundle = getArguments();
        username = bundle.getString("username momo");
        AppPrefs.saveUsername(activity, username);

        bundle = getArguments();
        // sentTo must be set before bindViews, which calls isEmpty on it to choose the heading
        // texts.
        sentTo = bundle.getString("data after finish request forgot pass");

        bindViews();
        setupListeners();
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null rootView means the views were never bound. Otherwise the three rows and the
        // button are registered as touchable again and the code field takes focus.
        if (rootView != null) {
            ArrayList<View> views = new ArrayList<>();
            views.add(otpLayout);
            views.add(newPassLayout);
            views.add(rePassLayout);
            views.add(completeButton);

            ((VegaIDActivityHome) getActivity()).clearTouchableViews();
            ((VegaIDActivityHome) getActivity()).setTouchableViews(views);

            otpEditText.requestFocus();
        }
    }

    private void setupListeners() {
        ArrayList<View> views = new ArrayList<>();
        views.add(otpLayout);
        views.add(newPassLayout);
        views.add(rePassLayout);
        views.add(completeButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(views);

        completeButton.setOnClickListener(completeClickListener);
        // Only the confirm-password field submits from the keyboard.
        rePasswordEditText.setOnEditorActionListener(editorActionListener);
        otpLayout.setOnClickListener(createFocusListener(otpEditText));
        newPassLayout.setOnClickListener(createFocusListener(newPasswordEditText));
        rePassLayout.setOnClickListener(createFocusListener(rePasswordEditText));
        resendOtpButton.setOnClickListener(resendClickListener);

        // The watcher is on the code field only, so the complete button is enabled by a non-empty
        // code, whatever the password fields hold.
        otpEditText.addTextChangedListener(passwordTextWatcher);
    }

    private void bindViews() {
        otpLayout = rootView.findViewById(R.id.relative_otp);
        newPassLayout = rootView.findViewById(R.id.relative_new_pass);
        rePassLayout = rootView.findViewById(R.id.relative_re_pass);
        completeButton = rootView.findViewById(R.id.btn_complete_get_pass);
        titleText = rootView.findViewById(R.id.tv_forgot_title);
        messageText = rootView.findViewById(R.id.tv_forgot_message);
        contentText = rootView.findViewById(R.id.tv_forgot_content);
        otpEditText = rootView.findViewById(R.id.et_otp);
        newPasswordEditText = rootView.findViewById(R.id.et_pass);
        rePasswordEditText = rootView.findViewById(R.id.et_repass);
        clearOtpButton = rootView.findViewById(R.id.clear_otp);
        clearPasswordButton = rootView.findViewById(R.id.clear_pass);
        clearRePasswordButton = rootView.findViewById(R.id.clear_repass);
        resendOtpButton = rootView.findViewById(R.id.resend_otp);

        // The code field gets a clear button, while the two password icons are passed to
        // bindPasswordToggle instead.
        activity.bindClearButton(otpEditText, clearOtpButton);
        // Resets each password field to Typeface.DEFAULT and masks its text with
        // PasswordTransformationMethod.
        newPasswordEditText.setTypeface(Typeface.DEFAULT);
        newPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

        rePasswordEditText.setTypeface(Typeface.DEFAULT);
        rePasswordEditText.setTransformationMethod(new PasswordTransformationMethod());

        activity.bindPasswordToggle(newPasswordEditText, clearPasswordButton);
        activity.bindPasswordToggle(rePasswordEditText, clearRePasswordButton);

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

        // An empty sentTo keeps the layout's default texts. A value passing isValidEmail gets the
        // email wording and DeviceUtils.maskEmail. Anything else gets the SMS wording with all but
        // the last 2 characters masked, so a ten-character value shows only its final two.
        if (!sentTo.isEmpty()) {
            if (AppUtils.isValidEmail(sentTo)) {
                titleText.setText(getString(R.string.get_pass_email_title));
                messageText.setText(getString(R.string.get_pass_email_message));
                contentText.setText(DeviceUtils.maskEmail(sentTo));
            } else {
                titleText.setText(getString(R.string.get_pass_sms_title));
                messageText.setText(getString(R.string.get_pass_sms_message));
                contentText.setText(DeviceUtils.maskAllButLast(sentTo, 2));
            }
        }

        otpEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                otpEditText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                lManager.showSoftInput(otpEditText, 0);
            }
        }, 300);
    }

    /**
     * Resend shows no loading dialog and sets no request handler; it reuses
     * forgotPasswordCallback, which reports by toast and leaves the user on this screen.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    ForgotPasswordTask forgotPasswordTask = new ForgotPasswordTask(activity);
                    forgotPasswordTask.setAccount(username);
                    forgotPasswordTask.setRequestTime(time);
                    forgotPasswordTask.setCallback(forgotPasswordCallback);
                    forgotPasswordTask.forgotPassword();
                }
            });
        }
    };

    private ObjectLoadListener forgotPasswordCallback = new ObjectLoadListener() {
        @Override
        public void onError(String message) {
            // Each callback returns early when the fragment no longer has an activity by the time
            // the response arrives.
            if (activity == null)
                return;

            activity.dismissProgress();
            activity.showErrorToast(-404, message);
            activity.logSelectContent("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean success, ListItem item, ApiResponse response) {
            if (activity == null)
                return;

            activity.dismissProgress();

            if (success) {
                // Success is logged as event 34 here, where the first request logs 33.
                activity.logSelectContent("34", "FORGOT-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
                activity.showToast(getString(R.string.otp_sent));
            } else {
                activity.logSelectContent("32", "FORGOT-PASSWORD-ERROR", "ACCOUNT-INFORMATION");

                // There is no special handling of -102 or -103 here; every failure message comes
                // from the response's JSON text, and a parse failure leaves no toast.
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    activity.showErrorToast(response.errorCode, jsonObject.getString("message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds one click listener per row, so a tap anywhere in a row focuses that row's field and
     * raises the keyboard.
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

    private TextWatcher passwordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any non-empty code, even a single digit, enables the complete button; clearing the
            // field disables it.
            if (s.length() > 0) {
                completeButton.setEnabled(true);
            } else {
                completeButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Same submit rule as the email screen: search, done, or a hardware Enter key-down
            // triggers the complete button, and true is always returned, so every action is
            // consumed.
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                    actionId == EditorInfo.IME_ACTION_DONE ||
                    event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                completeButton.performClick();
            }

            return true;
        }
    };

    private View.OnClickListener completeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops at the first failed check; validateInput has already shown its toast and
            // scheduled the refocus.
            if  (!validateInput())
                return;

            // The fields are emptied before sending; clearing the code also fires the watcher,
            // which keeps the button disabled until a code is typed again. The values to send
            // survive in the otp and newPassword fields.
            completeButton.setEnabled(false);
            otpEditText.setText("");
            newPasswordEditText.setText("");
            rePasswordEditText.setText("");
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            apiMethod = "pwd_reset";

            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(activity);
                    // The fragment is passed as parser; no ObjectLoadListener is set for the reset
                    // call.
                    resetPasswordRequest.setParser(ForgotPasswordOtpFragment.this);
                    resetPasswordRequest.setOtpCode(otp);
                    // The request receives sentTo, the code, the time and the new password, but no
                    // username.
                    resetPasswordRequest.setSentTo(sentTo);
                    resetPasswordRequest.setRequestTime(time);
                    resetPasswordRequest.setNewPassword(newPassword);
                    resetPasswordRequest.sendRequest();
                }
            });
        }
    };

    /**
     * Reads all three fields, then checks in a fixed order and reports only the first problem:
     * empty code, empty new password, length outside 6 to 35, empty confirmation, mismatch. Each
     * failure schedules a 300 ms refocus of its field and shows a toast, then falls through to
     * return false; only the final else returns true.
     */
    public boolean validateInput() {
        // Returns false with no toast when the views were never created.
        if (rootView == null)
            return false;

        otp = otpEditText.getText().toString().trim();
        // Passwords are trimmed, so leading and trailing spaces are dropped before the length and
        // match checks and before sending.
        newPassword = newPasswordEditText.getText().toString().trim();
        rePassword = rePasswordEditText.getText().toString().trim();

        if (otp.isEmpty()) {
            otpEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    otpEditText.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(otpEditText, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.otp_empty));
        } else if (newPassword.isEmpty()) {
            newPasswordEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordEditText.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(newPasswordEditText, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.new_password_empty));
        } else if (newPassword.length() < 6 || newPassword.length() > 35) {
            newPasswordEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordEditText.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(newPasswordEditText, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_6_to_16));
        } else if (rePassword.isEmpty()) {
            rePasswordEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    rePasswordEditText.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(rePasswordEditText, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.renew_password_empty));
        } else if (!newPassword.equals(rePassword)) {
            newPasswordEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordEditText.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(newPasswordEditText, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.password_not_same));
        } else {
            return true;
        }

        return false;
    }
}
