/*
 * Screen for updating the account's phone number or email, with the kind chosen by the session's
 * loginMethod. initViews sets the title, icon, hint and prefilled text from the SdkSession account
 * for the PHONE, EMAIL or EMAIL_OR_PHONE type, or opens a login screen when no account is loaded.
 * The complete button is enabled only while the field has text. Tapping it, or pressing Done or
 * Enter, runs validateInput against the same type, fetches a request time, then sends a phone
 * change through ChangePhoneController or an email change through ChangeEmail. inputValue carries
 * the checked text from validation into the asynchronous callbacks.
 */
package vn.com.mimenix.clipvn.screen;

import static vn.com.mimenix.clipvn.home.VegaIdSdkHelper.ContactType.EMAIL;
import static vn.com.mimenix.clipvn.home.VegaIdSdkHelper.ContactType.EMAIL_OR_PHONE;
import static vn.com.mimenix.clipvn.home.VegaIdSdkHelper.ContactType.PHONE;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ChangeEmail;
import vn.com.mimenix.clipvn.account.ChangePhoneController;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.register.LoginFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;

public class PhoneOrEmailUpdateFragment extends BaseFragment {

    private EditText phoneInput;
    private ImageView logoImage;
    private TextView completeButton;
    private TextView title;
    private RelativeLayout phoneLayout;
    private ImageView clearButton;
    /**
     * Trimmed input captured by validateInput. The send callbacks read it after the field itself
     * has been cleared.
     */
    private String inputValue;

