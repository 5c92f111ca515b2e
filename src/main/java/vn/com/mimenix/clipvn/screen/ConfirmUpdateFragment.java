/*
 * Lets the user confirm a change of the account's email or phone number by entering one-time
 * codes. setupViews reads three values from the fragment arguments: whether the change is for
 * email, the new contact value, and a message. bindViews then shows either one or two OTP fields,
 * plus an identity card field, based on the verification status and identity card stored on the
 * SdkSession account. bindListeners wires the confirm button and the keyboard action, which both
 * run submit. submit runs validateInput, which copies the trimmed inputs into fields, and then
 * sends an email or phone verify request. Every request, including the resend ones, first asks
 * AppUrlHelper.provideTime for a request time and builds the request object inside that callback.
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
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ChangeEmail;
import vn.com.mimenix.clipvn.account.ChangePhoneController;
import vn.com.mimenix.clipvn.account.EmailVerifyRequest;
import vn.com.mimenix.clipvn.account.PhoneVerifyRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.DeviceUtils;

public class ConfirmUpdateFragment extends BaseFragment {
    private EditText oldOtpEdit;
    private EditText newOtpEdit;
    private EditText identityCardEdit;
    private TextView titleText;
    private TextView contactText;
    /**
     * The new email or phone value, taken from the arguments. It is shown masked, it is sent with
     * every request, and submit and validateInput test it with isValidEmail to pick the email or
     * phone path.
     */
    private String contactValue;
    /**
     * Taken from the arguments. It picks the titles, hints and masking in bindViews and the resend
     * route. submit and validateInput do not use it; they decide by the format of contactValue.
     */
    private boolean sendToEmail;
    private RelativeLayout newOtpLayout;
    private RelativeLayout oldOtpLayout;
    private RelativeLayout identityCardLayout;
    private TextView resendButton;
    private TextView confirmButton;
    /**
     * newOtp, identityCard and oldOtp are written by validateInput on every submit attempt. The
     * provideTime callbacks in submit read them later, so they hold the values from the most
     * recent successful validation.
     */
    private String newOtp;
    private String identityCard;
    private String oldOtp;
    private TextView subtitleText;
    private ImageView clearOldOtpButton;
    private ImageView clearPhoneButton;
    private ImageView clearIdentityButton;
    private ImageView otpLogo;
    private String message;

    /**
     * Keyboard action handler; it is attached to only one field, in bindListeners. It returns true
     * in every case, so the action counts as handled even when it does not submit.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Because && binds tighter than ||, the Enter branch needs a non-null event that is a
            // key-down of Enter. Search and Done submit whatever the event is.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                submit();
            }
            return true;
        }
    };

    /**
     * Resends the code to the new contact. Email goes through ChangeEmail and phone goes through
     * ChangePhoneController, each built only after the request time arrives.
     */
    private View.OnClickListener resendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disables the button for 1500 ms so repeated taps cannot queue several resends. The
            // Handler is created on the click thread, so the re-enable runs there as well.
            resendButton.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (resendButton != null) {
                        resendButton.setEnabled(true);
                    }

                }
            }, 1500);

            if (sendToEmail) {
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        ChangeEmail changeEmailRequest = new ChangeEmail(activity);
                        changeEmailRequest.setCode(SdkSession.getInstance().account.mIdentity_Card);
                        changeEmailRequest.setSendToPhone(true);
                        changeEmailRequest.setRequestTime(requestTime);
                        changeEmailRequest.setEmail(contactValue);
                        changeEmailRequest.setAction("resend otp email");
                        changeEmailRequest.changeEmail();
                    }
                });
            } else {
                // The loading dialog is shown only on the phone route, before the time lookup
                // starts.
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        ChangePhoneController changePhoneRequest = new ChangePhoneController(activity);
                        changePhoneRequest.setExtraInfo(SdkSession.getInstance().account.mIdentity_Card);
                        changePhoneRequest.setResend(false);
                        changePhoneRequest.setRequestTime(requestTime);
                        changePhoneRequest.setPhoneNumber(contactValue);
                        changePhoneRequest.sendChangePhoneRequest();
                    }
                });
            }
        }
    };

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            submit();
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.confirm_update_info;
    }

    /**
     * The arguments must be read before bindViews, because bindViews branches on sendToEmail and
     * displays contactValue. getArguments() must be non-null, and its keys must match the ones the
     * caller used.
     */
    @Override
    protected void setupViews() {
        if (isAdded()) {
            activity.backNavigationImage.setVisibility(View.VISIBLE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            message = getArguments().getString("message");
            sendToEmail = getArguments().getBoolean("send email or phone number");
            contactValue = getArguments().getString("confirm update email or phone");
            bindViews();
            bindListeners();
        }
    }

    /**
     * Rebuilds the same touchable-view list as bindListeners and registers it again with the host
     * after clearing it, so the host holds this screen's views whenever the fragment returns to
     * the foreground. The cast requires the host to be VegaIDActivityHome.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(newOtpLayout);
        touchableViews.add(oldOtpLayout);
        touchableViews.add(identityCardLayout);
        touchableViews.add(confirmButton);
        touchableViews.add(resendButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
        oldOtpEdit.requestFocus();
    }

    private void bindListeners() {
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(newOtpLayout);
        touchableViews.add(oldOtpLayout);
        touchableViews.add(identityCardLayout);
        touchableViews.add(confirmButton);
        touchableViews.add(resendButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        confirmButton.setOnClickListener(confirmClickListener);

        // Only the last visible field gets the keyboard action. That is the identity card field
        // when it is shown (the stored value is neither the fixed literal nor empty), otherwise
        // the new-OTP field. This condition must stay the same as the visibility rule in
        // bindViews.
        if (!SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969") && !SdkSession.getInstance().account.mIdentity_Card.equals("")) {
            identityCardEdit.setOnEditorActionListener(editorActionListener);
        } else {
            newOtpEdit.setOnEditorActionListener(editorActionListener);
        }

        resendButton.setOnClickListener(resendClickListener);

        // Tapping anywhere on a row moves focus into that row's field and opens the keyboard.
        newOtpLayout.setOnClickListener(createFocusClickListener(newOtpEdit));
        oldOtpLayout.setOnClickListener(createFocusClickListener(oldOtpEdit));
        identityCardLayout.setOnClickListener(createFocusClickListener(identityCardEdit));
    }

    /**
     * Looks up the views, links each clear icon to its field, and configures the form for the
     * chosen channel. A verification status of 0 hides the old-OTP row and shows only the masked
     * new contact. Any other status shows the old-OTP row and "new - current" masked values. The
     * identity row follows the same rule in both branches.
     */
    private void bindViews() {
        titleText = (TextView) rootView.findViewById(R.id.confirm_update_title);
        newOtpLayout = (RelativeLayout) rootView.findViewById(R.id.relative_new_otp);
        oldOtpLayout = (RelativeLayout) rootView.findViewById(R.id.relative_old_otp);
        clearOldOtpButton = (ImageView) rootView.findViewById(R.id.clear_otp_old);
        oldOtpEdit = (EditText) rootView.findViewById(R.id.et_otp_old);
        otpLogo = (ImageView) rootView.findViewById(R.id.otp_logo);
        identityCardLayout = (RelativeLayout) rootView.findViewById(R.id.identity_card);
        subtitleText = (TextView) rootView.findViewById(R.id.confirm_update_title1);
        contactText = (TextView) rootView.findViewById(R.id.mail_phone);
        resendButton = (TextView) rootView.findViewById(R.id.btn_resendotp);
        confirmButton = (TextView) rootView.findViewById(R.id.btn_confirm_complete);
        identityCardEdit = (EditText) rootView.findViewById(R.id.et_cmt);
        newOtpEdit = (EditText) rootView.findViewById(R.id.et_otp);
        clearIdentityButton = (ImageView) rootView.findViewById(R.id.clear_cmt);
        clearPhoneButton = (ImageView) rootView.findViewById(R.id.clear_phone_number);
        activity.bindClearButton(newOtpEdit, clearPhoneButton);
        activity.bindClearButton(identityCardEdit, clearIdentityButton);
        activity.bindClearButton(oldOtpEdit, clearOldOtpButton);
        if (sendToEmail) {
            subtitleText.setText(getString(R.string.confirm_update_email_title));
            titleText.setText(getString(R.string.update_email));
            // Status 0 means only one code is requested, so the new-OTP field gets the generic OTP
            // hint instead of the "new code" hint.
            if (SdkSession.getInstance().account.mVerify_Email_Status == 0) {
                newOtpEdit.setHint(getString(R.string.input_otp));
                oldOtpLayout.setVisibility(View.GONE);
                contactText.setText(DeviceUtils.maskEmail(contactValue));
            } else {
                oldOtpLayout.setVisibility(View.VISIBLE);
                newOtpEdit.setHint(getString(R.string.new_otp_email_code));
                oldOtpEdit.setHint(getString(R.string.old_otp_email_code));
                contactText.setText(DeviceUtils.maskEmail(contactValue) + " - " + DeviceUtils.maskEmail(SdkSession.getInstance().account.mEmail));

            }
            if (!SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969") && !SdkSession.getInstance().account.mIdentity_Card.equals("")) {
                identityCardLayout.setVisibility(View.VISIBLE);
            } else {
                identityCardLayout.setVisibility(View.GONE);
            }
            // Delayed 300 ms so the views are laid out before focus and the soft keyboard are
            // requested. The getActivity() check skips this work if the fragment has been detached
            // in the meantime.
            oldOtpEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    // Chooses the first visible code field. This depends on the visibility set
                    // just above, so the runnable must be posted after that branch.
                    EditText target = oldOtpLayout.getVisibility() == View.VISIBLE ? oldOtpEdit : newOtpEdit;
                    target.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(target, 0);
                }
            }, 300);
        } else {
            // The phone path uses the same status rule as email, but based on the account's mobile
            // verification status.
            if (SdkSession.getInstance().account.mVerify_Mobile_Status == 0) {
                oldOtpLayout.setVisibility(View.GONE);
                contactText.setText(DeviceUtils.maskAllButLast(contactValue, 2));
            } else {
                oldOtpLayout.setVisibility(View.VISIBLE);
                contactText.setText(DeviceUtils.maskAllButLast(contactValue, 2) + " - " + DeviceUtils.maskAllButLast(SdkSession.getInstance().account.mMobile, 2));
            }
            if (!SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969") && !SdkSession.getInstance().account.mIdentity_Card.equals("")) {
                identityCardLayout.setVisibility(View.VISIBLE);
            } else {
                identityCardLayout.setVisibility(View.GONE);
            }
            newOtpEdit.setHint(getString(R.string.new_otp_code));
            oldOtpEdit.setHint(getString(R.string.old_otp_code));
            subtitleText.setText(getString(R.string.confirm_update_phone_title1));
            titleText.setText(getString(R.string.update_phone_number));
            oldOtpEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    EditText target = oldOtpLayout.getVisibility() == View.VISIBLE ? oldOtpEdit : newOtpEdit;
                    target.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(target, 0);
                }
            }, 300);
        }
    }

    /**
     * Returns one listener per field so each row-tap handler focuses its own EditText and then
     * asks the activity to show the keyboard for it.
     */
    private View.OnClickListener createFocusClickListener(final EditText editText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                activity.focusAndShowKeyboard(editText);
            }
        };
    }

    /**
     * Does nothing unless validateInput passes. On success it shows the loading dialog and picks
     * the request type by whether contactValue is a valid email. It records the method name in the
     * inherited apiMethod field before the time lookup.
     */
    private void submit() {
        if (validateInput()) {
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            if (AppUtils.isValidEmail(contactValue)) {
                apiMethod = "authorize/verifyotp";
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        // The email request receives newOtp, oldOtp and identityCard from the
                        // fields that validateInput just filled.
                        EmailVerifyRequest emailRequest = new EmailVerifyRequest(activity);
                        emailRequest.setEmail(contactValue);
                        emailRequest.setSessionCode(newOtp);
                        emailRequest.setFromResult(false);
                        emailRequest.setRequestTime(requestTime);
                        emailRequest.setSecretCode(oldOtp);
                        emailRequest.setOtpCode(identityCard);
                        emailRequest.sendVerifyRequest();
                    }
                });
            } else {
                apiMethod = "verifymobile";
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        // On the phone path this fragment is registered as the request's listener,
                        // and the two codes go into secret and session slots in the opposite order
                        // from the email path.
                        PhoneVerifyRequest phoneRequest = new PhoneVerifyRequest(activity);
                        phoneRequest.setPhone(contactValue);
                        phoneRequest.setListener(ConfirmUpdateFragment.this);
                        phoneRequest.setSecretCode(newOtp);
                        phoneRequest.setRequestTime(requestTime);
                        phoneRequest.setFromResult(false);
                        phoneRequest.setSessionCode(oldOtp);
                        phoneRequest.setOtpCode(identityCard);
                        phoneRequest.sendVerifyRequest();
                    }
                });
            }
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure: the old code, then the new
     * code, then the identity card. Each failure shows a toast, posts a 300 ms focus-and-keyboard
     * request for the offending field, and returns false.
     */
    private boolean validateInput() {
        newOtp = newOtpEdit.getText().toString().trim();
        identityCard = identityCardEdit.getText().toString().trim();
        oldOtp = oldOtpEdit.getText().toString().trim();

        // The old code is required only when the account's status for that channel is nonzero,
        // which matches when bindViews shows the old-OTP row.
        if (AppUtils.isValidEmail(contactValue)) {
            if (SdkSession.getInstance().account.mVerify_Email_Status != 0) {
                if (oldOtp.isEmpty()) {
                    oldOtpEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            oldOtpEdit.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(oldOtpEdit, 0);
                        }
                    }, 300);
                    activity.showToast(getString(R.string.old_otp_email_empty));
                    return false;
                } else if (oldOtp.length() < 4 || oldOtp.length() > 10) {
                    oldOtpEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            oldOtpEdit.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(oldOtpEdit, 0);
                        }
                    }, 300);
                    activity.showToast(getString(R.string.otp_length_4_10));
                    return false;
                }
            }
        } else {
            if (SdkSession.getInstance().account.mVerify_Mobile_Status != 0) {
                if (oldOtp.isEmpty()) {
                    oldOtpEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            oldOtpEdit.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(oldOtpEdit, 0);
                        }
                    }, 300);
                    activity.showToast(getString(R.string.old_otp_phone_empty));
                    return false;
                } else if (oldOtp.length() < 4 || oldOtp.length() > 10) {
                    oldOtpEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            oldOtpEdit.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(oldOtpEdit, 0);
                        }
                    }, 300);
                    activity.showToast(getString(R.string.otp_length_4_10));
                    return false;
                }
            }
        }
        // The new code is checked on both channels with the same 4 to 10 length rule. Only the
        // empty-field toast differs by channel.
        if (newOtp.isEmpty()) {
            newOtpEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newOtpEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(newOtpEdit, 0);
                }
            }, 300);
            if (AppUtils.isValidEmail(contactValue)) {
                activity.showToast(getString(R.string.new_otp_email_empty));
            } else {
                activity.showToast(getString(R.string.new_otp_phone_empty));
            }
            return false;
        } else if (newOtp.length() < 4 || newOtp.length() > 10) {
            newOtpEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newOtpEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(newOtpEdit, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.otp_length_4_10));
            return false;
        } else {
            // The identity card is checked only when its row is visible. The trimmed input must
            // equal the stored value exactly, so "123 " matches "123" but any other difference
            // fails.
            if (!SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969") && !SdkSession.getInstance().account.mIdentity_Card.equals("")) {
                if (identityCard.isEmpty()) {
                    identityCardEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            identityCardEdit.requestFocusFromTouch();
                            InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            lManager.showSoftInput(identityCardEdit, 0);
                        }
                    }, 300);
                    activity.showToast(getString(R.string.cmt_empty));
                    return false;
                } else if (!identityCard.equals(SdkSession.getInstance().account.mIdentity_Card)) {
                    activity.showToast(getString(R.string.identity_card_not_true));
                    identityCardEdit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            identityCardEdit.requestFocus();
                            activity.focusAndShowKeyboard(identityCardEdit);
                        }
                    }, 300);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Returns null, so this screen supplies no title of its own.
     */
    @Override
    protected String getTitle() {
        return null;
    }
}
