/*
 * Runs the phone-number variant of registration confirmation, reusing the email confirmation
 * layout with phone-specific title, message and masking. setupViews does its work only while the
 * fragment is attached. It reads the number from the arguments, then bindViews fills and focuses
 * the views and setupListeners wires them. Resend and submit both wait for
 * AppUrlHelper.provideTime before building their request. resendRequested records which of the two
 * ran last. On success the server's message is shown, if present, and the profile is fetched;
 * failures are reported much as in the email screen.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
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

public class ConfirmPhoneRegisterFragment extends BaseFragment {

    private EditText otpInput;
    private String otpCode;
    /**
     * Phone number the code was sent to, taken from the arguments under "send email or phone
     * number". It is displayed through maskAllButLast and sent as the data of a resend and as the
     * account of a verify request.
     */
    private String sentTo;
    private TextView completeButton;
    private TextView emailText;
    private TextView resendButton;
    private TextView backButton;
    /**
     * Set to true by resendListener and reset to false by submitOtp, so it reflects whether the
     * latest request started here was a resend.
     */
    private boolean resendRequested = false;
    private RelativeLayout otpLayout;
    private ImageView clearButton;
    private TextView titleView;
    private TextView messageView;
    private TextView logoView;

    @Override
    protected int getLayoutId() {
        // Same layout as the email screen; bindViews replaces the title and message with phone
        // strings and makes the resend button visible.
        return R.layout.confirm_email_register_fragment;
    }

    @Override
    protected void setupViews() {
        // Binding and listener setup run only while the fragment is attached, since both rely on
        // the activity, and getArguments() must return a bundle.
        if (isAdded()) {
            sentTo = getArguments().getString("send email or phone number");
            bindViews();
            setupListeners();
        }
    }

    private void setupListeners() {
        ArrayList<View> arr = new ArrayList<>();
        arr.add(otpLayout);
        arr.add(completeButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(arr);
        completeButton.setOnClickListener(completeListener);
        resendButton.setOnClickListener(resendListener);
        backButton.setOnClickListener(backListener);
        otpInput.setOnEditorActionListener(editorActionListener);
        otpLayout.setOnClickListener(focusListener);
    }

    private void bindViews() {
        // The back-arrow and action-bar settings are made here, inside bindViews, so they are also
        // skipped when the fragment is not attached.
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        logoView = (TextView) rootView.findViewById(R.id.logo_register);
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            logoView.setVisibility(View.GONE);
        }
        otpLayout = (RelativeLayout) rootView.findViewById(R.id.relative_otp);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_register_username);
        backButton = (TextView) rootView.findViewById(R.id.btn_back_login);
        resendButton = (TextView) rootView.findViewById(R.id.btn_resendotp);
        resendButton.setVisibility(View.VISIBLE);
        titleView = (TextView) rootView.findViewById(R.id.confirm_title);
        messageView = (TextView) rootView.findViewById(R.id.message);
        emailText = (TextView) rootView.findViewById(R.id.tv_email);
        completeButton = (TextView) rootView.findViewById(R.id.btn_complete);
        otpInput = (EditText) rootView.findViewById(R.id.et_otp);

        // The number is shown through DeviceUtils.maskAllButLast with a count of 3, not through
        // the email masking used by the other screen.
        emailText.setText(DeviceUtils.maskAllButLast(sentTo, 3));
        titleView.setText(getString(R.string.confirm_register_by_phone_title));
        messageView.setText(getString(R.string.confirm_register_by_phone_message));
        activity.bindClearButton(otpInput, clearButton);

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
        // The delayed focus is posted on the input itself. The 300 ms pause and the null-activity
        // check serve the same purpose as in validateOtp.
        otpInput.postDelayed(new Runnable() {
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

    private View.OnClickListener focusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            otpInput.requestFocus();
            activity.focusAndShowKeyboard(otpInput);
        }
    };

    /**
     * Goes to LoginFragment for the NHAC service and to LoginFragment2 for any other service, with
     * null arguments.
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
    /**
     * Unlike the email screen, resend is never disabled between taps, so each tap opens a loading
     * dialog and sends another request. The flag is set before the asynchronous time lookup, so it
     * is already true when the request is built.
     */
    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            resendRequested = true;
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String result) {
                    SendOtpRequest sendOtpRequest = new SendOtpRequest(activity);
                    sendOtpRequest.setData(sentTo);
                    sendOtpRequest.setAction("confirm register phone");
                    sendOtpRequest.setEmail("0");
                    sendOtpRequest.setOtpType("2");
                    sendOtpRequest.setRequestTime(result);
                    sendOtpRequest.setForceUpdate(false);
                    sendOtpRequest.sendOtp();
                }
            });
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Besides Done and an Enter key-down, the Search action also submits. The code is
            // validated here and again by completeListener, and true is returned for every action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (keyEvent != null && keyEvent.getAction() == keyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                if (validateOtp()) {
                    completeButton.performClick();
                }
            }
            return true;
        }
    };

    /**
     * onError shows the message with code -404, closes the progress dialog and logs the "23" error
     * event.
     */
    private ObjectLoadListener registerCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.showErrorToast(-404, error);
            activity.dismissProgress();
            activity.logSelectContent("23", "CONFIRM-PHONE-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean success, ListItem objects, ApiResponse response) {
            activity.dismissProgress();
            // On success, event "24" is logged and the response's "message" field is shown as a
            // plain toast. If the text is not JSON or has no such key, no toast appears, but the
            // keyboard is still hidden and the profile fetch still runs.
            if (success) {
                activity.logSelectContent("24", "CONFIRM-PHONE-SUCCESS", "ACCOUNT-INFORMATION");
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    activity.showToast(jsonObject.getString("message"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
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

            } else {
                activity.logSelectContent("23", "CONFIRM-PHONE-ERROR", "ACCOUNT-INFORMATION");
                // -102 and -103 share the access-token message and both leave currentState at
                // -102. Other codes show the response's "message", or the API layer's message as a
                // fallback.
                if (response.errorCode == -102 || response.errorCode == -103) {
                    activity.showErrorToast(response.errorCode, activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else {
                    try {
                        // Non-JSON text or a missing "message" key shows the message read by the
                        // API layer instead.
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
    private View.OnClickListener completeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (validateOtp()) {
                submitOtp();
            }
        }
    };

    /**
     * Clears resendRequested, shows the loading dialog and, once provideTime answers, sends
     * otpCode for sentTo to registerCallback. It reads otpCode as stored, so callers must run
     * validateOtp first, as completeListener does. Unlike the email screen, this request sets no
     * verify code string.
     */
    private void submitOtp() {
        resendRequested = false;
        activity.showLoadingWithCancel(getString(R.string.loading_please), null);
        AppUrlHelper.provideTime(activity, new OnTimeListener() {
            @Override
            public void onResult(String result) {
                VerifyOtpRequest verifyOtpRequest = new VerifyOtpRequest(activity);
                verifyOtpRequest.setRequestType("2");
                verifyOtpRequest.setRemoveFlag("0");
                verifyOtpRequest.setAccount(sentTo);
                verifyOtpRequest.setRetryEnabled(false);
                verifyOtpRequest.setRequestTime(result);
                verifyOtpRequest.setOtpCode(otpCode);
                verifyOtpRequest.setCallback(registerCallback);
                verifyOtpRequest.setVerifyType("1");
                verifyOtpRequest.send();
            }
        });
    }

    /**
     * Trims the input into otpCode, rejects empty input, and accepts 4 to 10 characters inclusive.
     * For example, "9876" passes, "98765432101" with 11 characters gets the length toast, and "
     * " trims to empty and gets the empty-code toast. Each failure refocuses the field and
     * requests the keyboard after 300 ms.
     */
    public boolean validateOtp() {
        otpCode = otpInput.getText().toString().trim();
        if (otpCode.isEmpty()) {
            otpInput.postDelayed(new Runnable() {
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
            otpInput.postDelayed(new Runnable() {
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
     * Each resume makes the input field and complete button the touchable views, replacing the
     * container registered in setupListeners, and refocuses the field. Unlike the email screen, it
     * leaves the clear image's visibility unchanged.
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
        otpInput.requestFocus();
    }

    /**
     * Uses the same register_notice1 title as the email confirmation screen.
     */
    @Override
    protected String getTitle() {
        return getString(R.string.register_notice1);
    }

}
