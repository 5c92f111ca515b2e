/*
 * Runs the step of email registration where the user enters the one-time code sent to an email
 * address and submits it for verification. setupViews reads the target address from the fragment
 * arguments. bindViews then fills and focuses the views, and setupListeners wires the buttons. The
 * Done key and the complete button both pass through validateOtp, which stores the trimmed code in
 * otpCode before the verify request reads it. Every network request is built only after
 * AppUrlHelper.provideTime delivers a time string, which becomes the request time. A successful
 * verification leads to a profile fetch, and failures are reported by toast.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.os.Handler;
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ProfileTask;
import vn.com.mimenix.clipvn.account.SendOtpRequest;
import vn.com.mimenix.clipvn.account.VerifyOtpRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.register.LoginFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class ConfirmEmailRegisterFragment extends BaseFragment {

    private EditText otpInput;
    /**
     * Last trimmed input read by validateOtp. The verify request sends this value, so validateOtp
     * must run before submitting or a stale or null code goes out.
     */
    private String otpCode;
    /**
     * Email address the code was sent to, read from the arguments under the key "send email or
     * phone number". It is shown masked, and it is sent as the data of a resend and as the account
     * of a verify request.
     */
    private String sentTo;
    private TextView completeButton;
    private TextView emailText;
    private TextView resendButton;
    private TextView backButton;
    private RelativeLayout otpLayout;
    private TextView titleView;
    private ImageView clearButton;
    private TextView messageView;
    private TextView logoView;

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_email_register_fragment;

    }

    /**
     * Order matters: sentTo must be read before bindViews, which masks it into emailText.
     * bindViews must also run before setupListeners, which attaches listeners to the views it
     * binds. getArguments() returns null if no bundle was set, so this screen must be opened with
     * arguments.
     */
    @Override
    protected void setupViews() {
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        sentTo = getArguments().getString("send email or phone number");
        bindViews();
        setupListeners();
    }

    private void setupListeners() {
        // Registers the OTP container and the complete button as the activity's touchable views,
        // clearing the previous set first. onResume registers the input field instead of its
        // container, and the set from whichever call runs last stays in effect.
        ArrayList<View> arr = new ArrayList<>();
        arr.add(otpLayout);
        arr.add(completeButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(arr);

        completeButton.setOnClickListener(completeListener);
        otpLayout.setOnClickListener(focusListener);
        resendButton.setOnClickListener(resendListener);
        backButton.setOnClickListener(backListener);
    }

    private void bindViews() {
        backButton = (TextView) rootView.findViewById(R.id.btn_back_login);
        otpLayout = (RelativeLayout) rootView.findViewById(R.id.relative_otp);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_register_username);
        resendButton = (TextView) rootView.findViewById(R.id.btn_resendotp);
        logoView = (TextView) rootView.findViewById(R.id.logo_register);
        // The logo is hidden only when the session's account service type is ZENID; otherwise it
        // keeps the layout's visibility.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            logoView.setVisibility(View.GONE);
        }
        titleView = (TextView) rootView.findViewById(R.id.confirm_title);
        messageView = (TextView) rootView.findViewById(R.id.message);
        emailText = (TextView) rootView.findViewById(R.id.tv_email);
        completeButton = (TextView) rootView.findViewById(R.id.btn_complete);
        otpInput = (EditText) rootView.findViewById(R.id.et_otp);

        emailText.setText(DeviceUtils.maskEmail(sentTo));
        titleView.setText(getString(R.string.confirm_register_email_title));
        messageView.setText(getString(R.string.confirm_register_email_message));

        otpInput.setOnEditorActionListener(editorActionListener);
        activity.bindClearButton(otpInput, clearButton);

        // Letting the scroll view take focus before its children means a touch anywhere in it can
        // pull focus away from the OTP field. Returning false from onTouch leaves the event to
        // normal scrolling and click handling.
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
        // After 300 ms the field is focused and the soft keyboard requested. The delay gives the
        // view time to be laid out, and the null check skips the work if the fragment has been
        // detached in the meantime.
        otpLayout.postDelayed(new Runnable() {
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                otpInput.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(otpInput, 0);
            }
        }, 300);
    }

    /**
     * Returns to LoginFragment when the session's serviceOTT is NHAC and to LoginFragment2 for any
     * other value, with null arguments in both cases.
     */
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                activity.openFragment(new LoginFragment(), null);
            } else
                activity.openFragment(new LoginFragment2(), null);
        }
    };
    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Block repeated taps on resend for a short moment
            resendButton.setEnabled(false);
            // Re-enables resend 1500 ms later. A second tap inside that window is ignored because
            // the button is disabled.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resendButton != null)
                        resendButton.setEnabled(true);
                }
            }, 1500);

            // The loading dialog is shown before the time lookup. The send request is built only
            // inside the provideTime callback, because it needs that result as its request time.
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String result) {
                    SendOtpRequest sendOtpRequest = new SendOtpRequest(activity);
                    sendOtpRequest.setData(sentTo);
                    sendOtpRequest.setAction("resend otp email");
                    sendOtpRequest.setEmail("0");
                    sendOtpRequest.setOtpType("2");
                    sendOtpRequest.setRequestTime(result);
                    sendOtpRequest.setForceUpdate(false);
                    sendOtpRequest.sendOtp();
                }
            });
        }
    };

    private View.OnClickListener focusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            otpInput.requestFocus();
            activity.focusAndShowKeyboard(otpInput);
        }
    };

    /**
     * Handles the Done action or an Enter key-down. A valid code triggers the complete button
     * through performClick, which validates the input a second time. Returning true marks every
     * editor action as consumed, including ones that do nothing here.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (validateOtp()) {
                    completeButton.performClick();
                }
            }
            return true;
        }
    };

    /**
     * Only a code that passes validateOtp is submitted. The verify request carries sentTo as the
     * account and otpCode as the code, and it reports to registerCallback. Retry is turned off.
     */
    private View.OnClickListener completeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validateOtp()) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String result) {
                        VerifyOtpRequest verifyOtpRequest = new VerifyOtpRequest(activity);
                        verifyOtpRequest.setRequestType("2");
                        verifyOtpRequest.setRemoveFlag("0");
                        verifyOtpRequest.setRequestTime(result);
                        verifyOtpRequest.setVerifyCode("register normal");
                        verifyOtpRequest.setAccount(sentTo);
                        verifyOtpRequest.setRetryEnabled(false);
                        verifyOtpRequest.setOtpCode(otpCode);
                        verifyOtpRequest.setVerifyType("1");
                        verifyOtpRequest.setCallback(registerCallback);
                        verifyOtpRequest.send();
                    }
                });
            }
        }
    };

    /**
     * onError shows the message with code -404, closes the progress dialog and logs the same "21"
     * error event that an unsuccessful result logs.
     */
    private ObjectLoadListener registerCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.showErrorToast(-404, error);
            activity.dismissProgress();
            activity.logSelectContent("21", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean success, ListItem objects, ApiResponse response) {
            activity.dismissProgress();
            // On success it logs event "22", hides the keyboard, waits for a fresh request time,
            // and then fetches the profile in mode 0 with the normal login type.
            if (success) {
                activity.logSelectContent("22", "CONFIRM-EMAIL-SUCCESS", "ACCOUNT-INFORMATION");
                AppUrlHelper.hideKeyboard(activity);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String result) {
                        ProfileTask task = new ProfileTask(activity, null);
                        task.setMode(0);
                        task.setRequestTime(result);
                        task.setLoginType(VegaIdSdkHelper.LoginType.NORMAL_LOGIN);
                        task.fetchProfile();
                    }
                });
            }
            else {
                activity.logSelectContent("21", "CONFIRM-EMAIL-ERROR", "ACCOUNT-INFORMATION");
                // Codes -102 and -103 both show the access-token message and set the activity
                // state to -102, so either code leaves the activity in the same state.
                if (response.errorCode == -102 || response.errorCode == -103) {
                    activity.showErrorToast(response.errorCode, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else {
                    try {
                        // If the response text is not JSON or has no "message" key, the message
                        // read by the API layer is shown instead.
                        JSONObject jsonObject = new JSONObject(response.toString());
                        activity.showErrorToast(response.errorCode, jsonObject.getString("message"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        activity.showErrorToast(response.errorCode, response.message);
                    }
                }
            }
        }
    };

    /**
     * Trims the input into otpCode and accepts lengths from 4 to 10 inclusive. For example, "
     * 12345 " becomes "12345" with 5 characters and passes. "123" fails with the length toast, and
     * input that is only spaces trims to empty and gets the empty-code toast. Both failures
     * refocus the field and ask for the keyboard after 300 ms.
     */
    public boolean validateOtp() {
        otpCode = otpInput.getText().toString().trim();
        if (otpCode.isEmpty()) {
            otpLayout.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    otpInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(otpInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.code_empty));
            return false;
        } else if (otpCode.length() >= 4 && otpCode.length() <= 10) {
            return true;
        } else {
            otpLayout.postDelayed(new Runnable() {
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    otpInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(otpInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.otp_length_4_10));
            return false;
        }
    }
    /**
     * Each resume swaps the touchable set to the input field and the complete button, hides the
     * clear image, and focuses the field again.
     */
    @Override
    public void onResume() {
        super.onResume();
        // set touchable views
        ArrayList<View> arr = new ArrayList<>();
        arr.add(otpInput);
        arr.add(completeButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(arr);
        clearButton.setVisibility(View.GONE);
        otpInput.requestFocus();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.register_notice1);
    }

}
