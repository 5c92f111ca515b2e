/*
 * Confirms a new email address or phone number with the one-time code sent to it and, for some
 * accounts, the identity card number on record. setupViews reads "phone_or_email" and then binds
 * views and listeners. The confirm button, also fired from the keyboard, runs validateInputs,
 * which stores the trimmed entries. After AppUrlHelper.provideTime it sends an EmailVerifyRequest
 * or a PhoneVerifyRequest, chosen by the email check. Resend uses ChangeEmail or
 * ChangePhoneController instead, and sends nothing for a value that is neither a valid email nor a
 * valid phone number.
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
import vn.com.mimenix.clipvn.account.ChangeEmail;
import vn.com.mimenix.clipvn.account.ChangePhoneController;
import vn.com.mimenix.clipvn.account.EmailVerifyRequest;
import vn.com.mimenix.clipvn.account.PhoneVerifyRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.SdkSession;

public class ConfirmUpdateEmailOrPhoneFragment extends BaseFragment {
    private TextView titleText, mailOrPhoneText, messageText, resendButton, confirmButton;
    private EditText identityCardInput, otpInput;
    private RelativeLayout otpLayout, identityCardLayout;
    private ImageView clearPhoneButton, clearIdentityButton;
    private String phoneOrEmail, otpCode, identityCardCode;
    private TextView logoView;

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_confirm_update_email_or_phone_fragment;
    }

    @Override
    protected void setupViews() {
        // Nothing is bound while the fragment is detached, since getString and getActivity need a
        // host activity.
        if (!isAdded()) {
            return;
        }
        // This is read here, before bindViews, because bindViews calls isEmpty on phoneOrEmail.
        if (getArguments() != null) {
            phoneOrEmail = getArguments().getString("phone_or_email");
        }
        // bindListeners uses the confirm and resend button fields, which bindViews assigns, so
        // this order is required.
        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(confirmListener);
        resendButton.setOnClickListener(resendListener);
    }

    private void bindViews() {
        logoView = (TextView) rootView.findViewById(R.id.logo_register);
        // The registration logo is hidden only for the ZENID account service type.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            logoView.setVisibility(View.GONE);
        }
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        titleText = (TextView) rootView.findViewById(R.id.title);
        mailOrPhoneText = (TextView) rootView.findViewById(R.id.mail_phone);
        messageText = (TextView) rootView.findViewById(R.id.message);
        resendButton = (TextView) rootView.findViewById(R.id.btn_resendotp);
        confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm_complete);
        clearPhoneButton = (ImageView) rootView.findViewById(R.id.clear_phone_number);
        otpInput = (EditText) rootView.findViewById(R.id.et_otp);
        identityCardInput = (EditText) rootView.findViewById(R.id.et_cmt);
        clearIdentityButton = (ImageView) rootView.findViewById(R.id.clear_cmt);
        otpLayout = (RelativeLayout) rootView.findViewById(R.id.relative_new_otp);
        identityCardLayout = (RelativeLayout) rootView.findViewById(R.id.identity_card);
        ((VegaIDActivityHome) getActivity()).bindClearButton(otpInput, clearPhoneButton);
        ((VegaIDActivityHome) getActivity()).bindClearButton(identityCardInput, clearIdentityButton);

        // With an empty value the title and masked text keep whatever the layout defines.
        // Otherwise an email is masked with maskEmail, and any other value is treated as a phone
        // number and masked with maskAllButLast and 2.
        if (!phoneOrEmail.isEmpty()) {
            if (AppUtils.isValidEmail(phoneOrEmail)) {
                titleText.setText(getString(R.string.confirm_update_mail_title));
                mailOrPhoneText.setText(DeviceUtils.maskEmail(phoneOrEmail));

            } else {
                titleText.setText(getString(R.string.confirm_update_phone_title));
                mailOrPhoneText.setText(DeviceUtils.maskAllButLast(phoneOrEmail, 2));
            }
        }
        // The OTP field gets focus and the keyboard 300 ms later through the layout's UI queue,
        // after setup returns.
        otpLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                otpInput.requestFocus();
                activity.focusAndShowKeyboard(otpInput);
            }
        }, 300);

        // The identity card field is only shown when the account has an identity card on record
        if (!SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969") && !SdkSession.getInstance().account.mIdentity_Card.isEmpty()) {
            // The editor listener is set on exactly one field, the last visible input. With the
            // card field shown, Done in the OTP field does not reach confirmButton through this
            // listener.
            identityCardLayout.setVisibility(View.VISIBLE);
            identityCardInput.setOnEditorActionListener(editorActionListener);
        } else {
            // With the card field gone, the OTP field is the last input and takes the listener
            // instead.
            identityCardLayout.setVisibility(View.GONE);
            otpInput.setOnEditorActionListener(editorActionListener);
        }

    }

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Done or hardware Enter act as a tap on confirm. Every action id returns true, so other
     * keyboard actions are consumed.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // The null check covers soft keyboards that send only an action id. Counting only
            // ACTION_DOWN makes one Enter press click once.
            if ((actionId == EditorInfo.IME_ACTION_DONE) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                    event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                confirmButton.performClick();
            }
            return true;
        }
    };

    /**
     * Checks run in a fixed order: OTP empty, OTP length 4 to 10, card not required, card empty,
     * card mismatch. Only the first failure is reported, so with both fields wrong just the OTP
     * message appears. Both trimmed entries are stored in fields for the request callbacks.
     */
    private boolean validateInputs() {
        otpCode = otpInput.getText().toString().trim();
        identityCardCode = identityCardInput.getText().toString().trim();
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
            otpLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed keyboard request stops if the fragment was detached during the
                    // 300 ms wait, before getActivity is used.
                    if (!isAdded()) {
                        return;
                    }
                    otpInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(otpInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.otp_length_4_10));
        } else if (SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969") || SdkSession.getInstance().account.mIdentity_Card.isEmpty()) {
            // This is the same condition that hides the card field in bindViews. When it holds,
            // any typed card text is ignored and validation passes.
            return true;
        } else if (identityCardCode.isEmpty()) {
            // An empty card entry refocuses the card field after 300 ms.
            activity.showToast(getString(R.string.identity_card_empty));
            identityCardLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    identityCardInput.requestFocus();
                    activity.focusAndShowKeyboard(identityCardInput);
                }
            }, 300);
        } else if (!identityCardCode.equals(SdkSession.getInstance().account.mIdentity_Card)) {
            // The comparison with the stored value is exact and case-sensitive after trimming.
            // With "AB123" stored, " AB123 " passes and "ab123" fails.
            activity.showToast(getString(R.string.identity_card_not_true));
            identityCardLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    identityCardInput.requestFocus();
                    activity.focusAndShowKeyboard(identityCardInput);
                }
            }, 300);
        } else return true;

        return false;
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the account's stored card value is sent, never the typed text. When the card
            // field is shown, validateInputs has already required the typed text to match it.
            if (validateInputs()) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                //Email or phone
                if (AppUtils.isValidEmail(phoneOrEmail)) {
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            EmailVerifyRequest sEmailOTP = new EmailVerifyRequest(activity);
                            sEmailOTP.setEmail(phoneOrEmail);
                            // The email request takes the OTP through setSessionCode. The phone
                            // request below takes it through setSecretCode and sends an empty
                            // session code instead.
                            sEmailOTP.setSessionCode(otpCode);
                            sEmailOTP.setRequestTime(time);
                            // verify account's step: the verify listener hears the result
                            sEmailOTP.setFromResult(true);
                            sEmailOTP.setOtpCode(SdkSession.getInstance().account.mIdentity_Card);
                            sEmailOTP.sendVerifyRequest();
                        }
                    });
                } else {
                    AppUrlHelper.provideTime(activity, new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            // As with email, the request is built inside the time callback, so the
                            // fetched time is set before sendVerifyRequest.
                            PhoneVerifyRequest phoneOTP = new PhoneVerifyRequest(activity);
                            phoneOTP.setPhone(phoneOrEmail);
                            phoneOTP.setSecretCode(otpCode);
                            phoneOTP.setRequestTime(time);
                            phoneOTP.setSessionCode("");
                            phoneOTP.setFromResult(true);
                            phoneOTP.setOtpCode(SdkSession.getInstance().account.mIdentity_Card);
                            phoneOTP.sendVerifyRequest();
                        }
                    });
                }

            }
        }
    };

    private View.OnClickListener resendListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resend is disabled for 1.5 seconds by a Handler on the UI thread to block repeated
            // taps.
            resendButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resendButton != null) {
                        resendButton.setEnabled(true);
                    }
                }
            }, 1500);
            // The loading dialog is shown only inside a branch. A value that is neither a valid
            // email nor a valid phone number only disables the button briefly.
            if (AppUtils.isValidEmail(phoneOrEmail)) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        // The email resend carries the stored card value as its code. enableResend
                        // is set before changeEmail is called with the fetched time.
                        ChangeEmail sChangeEmail = new ChangeEmail(activity);
                        sChangeEmail.setCode(SdkSession.getInstance().account.mIdentity_Card);
                        sChangeEmail.enableResend();
                        sChangeEmail.setEmail(phoneOrEmail);
                        sChangeEmail.setRequestTime(time);
                        sChangeEmail.changeEmail();
                    }
                });
            } else if (AppUtils.isValidPhoneNumber(phoneOrEmail)) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        // The phone resend passes the stored card value as extra info and sets
                        // update mode and the resend flag before sending.
                        ChangePhoneController sChangePhone = new ChangePhoneController(activity);
                        sChangePhone.setPhoneNumber(phoneOrEmail);
                        sChangePhone.setExtraInfo(SdkSession.getInstance().account.mIdentity_Card);
                        sChangePhone.enableUpdateMode();
                        sChangePhone.setRequestTime(time);
                        sChangePhone.setResend(true);
                        sChangePhone.sendChangePhoneRequest();
                    }
                });
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registers the OTP area, the card area and the confirm button as the host's touchable
        // views after clearing the old ones. The card area is added whether it is visible or gone,
        // and the resend button is not in this list.
        ArrayList<View> list = new ArrayList<View>();
        list.add(otpLayout);
        list.add(identityCardLayout);
        list.add(confirmButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(list);
    }
}
