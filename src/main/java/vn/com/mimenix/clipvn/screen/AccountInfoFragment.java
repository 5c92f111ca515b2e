/*
 * Shows and edits the signed-in account's profile (full name, address, birthday and gender) and
 * sends the changes to the server. setupViews fills the views from SdkSession's account and then
 * wires the listeners. The gender listeners, the date picker and validateInput store values in
 * fields, and the update request later reads those fields. Tapping update validates the input,
 * gets a request time from AppUrlHelper and sends ChangeUserInfoRequest; updateCallback then
 * stores the returned account back into SdkSession before navigating away. The identity-card row
 * looks either editable or verified depending on the stored card value, and both looks lead to
 * AddCardFragment.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ChangeUserInfoRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class AccountInfoFragment extends BaseFragment {//NOSONAR

    private EditText fullNameEdit;
    private EditText addressEdit;
    private EditText usernameEdit;
    private TextView updateButton;
    private TextView birthdayText;
    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private RelativeLayout usernameLayout;
    private RelativeLayout addressLayout;

    private TextView accountIdText;
    /**
     * These values are captured by validateInput and are what the update request sends, so they
     * match the screen only after validation has run.
     */
    private String fullName;
    /**
     * Holds "1" for male or "2" for female. populateFields sets it first from mSex, and the radio
     * listeners change it afterwards.
     */
    private String gender;
    private String birthday;
    private String address;
    /**
     * Created in showDatePicker and reused by its date-set callback, so it holds a value only
     * after the picker has been opened.
     */
    private SimpleDateFormat dateFormat;
    private ImageView calendarButton;
    private ImageView clearFullNameButton;
    private ImageView clearAddressButton;
    private ImageView clearUsernameButton;
    private ScrollView scrollView;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private TextView cmtText;
    private RelativeLayout cmtLayout;
    private ImageView cmtButton;

    public AccountInfoFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_infomation_account;
    }

    @Override
    protected void setupViews() {
        // Without a host activity nothing can be shown or finished, so setup is skipped.
        if (activity == null) {
            return;
        }

        // A fragment that is no longer attached cannot use its resources, so the whole host screen
        // is closed instead.
        if (!isAdded()) {
            activity.finish();
            return;
        }
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        try {
            // populateFields must run first, because bindListeners attaches handlers to the views
            // that it looks up.
            populateFields();
            bindListeners();
        } catch (NullPointerException ex) {
            activity.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (activity == null) {
            return;
        }

        // Registers the same three views that bindListeners gave the activity. The host's list is
        // cleared first so that entries from earlier calls are not kept alongside them.
        ArrayList<View> touchableViews = new ArrayList<View>();
        touchableViews.add(usernameLayout);
        touchableViews.add(addressLayout);
        touchableViews.add(updateButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
        // The field stays null until populateFields finds it, and that lookup does not happen when
        // the session has no account.
        if (fullNameEdit != null) {
            fullNameEdit.requestFocus();
        }
    }

    /**
     * Set listener
     */
    private void bindListeners() {
        ArrayList<View> touchableViews = new ArrayList<View>();
        touchableViews.add(usernameLayout);
        touchableViews.add(addressLayout);
        touchableViews.add(updateButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
        // Looked up again only if populateFields left it null, so the calendar and update buttons
        // get handlers even without an account.
        if (calendarButton == null) {
            calendarButton = (ImageView) rootView.findViewById(R.id.btn_calendar);
        }
        calendarButton.setOnClickListener(calendarClickListener);
        if (updateButton == null) {
            updateButton = (TextView) rootView.findViewById(R.id.btn_update_infomation_account);
        }
        updateButton.setOnClickListener(updateClickListener);

        // Each edit field is paired with its clear icon through the host activity.
        activity.bindClearButton(addressEdit, clearAddressButton);
        activity.bindClearButton(fullNameEdit, clearFullNameButton);
        activity.bindClearButton(usernameEdit, clearUsernameButton);

        birthdayText.setOnClickListener(birthdayClickListener);
        // An empty card value, or exactly this literal, keeps the row active, and its arrow opens
        // AddCardFragment with the current birthday. Any other value shows a check icon that opens
        // the same fragment without a birthday, and in that case the text gets no click handler.
        if (SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969")
                || SdkSession.getInstance().account.mIdentity_Card.equals("")) {
            cmtButton.setOnClickListener(cmtNextClickListener);
            cmtText.setOnClickListener(cmtClickListener);
            cmtLayout.setBackgroundResource(R.drawable.vg_border_edittext);
            cmtButton.setImageResource(R.drawable.ic_user_detail_next);
            cmtText.setTextColor(getResources().getColor(R.color.vg_text_color_default));
        } else {
            cmtText.setTextColor(getResources().getColor(R.color.black_fake));
            cmtLayout.setBackgroundResource(R.drawable.bg_enable_true);
            cmtButton.setImageResource(R.drawable.check_ok);
            cmtButton.setOnClickListener(cmtVerifiedClickListener);
        }

        addressEdit.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, done or an Enter key-down on the address field submits the form through
                // the update button, so the same validation runs. Returning true consumes every
                // editor action, including ones that do not submit.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || (actionId == EditorInfo.IME_ACTION_DONE)
                        || ((event != null && event.getAction() == KeyEvent.ACTION_DOWN)
                        && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    updateButton.performClick();
                }
                return true;
            }
        });
        femaleRadio.setOnCheckedChangeListener(femaleCheckListener);
        maleRadio.setOnCheckedChangeListener(maleCheckListener);

        // Tapping the username row focuses the full-name field, not usernameEdit, and opens the
        // keyboard.
        usernameLayout.setOnClickListener(createFocusClickListener(fullNameEdit));
        addressLayout.setOnClickListener(createFocusClickListener(addressEdit));
    }

    private View.OnClickListener createFocusClickListener(final EditText editText) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                activity.focusAndShowKeyboard(editText);
            }
        };
    }

    private View.OnClickListener birthdayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The birthday text forwards its click to the calendar button, so both open the same
            // picker.
            if (calendarButton == null) {
                calendarButton = (ImageView) rootView.findViewById(R.id.btn_calendar);
            }
            calendarButton.performClick();
        }
    };

    /**
     * Listen female radio button
     */
    private CompoundButton.OnCheckedChangeListener femaleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the newly checked button writes gender. The uncheck event of the other radio is
            // ignored, so it cannot overwrite the new value.
            if (isChecked) {
                gender = "2";
            }
        }
    };

    /**
     * Listen male radio button
     */
    private CompoundButton.OnCheckedChangeListener maleCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                gender = "1";
            }
        }
    };

    /**
     * Used when the account already has a card. Unlike cmtNextClickListener, it passes no
     * birthday.
     */
    private View.OnClickListener cmtVerifiedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle args = new Bundle();
            args.putString("Change username", "Change username");
            args.putString("send email or phone number", "");
            AddCardFragment fragment = new AddCardFragment();
            activity.openHomeFragment(fragment, args);
        }
    };

    private View.OnClickListener cmtClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cmtButton.performClick();
        }
    };

    private View.OnClickListener cmtNextClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The birthday is read from the visible text, so AddCardFragment receives a picked
            // date even if it has not been saved yet.
            String birthday = birthdayText.getText().toString().trim();
            Bundle args = new Bundle();
            args.putString("Change username", "Change username");
            args.putString("send email or phone number", "");
            args.putString("birthday", birthday);
            AddCardFragment fragment = new AddCardFragment();
            activity.openHomeFragment(fragment, args);

        }
    };

    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation also copies the trimmed inputs into the fields the request sends. A
            // failed check shows a toast and sends nothing.
            if (validateInput()) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                // The request needs a time from AppUrlHelper, so it is built only inside this
                // asynchronous callback. The loading overlay stays up until updateCallback
                // dismisses it.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String reqTime) {
                        ChangeUserInfoRequest request = new ChangeUserInfoRequest(activity);
                        request.setUserInfo(fullName, birthday, gender, address);
                        request.setCallback(updateCallback);
                        request.setRequestTime(reqTime);
                        request.sendChangeUserInfoRequest();
                    }
                });
            }
        }
    };

    private ObjectLoadListener updateCallback = new ObjectLoadListener() {

        @Override
        public void onObjectResult(boolean success, ListItem result,
                ApiResponse response) {
            // Every outcome first dismisses the overlay shown by updateClickListener.
            activity.dismissProgress();
            if (success) {
                activity.logSelectContent("14", "CHANGE-USER-INFORMATION-SUCCESS", "ACCOUNT-INFORMATION");
                Gson gson = new Gson();
                // The response data replaces the whole session account, so later screens read the
                // server's version of the profile.
                VegaIDAccountObject accountObj = gson.fromJson(response.data,VegaIDAccountObject.class);
                SdkSession.getInstance().account = accountObj;
                try {
                    // The message is parsed from response.toString() twice, once for the toast and
                    // once for the account listener. A JSONException skips the notification but
                    // not the keyboard hiding and navigation below.
                    JSONObject obj = new JSONObject(response.toString());
                    activity.showToast(obj.getString("message"));
                    SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(
                            new JSONObject(response.toString()).getString("message"),
                            SdkSession.getInstance().account,
                            VegaIdSdkHelper.AccountAction.UPDATE_INFO);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The keyboard is hidden before leaving, because the focused edit field belongs to
                // this screen.
                View view = activity.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Sessions started from a game return to AccountHeaderScreen, and all other
                // sessions return to VegaIDFragmentAccountController.
                if (SdkSession.getInstance().isFromGame) {
                    activity.openFragment(new AccountHeaderScreen(), null);
                } else {
                    activity.openFragment(new VegaIDFragmentAccountController(), null);
                }


            } else {
                activity.logSelectContent("13", "CHANGE-USER-INFORMATION-ERROR", "ACCOUNT-INFORMATION");
                // Codes -102 and -103 show different messages, but both set currentState to -102.
                // Any other code shows the message parsed from the response.
                if (response.errorCode == -102) {
                    activity.showErrorToast(-102,
                            activity.getString(R.string.accesstoken_error));
                    activity.currentState = -102;
                } else if (response.errorCode == -103) {
                    activity.showErrorToast(-103, activity.getString(R.string.phienlamviechethan));
                    activity.currentState = -102;
                } else {
                    try {
                        JSONObject obj = new JSONObject(response.toString());
                        activity.showErrorToast(response.errorCode, obj.getString("message"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onError(String message) {
            activity.dismissProgress();
            // Transport failures are reported with code -404 and logged under the same error event
            // as a failed response.
            activity.showErrorToast(-404, message);
            activity.logSelectContent("13", "CHANGE-USER-INFORMATION-ERROR", "ACCOUNT-INFORMATION");
        }

    };
    public View.OnClickListener calendarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    };

    /**
     * Open dialog choose birthday
     */
    public void showDatePicker() {
        // The picker does not open when there is no account, when its birthday is empty, or when
        // the birthday cannot be parsed; in the last case the exceptions are only printed.
        if (SdkSession.getInstance().account != null) {
            // A fixed locale keeps the formatting independent of the device language.
            dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            calendar = Calendar.getInstance();
            String dob = SdkSession.getInstance().account.mBirdthday;
            if (!dob.isEmpty()) {
                try {
                    // Split day, month, year from date of birth
                    int day = Integer.parseInt(dob.split("/")[0]);
                    int month = Integer.parseInt(dob.split("/")[1]);
                    int year = Integer.parseInt(dob.split(" ")[0].split("/")[2]);

                    // The picker counts months from 0
                    datePickerDialog = new DatePickerDialog(getActivity(), new OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePickerDialog, int year, int month, int day) {
                            // The picker and Calendar both count months from 0, so the chosen
                            // values pass through unchanged; for example, 1990, 2, 15 becomes the
                            // text 15/03/1990. Only the text changes here, and validateInput reads
                            // it later.
                            Calendar choose = Calendar.getInstance();
                            choose.set(year, month, day);
                            String fullDate = dateFormat.format(choose.getTime());
                            birthdayText.setText(fullDate);
                        }
                    }, year, month - 1, day);
                    datePickerDialog.show();
                } catch (IndexOutOfBoundsException ex) {
                    ex.printStackTrace();
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    private boolean validateInput() {
        // Checks run in order and only the first failure is reported: an empty name, then special
        // characters in the name, then special characters in a non-empty address. An empty address
        // passes, and the birthday is not checked.
        boolean boo = false;
        fullName = fullNameEdit.getText().toString().trim();
        birthday = birthdayText.getText().toString().trim();
        address = addressEdit.getText().toString().trim();

        if (fullName.equals("")) {
            // Focus and the keyboard are requested after 300 ms. The runnable returns early if the
            // fragment has lost its activity by then.
            fullNameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    fullNameEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(fullNameEdit, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.full_name_empty));
        } else if (DeviceUtils.containsSpecialChars(fullName)) {
            fullNameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    fullNameEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(fullNameEdit, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.fullname_has_special_char));
        } else if (!address.isEmpty() && DeviceUtils.containsSpecialChars(address)) {
            addressEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    addressEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(addressEdit, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.address_has_special_char));
        } else {
            boo = true; // Validate success
        }
        return boo;
    }

    /**
     * Setup element
     */
    private void populateFields() {
        // Views are looked up only when the session has an account; without one, every view field
        // set here stays null.
        if (SdkSession.getInstance().account != null) {
            accountIdText = (TextView) rootView.findViewById(R.id.tvAccountID);
            usernameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_username);
            addressLayout = (RelativeLayout) rootView.findViewById(R.id.relative_address);
            femaleRadio = (RadioButton) rootView.findViewById(R.id.rb_gender_female);
            maleRadio = (RadioButton) rootView.findViewById(R.id.rb_gender_male);
            cmtLayout = (RelativeLayout) rootView.findViewById(R.id.update_cmt_relative);

            clearFullNameButton = (ImageView) rootView.findViewById(R.id.clear_text_fullname);
            clearAddressButton = (ImageView) rootView.findViewById(R.id.clear_text_address);
            usernameEdit = (EditText) rootView.findViewById(R.id.et_username);
            clearUsernameButton = (ImageView) rootView.findViewById(R.id.clear_text_username);
            cmtText = (TextView) rootView.findViewById(R.id.et_cmt);
            cmtButton = (ImageView) rootView.findViewById(R.id.update_cmt);
            scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
            calendarButton = (ImageView) rootView.findViewById(R.id.btn_calendar);
            fullNameEdit = (EditText) rootView.findViewById(R.id.et_full_name);
            birthdayText = (TextView) rootView.findViewById(R.id.et_birthday);
            addressEdit = (EditText) rootView.findViewById(R.id.et_address);
            updateButton = (TextView) rootView.findViewById(R.id.btn_update_infomation_account);
            // The card number is shown masked only when it is neither empty nor the literal
            // checked in bindListeners. Otherwise the layout's default text remains.
            if (!SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969")
                    && !SdkSession.getInstance().account.mIdentity_Card.equals("")) {
                String cmt = DeviceUtils.maskAllButLast(SdkSession.getInstance().account.mIdentity_Card, 2);
                cmtText.setText(cmt);

            }
            fullNameEdit.setText(SdkSession.getInstance().account.mFullName);
            addressEdit.setText(SdkSession.getInstance().account.mAddress);
            // Only the part before the first space is shown, so 15/03/1990 00:00:00 displays as
            // 15/03/1990.
            birthdayText.setText(SdkSession.getInstance().account.mBirdthday.split(" ")[0]);
            usernameEdit.setText(SdkSession.getInstance().account.mName);

            // The scroll view can take focus before its children and grabs focus on touch, which
            // pulls focus out of an edit field when the user touches elsewhere. Returning false
            // still lets the scroll handle the touch.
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

            // An mSex of 1 checks male, and any other value, including 0, checks female. Gender is
            // set explicitly because the radio listeners are attached later and do not see this
            // setChecked.
            if (SdkSession.getInstance().account.mSex == 1) {
                maleRadio.setChecked(true);
                gender = "1";
            } else {
                femaleRadio.setChecked(true);
                gender = "2";
            }

            // After 300 ms the full-name field takes focus with the keyboard open, and the address
            // clear icon is hidden. The early return covers a fragment that detached during the
            // delay.
            fullNameEdit.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    fullNameEdit.requestFocusFromTouch();
                    clearAddressButton.setVisibility(View.GONE);
                    InputMethodManager lManager = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(fullNameEdit, 0);
                }
            }, 300);

            // The identity-card row is hidden for game sessions.
            if (SdkSession.getInstance().isFromGame) {
                cmtLayout.setVisibility(View.GONE);
            } else {
                cmtLayout.setVisibility(View.VISIBLE);
            }
            accountIdText.setText(SdkSession.getInstance().account.mId);

        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.update_account_title);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hiding the keyboard on pause keeps it from staying open over the next screen.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
