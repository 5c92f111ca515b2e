/*
 * Collects either a new email or a new phone number, chosen by the "send email or phone number"
 * argument, and starts the matching change request. setupViews reads that flag, then bindViews
 * relabels the screen for the chosen mode, and bindListeners wires the input events. Enter, Done,
 * Search and the continue button all lead to submit. submit calls validateInput, which stores the
 * trimmed text in inputValue; submit then fetches a server time and passes it, with the account's
 * identity card value and inputValue, to ChangeEmail or ChangePhoneController. The host must be a
 * VegaIDActivityHome, because the touchable-view list is cast to it.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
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

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.account.ChangeEmail;
import vn.com.mimenix.clipvn.account.ChangePhoneController;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;

public class UpdatePhoneForGameFragment extends BaseFragment {

    /**
     * Single input used for both modes; only its hint and the logo next to it change with
     * sendEmail.
     */
    private EditText phoneEditText;
    private TextView continueButton;
    private ImageView logoImage;
    private RelativeLayout phoneLayout;
    private ImageView clearPhoneButton;
    /**
     * Trimmed input captured by validateInput. submit and its async callbacks read it after the
     * field has been cleared.
     */
    private String inputValue;
    private TextView titleText;
    private TextView title1Text;
    private TextView messageText;
    private TextView message1Text;
    private TextView message2Text;
    private TextView foreignInfoText;
    /**
     * True means the screen asks for an email, false means a phone number. It is set from the
     * arguments before bindViews uses it.
     */
    private boolean sendEmail = false;

    @Override
    protected int getLayoutId() {
        return R.layout.update_phone_number_fragment_for_game;
    }

    @Override
    protected void setupViews() {
        if (isAdded()) {
            activity.backNavigationImage.setVisibility(View.VISIBLE);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            // getArguments must be non-null here. A missing key reads as false, which gives phone
            // mode.
            sendEmail = getArguments().getBoolean("send email or phone number");
            // bindViews must run first, because bindListeners attaches listeners to the views it
            // looks up.
            bindViews();
            bindListeners();
        }
    }

    /**
     * Replaces the activity's touchable views with the edit text and continue button each time the
     * screen resumes, then puts focus back on the input. The views must already be bound, or the
     * list holds nulls.
     */
    @Override
    public void onResume() {
        super.onResume();
        ArrayList<View> touchableViewList = new ArrayList<>();
        touchableViewList.add(phoneEditText);
        touchableViewList.add(continueButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViewList);
        phoneEditText.requestFocus();
    }

    /**
     * Registers the phone container and continue button as the activity's touchable views;
     * onResume later replaces this list. It then routes keyboard actions, text changes and clicks
     * to the listener fields below.
     */
    private void bindListeners() {
        ArrayList<View> touchableViewList = new ArrayList<>();
        touchableViewList.add(phoneLayout);
        touchableViewList.add(continueButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViewList);
        phoneEditText.setOnEditorActionListener(editorActionListener);
        phoneEditText.addTextChangedListener(textWatcher);
        continueButton.setOnClickListener(continueClickListener);
        phoneLayout.setOnClickListener(focusClickListener);

    }

    private void bindViews() {
        foreignInfoText = (TextView) rootView.findViewById(R.id.tv_infor_foreign);
        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.relative_phone);
        logoImage = (ImageView) rootView.findViewById(R.id.username_logo);
        title1Text = (TextView) rootView.findViewById(R.id.update_title1);
        titleText = (TextView) rootView.findViewById(R.id.update_title);
        messageText = (TextView) rootView.findViewById(R.id.update_message);
        message1Text = (TextView) rootView.findViewById(R.id.update_message1);
        message2Text = (TextView) rootView.findViewById(R.id.update_message2);
        phoneEditText = (EditText) rootView.findViewById(R.id.et_phone_number);
        clearPhoneButton = (ImageView) rootView.findViewById(R.id.clear_phone_number);
        continueButton = (TextView) rootView.findViewById(R.id.btn_update_phone_continue);


        // Links the clear icon to the input through the activity's helper.
        activity.bindClearButton(phoneEditText, clearPhoneButton);


        // Letting the scroll view take focus before its children, including in touch mode, means a
        // touch on empty space moves focus off the input.
        final ScrollView mainScrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        mainScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        mainScrollView.setFocusable(true);
        mainScrollView.setFocusableInTouchMode(true);
        mainScrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the ScrollView, so scrolling still works
                // after focus moves.
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Posted so that focus and the keyboard request run after the view is attached and laid
        // out; calling showSoftInput earlier may have no effect.
        phoneEditText.post(new Runnable() {

            @Override
            public void run() {
                phoneEditText.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                lManager.showSoftInput(phoneEditText, 0);
            }
        });

        // Email mode hides the explanatory texts and the foreign-user info; phone mode shows all
        // five.
        if (sendEmail) {
            titleText.setText(getString(R.string.update_email));
            phoneEditText.setHint(getString(R.string.input_email_hint));
            logoImage.setImageResource(R.drawable.email_logo);
            title1Text.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            message1Text.setVisibility(View.GONE);
            message2Text.setVisibility(View.GONE);
            foreignInfoText.setVisibility(View.GONE);
        } else {
            titleText.setText(getString(R.string.update_phone_number));
            phoneEditText.setHint(getString(R.string.vg_input_phone));
            logoImage.setImageResource(R.drawable.ic_phone_edittext);
            title1Text.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            message1Text.setVisibility(View.VISIBLE);
            foreignInfoText.setVisibility(View.VISIBLE);
            message2Text.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Tapping anywhere in the phone container forwards focus to the input and opens the keyboard.
     */
    private View.OnClickListener focusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            phoneEditText.requestFocus();
            activity.focusAndShowKeyboard(phoneEditText);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Search, Done and a hardware Enter key-down all submit. The event null check is
            // needed because IME actions can arrive without a KeyEvent.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                submit();
            }
            // The action is always reported as handled, so the IME does not apply its default
            // behaviour, even for actions that did not submit.
            return true;
        }
    };

    private View.OnClickListener continueClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            submit();
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // The continue button is enabled whenever the field has at least one character,
            // including spaces, which validateInput later trims away.
            if (s.length() > 0) {
                continueButton.setEnabled(true);
            } else {
                continueButton.setEnabled(false);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Runs only when validateInput passes. The button is disabled and the field cleared before the
     * request, so a repeat tap finds an empty field and stops at validation.
     */
    private void submit() {
        if (validateInput()) {
            continueButton.setEnabled(false);
            // Clearing the text fires the TextWatcher, which disables the button as well;
            // inputValue still holds the submitted text.
            phoneEditText.setText("");
            EventTracker.logEvent("UPDATE_PHONE", "START", "");
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            // The route depends on whether inputValue parses as an email, not on sendEmail. In
            // email mode validation already guarantees this branch.
            if (AppUtils.isValidEmail(inputValue)) {
                // The request time comes from AppUrlHelper asynchronously, and the request is only
                // built inside the callback that receives it.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        ChangeEmail changeEmailRequest = new ChangeEmail(activity);
                        // Reads mIdentity_Card from the current account when the callback fires,
                        // not when submit was called.
                        changeEmailRequest.setCode(SdkSession.getInstance().account.mIdentity_Card);
                        changeEmailRequest.setSendToPhone(true);
                        changeEmailRequest.setRequestTime(time);
                        changeEmailRequest.setAction("update email");
                        changeEmailRequest.setEmail(inputValue);
                        changeEmailRequest.changeEmail();
                    }
                });
            } else {
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        ChangePhoneController requestController = new ChangePhoneController(activity);
                        requestController.setExtraInfo(SdkSession.getInstance().account.mIdentity_Card);
                        requestController.setResend(false);
                        requestController.setRequestTime(time);
                        requestController.setPhoneNumber(inputValue);
                        requestController.sendChangePhoneRequest();
                    }
                });
            }

        }
    }

    /**
     * Reads the trimmed input into inputValue and checks it against the current mode: email mode
     * needs a non-empty valid email, phone mode a non-empty valid phone number. Each failure shows
     * a specific toast, returns false and schedules the keyboard to reopen.
     */
    private boolean validateInput() {

        inputValue = phoneEditText.getText().toString().trim();
        if (sendEmail) {
            if (inputValue.isEmpty()) {
                // Delayed 300 ms so the keyboard reopens after the toast appears.
                phoneEditText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The fragment may have been detached during the delay; getActivity would
                        // then be null and the service lookup would throw.
                        if (getActivity() == null) {
                            return;
                        }
                        phoneEditText.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(phoneEditText, 0);
                    }
                }, 300);
                activity.showToast(getString(R.string.email_empty));
                return false;
            } else if (!AppUtils.isValidEmail(inputValue)) {
                phoneEditText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        phoneEditText.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(phoneEditText, 0);
                    }
                }, 300);
                activity.showToast(getString(R.string.error_mail_format));
                return false;
            }
        } else {
            // Phone mode: the same empty, then format checks, using the phone messages.
            if (inputValue.isEmpty()) {
                phoneEditText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        phoneEditText.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(phoneEditText, 0);
                    }
                }, 300);
                activity.showToast(getString(R.string.phone_empty));
                return false;
            } else if (!AppUtils.isValidPhoneNumber(inputValue)) {
                phoneEditText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            return;
                        }
                        phoneEditText.requestFocusFromTouch();
                        InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        lManager.showSoftInput(phoneEditText, 0);
                    }
                }, 300);
                activity.showToast(getString(R.string.error_phone_format));
                return false;
            }
        }
        // Reached only when the input passes both checks for its mode.
        return true;
    }

}