    /**
     * Watcher for input change.
     * */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Enablement follows the raw length, so whitespace-only input enables the button.
            // validateInput then trims it and shows the empty-input message for each of the three
            // contact types.
            if (s.length() > 0) {
                completeButton.setEnabled(true);
            } else {
                completeButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.vegaid_update_email_or_phone_fragment;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void setupViews() {
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        phoneInput.setOnEditorActionListener(editorActionListener);
        completeButton.setOnClickListener(clickListener);
        phoneInput.addTextChangedListener(textWatcher);
    }

    private void initViews() {
        // Skips all setup when the fragment is not attached or the base activity reference is
        // null.
        if (!isAdded() || activity == null) {
            return;
        }

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        if (activity.backNavigationImage != null) {
            // Shows the activity's back image, which the nickname screen hides.
            activity.backNavigationImage.setVisibility(View.VISIBLE);
        }

        title = (TextView)rootView.findViewById(R.id.update_title);
        clearButton = (ImageView)rootView.findViewById(R.id.clear_phone_number);
        logoImage = (ImageView)rootView.findViewById(R.id.update_logo);
        completeButton = (TextView)rootView.findViewById(R.id.btn_complete);
        phoneInput = (EditText)rootView.findViewById(R.id.et_phone_number);
        phoneLayout = (RelativeLayout)rootView.findViewById(R.id.relative_phone);
        ((VegaIDActivityHome)getActivity()).bindClearButton(phoneInput, clearButton);

        // Without a loaded account the user is sent to a login screen instead. Which one is chosen
        // depends on the session's serviceOTT.
        if (SdkSession.getInstance().account != null) {
            String email = SdkSession.getInstance().account.mEmail;
            String phone = SdkSession.getInstance().account.mMobile;
            VegaIdSdkHelper.ContactType type = SdkSession.getInstance().loginMethod;
            // For PHONE, the stored mobile number is prefilled only when it is nonempty.
            if (type == PHONE) {
                title.setText(getString(R.string.confirm_update_phone_title));
                logoImage.setImageResource(R.drawable.ic_phone_edittext);
                phoneInput.setHint(getString(R.string.input_phone_hint));
                if (!phone.isEmpty()) {
                    phoneInput.setText(phone);
                }
            } else if (type == EMAIL) {
                title.setText(getString(R.string.confirm_update_mail_title));
                logoImage.setImageResource(R.drawable.email_logo);
                phoneInput.setHint(R.string.input_email_hint);
                if (!email.isEmpty()) {
                    phoneInput.setText(email);
                }
            } else if (type == EMAIL_OR_PHONE) {
                title.setText(getString(R.string.update_phone_or_mail_title));
                logoImage.setImageResource(R.drawable.email_logo);
                phoneInput.setHint(R.string.input_phone_or_email_hint);
                // For EMAIL_OR_PHONE, a stored phone takes precedence over the email, and the icon
                // matches whichever value is prefilled. With neither value present, the email icon
                // stays.
                if (!phone.isEmpty()) {
                    phoneInput.setText(phone);
                    logoImage.setImageResource(R.drawable.ic_phone_edittext);
                } else if (!email.isEmpty()) {
                    phoneInput.setText(email);
                    logoImage.setImageResource(R.drawable.email_logo);
                } else {
                    logoImage.setImageResource(R.drawable.email_logo);
                }
            }
        } else {
            if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                activity.openFragment(new LoginFragment(), null);
            } else {
                activity.openFragment(new LoginFragment2(), null);
            }
        }

        // Focus and the keyboard are requested after a 300 ms delay posted on the row view, not at
        // once.
        phoneLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                phoneInput.requestFocus();
                activity.focusAndShowKeyboard(phoneInput);
            }
        }, 300);
    }

    /**
     * Handler for update complete button.
     * */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!validateInput()) {
                return;
            }
            // The button is disabled and the field cleared before the request is sent. Clearing
            // also fires onTextChanged with length 0, which disables the button again. inputValue
            // already holds the text, so the request still receives it.
            completeButton.setEnabled(false);
            phoneInput.setText("");
            // The phone format is tested first, so a value that passes both checks is sent as a
            // phone number. This ordering decides the route for EMAIL_OR_PHONE input.
            if (AppUtils.isValidPhoneNumber(inputValue)) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {

                    @Override
                    public void onResult(String time) {
                        ChangePhoneController phoneController = new ChangePhoneController(activity);
                        phoneController.setPhoneNumber(inputValue);
                        // The account's mIdentity_Card is passed as extra info, and the request is
                        // sent with update mode on and resend off.
                        phoneController.setExtraInfo(SdkSession.getInstance().account.mIdentity_Card);
                        phoneController.enableUpdateMode();
                        phoneController.setRequestTime(time);
                        phoneController.setResend(false);
                        phoneController.sendChangePhoneRequest();
                    }
                });
            } else if (AppUtils.isValidEmail(inputValue)) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        ChangeEmail emailController = new ChangeEmail(activity);
                        // For email, the same mIdentity_Card is passed as the code, with resend
                        // enabled and phone delivery turned off.
                        emailController.setCode(SdkSession.getInstance().account.mIdentity_Card);
                        emailController.enableResend();
                        emailController.setEmail(inputValue);
                        emailController.setRequestTime(time);
                        emailController.setSendToPhone(false);
                        emailController.changeEmail();
                    }
                });
            }
        }
    };

    /**
     * Validate user input.
     * @return inputed value is valid by phone number or email format.
     * */
    private boolean validateInput() {
        inputValue = phoneInput.getText().toString().trim();
        // Each login type has its own empty-input and format messages. EMAIL_OR_PHONE accepts
        // input that is valid as either a phone number or an email.
        VegaIdSdkHelper.ContactType type = SdkSession.getInstance().loginMethod;
        if (type == PHONE) {
            if (inputValue.isEmpty()) {
                activity.showToast(getString(R.string.phone_empty));
                phoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
            if (!AppUtils.isValidPhoneNumber(inputValue)) {
                activity.showToast(getString(R.string.error_phone_format));
                phoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
        } else if (type == EMAIL) {
            if (inputValue.isEmpty()) {
                activity.showToast(getString(R.string.email_empty));
                phoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
            if (!AppUtils.isValidEmail(inputValue)) {
                activity.showToast(getString(R.string.error_mail_format));
                phoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
        } else if (type == EMAIL_OR_PHONE) {
            if (inputValue.isEmpty()) {
                activity.showToast(getString(R.string.email_phone_empty));
                phoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
            // Rejected only when the input fails both the phone check and the email check.
            if (!AppUtils.isValidPhoneNumber(inputValue) && !AppUtils.isValidEmail(inputValue)) {
                activity.showToast(getString(R.string.mail_phone_format_error));
                phoneLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                        activity.focusAndShowKeyboard(phoneInput);
                    }
                }, 300);
                return false;
            }
        }
        return true;
    }

    /**
     * Keyboard actions handler.
     * */
    private OnEditorActionListener editorActionListener = new OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Fires on the Done action or on an Enter key-down. performClick sends the input
            // through the same validation and send path as a tap.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                            && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                completeButton.performClick();
            }

            // Returns true for every action, so the event is consumed even when no click is
            // performed.
            return true;
        }
    };

    /**
     * Registers the touchable views and focuses the input when the screen is shown.
     * */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> touchableViews = new ArrayList<View>();
        touchableViews.add(phoneLayout);
        touchableViews.add(completeButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        // The touchable list is set before this check, so that step runs even when initViews
        // returned early. Focus is requested only when the input and the activity exist.
        if (phoneInput == null || activity == null) {
            return;
        }
        phoneInput.requestFocus();
        activity.focusAndShowKeyboard(phoneInput);
    }

}
