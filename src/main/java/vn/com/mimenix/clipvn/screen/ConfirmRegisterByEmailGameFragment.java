/*
 * Runs the one-time-code confirmation for registration on the
 * vegaid_confirm_register_by_email_for_game layout. bindViews reads "phone_or_email", shows it
 * masked and focuses the code field after 300 ms, then bindListeners wires the input and both
 * buttons. Confirming validates the trimmed code and waits for AppUrlHelper.provideTime. It then
 * sends a type 26 PaymentRequest carrying the code. Resend waits for the same time callback and
 * sends a type 2 PaymentRequest with the resend flag. onResume tells the host activity which views
 * are touchable.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.SdkSession;

public class ConfirmRegisterByEmailGameFragment extends BaseFragment {
    private TextView messageText, emailText, resendButton, completeButton;
    private EditText otpInput;
    private RelativeLayout otpLayout;
    private String phoneOrEmail, otpCode;
    private ImageView clearButton;
    private TextView logoView;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_confirm_register_by_email_for_game;
    }

    @Override
    protected void setupViews() {
        // Binding is skipped for a detached fragment, since getString and getActivity below need a
        // host activity.
        if (!isAdded()) {
            return;
        }
        // Order matters: the listener setup reads view fields that are only assigned in bindViews.
        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        otpInput.setOnEditorActionListener(editorActionListener);
        resendButton.setOnClickListener(resendListener);
        completeButton.setOnClickListener(completeListener);
    }

    private void bindViews() {
        // phoneOrEmail stays null when no arguments were passed. It is used as both phone number
        // and game code in the requests.
        if (getArguments() != null) {
            phoneOrEmail = getArguments().getString("phone_or_email");
        }
        logoView = (TextView) rootView.findViewById(R.id.logo_register);
        // Only the ZENID account service type hides the registration logo.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            logoView.setVisibility(View.GONE);
        }
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        messageText = (TextView) rootView.findViewById(R.id.message);
        emailText = (TextView) rootView.findViewById(R.id.tv_email);
        resendButton = (TextView) rootView.findViewById(R.id.btn_resendotp);
        completeButton = (TextView) rootView.findViewById(R.id.btn_complete);
        otpInput = (EditText) rootView.findViewById(R.id.et_otp);
        clearButton = (ImageView) rootView.findViewById(R.id.clear_register_username);
        otpLayout = (RelativeLayout) rootView.findViewById(R.id.relative_otp);
        ((VegaIDActivityHome) getActivity()).bindClearButton(otpInput, clearButton);

        // An email is masked with maskEmail. Any other value, empty included, takes the phone
        // branch and goes through maskAllButLast with 2.
        if (AppUtils.isValidEmail(phoneOrEmail)) {
            messageText.setText(getString(R.string.register_by_mail_message));
            emailText.setText(DeviceUtils.maskEmail(phoneOrEmail));
        } else {
            messageText.setText(getString(R.string.register_by_phone_message));
            emailText.setText(DeviceUtils.maskAllButLast(phoneOrEmail, 2));
        }
        // Posting with a 300 ms delay moves the focus and keyboard request off the setup call and
        // onto the UI queue.
        otpLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                otpInput.requestFocus();
                activity.focusAndShowKeyboard(otpInput);
            }
        }, 300);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Done or hardware Enter act like a tap on the complete button. Returning true for every
     * action id consumes the others too.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The action id covers soft keyboards, which often send a null event. The key check
            // counts only ACTION_DOWN so a hardware Enter produces one click.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                completeButton.performClick();
            }
            return true;
        }
    };

    /**
     * Valid means 4 to 10 characters after trimming, both limits inclusive. For example, "12345"
     * passes, while "123" and a 12-character code fail. The trimmed value is kept in otpCode for
     * the request.
     */
    private boolean validateOtp() {
        otpCode = otpInput.getText().toString().trim();
        if (otpCode.isEmpty()) {
            activity.showToast(getString(R.string.code_empty));
            otpLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    otpInput.requestFocus();
                    activity.focusAndShowKeyboard(otpInput);
                }
            }, 300);
        } else if (otpCode.length() < 4 || otpCode.length() > 10) {
            // The delayed keyboard request checks getActivity first, because the fragment can
            // detach during the 300 ms wait.
            otpLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    otpInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(otpInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.otp_length_4_10));
        } else return true;

        // Only the two failing branches reach this return.
        return false;
    }

    private View.OnClickListener completeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateOtp()) {
                activity.showLoadingWithCancel(getString(R.string.loading_please),null);
                // Setters run inside the time callback, so the fetched time is set before
                // fetchSalt is called. The setter order within the callback doesn't change that.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        PaymentRequest mCodeRequest = new PaymentRequest(activity);
                        mCodeRequest.setPhoneNumber(phoneOrEmail);
                        mCodeRequest.setSecretCode(otpCode);
                        mCodeRequest.setGameCode(phoneOrEmail);
                        mCodeRequest.setPaymentType(26);
                        mCodeRequest.setRequestTime(time);
                        mCodeRequest.fetchSalt();
                    }
                });
            }
        }

    };

    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A 1.5 second disable blocks repeated resend taps. The Handler is created on the UI
            // thread that runs onClick.
            resendButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resendButton != null) {
                        resendButton.setEnabled(true);
                    }
                }
            }, 1500);
            // Each resend shows the loading dialog and builds a fresh request; nothing here
            // depends on the code field.
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {
                    PaymentRequest mPhoneSMS = new PaymentRequest(activity);
                    mPhoneSMS.setPaymentType(2);
                    mPhoneSMS.setGameCode(phoneOrEmail);
                    mPhoneSMS.setPhoneNumber(phoneOrEmail);
                    mPhoneSMS.setRequestTime(time);
                    mPhoneSMS.setResend(true);
                    mPhoneSMS.fetchSalt();
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // On resume the host's touchable views are replaced with the code area and both buttons.
        ArrayList<View> list = new ArrayList<View>();
        list.add(otpLayout);
        list.add(completeButton);
        list.add(resendButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(list);
    }
}
