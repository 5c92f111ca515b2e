/*
 * Shows an identity-card form in one of two states, chosen by whether the session account already
 * holds a card number. setupViews reads the fragment arguments, then bindViews looks up the views
 * and picks the state, and setupListeners wires the clicks. Both setupListeners and onResume give
 * the host activity the same three views as its touchable set. In the read-only state the stored
 * values are shown with the inputs disabled, and a "hotline" config fetch fills the support
 * number. In the editable state, submitting trims the three fields into string fields, fetches a
 * request time, and then hands the values to IdentityCardSubmitter.
 */
package vn.com.mimenix.clipvn.screen;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ConfigTask;
import vn.com.mimenix.clipvn.account.IdentityCardSubmitter;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.DeviceUtils;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class AddCardFragment extends BaseFragment {
    private EditText cardCodeInput;
    private TextView cardDateText;
    private EditText cardLocationInput;
    private TextView updateButton;
    private ImageView clearCodeIcon;
    private ImageView clearAddressIcon;
    private LinearLayout messageLayout;
    private TextView supportText;
    private TextView titleView;
    private RelativeLayout cardCodeLayout;
    private RelativeLayout cardLocationLayout;
    private RelativeLayout cardDateLayout;

    /**
     * validateInput fills cardCode, cardDate and cardLocation from the trimmed input text, and the
     * request-time callback in submitListener reads them. username, emailOrPhone and birthday come
     * from the fragment arguments and stay null when there are none. supportPhone is set by
     * hotlineCallback and used to build the call URI.
     */
    private String username, emailOrPhone, cardCode, cardDate, cardLocation, supportPhone, birthday;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;

    /**
     * bindViews shows a loading dialog just before the hotline fetch, so both outcomes dismiss it
     * here; an error leaves the support label unchanged.
     */
    private ObjectLoadListener hotlineCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            activity.dismissProgress();
        }

        @Override
        public void onObjectResult(boolean success, ListItem result, ApiResponse response) {
            activity.dismissProgress();
            if (success) {
                // The field takes the response data even when it is null or empty; only the label
                // update is skipped in that case.
                supportPhone = response.data;
                if (supportPhone != null && !supportPhone.isEmpty()) {
                    supportText.setText(supportPhone);
                }
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_add_card;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.add_card);
    }

    @Override
    protected void setupViews() {
        // When the fragment is not attached, nothing is bound and no listeners are set, so every
        // view field stays null.
        if (isAdded()) {
            this.activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getArguments() != null) {
                // The argument keys are used exactly as written here; username is later passed to
                // setFlowType on submit.
                username = this.getArguments().getString("Change username");
                emailOrPhone = this.getArguments().getString("send email or phone number");
                birthday = this.getArguments().getString("birthday");
            }

            // bindViews must run first because setupListeners attaches listeners to the views it
            // looks up.
            bindViews();
            setupListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This rebuilds the same list as setupListeners so the activity's touchable set is
        // restored when the screen resumes. Clearing first drops views registered by another
        // screen. The cast throws ClassCastException if the host is not a VegaIDActivityHome.
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(cardCodeLayout);
        touchableViews.add(cardLocationLayout);
        touchableViews.add(updateButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
    }

    private void setupListeners() {
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(cardCodeLayout);
        touchableViews.add(cardLocationLayout);
        touchableViews.add(updateButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        // The date text is filled only through the picker opened on click. The keyboard action on
        // the location field triggers a submit, and taps on the code and location layouts move
        // focus into their inputs.
        cardDateText.setOnClickListener(dateClickListener);
        updateButton.setOnClickListener(submitListener);
        cardLocationInput.setOnEditorActionListener(editorActionListener);
        cardCodeLayout.setOnClickListener(createFocusListener(cardCodeInput));
        cardLocationLayout.setOnClickListener(createFocusListener(cardLocationInput));
    }

    private void bindViews() {
        // This hides the action bar up arrow that setupViews enabled a moment earlier and shows
        // the activity's own back image instead.
        this.activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        cardCodeLayout = (RelativeLayout) rootView.findViewById(R.id.relative_cmt_code);
        cardLocationLayout = (RelativeLayout) rootView.findViewById(R.id.relative_cmt_address);
        cardDateLayout = (RelativeLayout) rootView.findViewById(R.id.relative_cmt_date);
        titleView = (TextView) rootView.findViewById(R.id.cmt_title);
        messageLayout = (LinearLayout) rootView.findViewById(R.id.cmt_message);
        supportText = (TextView) rootView.findViewById(R.id.cmt_support);
        cardDateText = (TextView) rootView.findViewById(R.id.et_card_date);
        cardCodeInput = (EditText) rootView.findViewById(R.id.et_card_code);
        cardLocationInput = (EditText) rootView.findViewById(R.id.et_card_location);
        updateButton = (TextView) rootView.findViewById(R.id.btn_update_card);
        clearCodeIcon = (ImageView) rootView.findViewById(R.id.clear_text_cmt);
        clearAddressIcon = (ImageView) rootView.findViewById(R.id.clear_text_address);

        // equals is called on the stored card value, so that value must not be null here. The card
        // counts as present unless it matches one of the two strings compared.
        boolean hasCard = !SdkSession.getInstance().account.mIdentity_Card.equals("-6969696969")
                && !SdkSession.getInstance().account.mIdentity_Card.equals("");

        if (hasCard) {
            // Card already exists — disabled state
            cardCodeLayout.setBackgroundResource(R.drawable.bg_enable_true);
            cardDateLayout.setBackgroundResource(R.drawable.bg_enable_true);
            cardLocationLayout.setBackgroundResource(R.drawable.bg_enable_true);

            messageLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            cardCodeInput.setText(DeviceUtils.maskAllButLast(SdkSession.getInstance().account.mIdentity_Card, 2));
            cardDateText.setText(DeviceUtils.maskDomain(SdkSession.getInstance().account.mIdentity_card_date));
            cardLocationInput.setText(DeviceUtils.maskAllButLast(SdkSession.getInstance().account.mIdentity_card_loc, 2));

            cardCodeInput.setTextColor(getResources().getColor(R.color.black_fake));
            cardLocationInput.setTextColor(getResources().getColor(R.color.black_fake));
            cardDateText.setTextColor(getResources().getColor(R.color.black_fake));

            // With the inputs disabled and the clear icons and update button hidden, this state
            // offers no way to submit.
            cardCodeInput.setEnabled(false);
            cardDateText.setEnabled(false);
            cardLocationInput.setEnabled(false);

            clearCodeIcon.setVisibility(View.GONE);
            clearAddressIcon.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);

            // The loading dialog opened here is closed by hotlineCallback on either success or
            // error.
            this.activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            ConfigTask hotlineTask = new ConfigTask(this.activity);
            hotlineTask.setKey("hotline");
            hotlineTask.setCallback(hotlineCallback);
            hotlineTask.fetchConfig();
        } else {
            // No card yet — editable state
            cardCodeLayout.setBackgroundResource(R.drawable.vg_border_edittext);
            cardDateLayout.setBackgroundResource(R.drawable.vg_border_edittext);
            cardLocationLayout.setBackgroundResource(R.drawable.vg_border_edittext);

            messageLayout.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            updateButton.setVisibility(View.VISIBLE);

            cardCodeInput.setEnabled(true);
            cardDateText.setEnabled(true);
            cardLocationInput.setEnabled(true);

            // Clear icons are bound only in the editable state; in the read-only state they stay
            // hidden.
            this.activity.bindClearButton(cardCodeInput, clearCodeIcon);
            this.activity.bindClearButton(cardLocationInput, clearAddressIcon);

            // Focus and the soft keyboard are requested after a 300 ms delay. The getActivity
            // check skips this if the fragment was detached in the meantime.
            cardCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    cardCodeInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(cardCodeInput, 0);
                }
            }, 300);
        }
    }

    /**
     * Tapping anywhere on a wrapping layout sends focus into its EditText and opens the keyboard
     * through the activity helper.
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

    /**
     * On OK, the confirmation dialog runs callPhoneListener. This listener is attached to the
     * support label only from onRequestPermissionsResult, for request code 103.
     */
    private View.OnClickListener supportClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String message = AddCardFragment.this.getString(R.string.support_phone);
            String okString = AddCardFragment.this.getString(R.string.ok);
            String cancelString = AddCardFragment.this.getString(R.string.cancel);
            activity.showConfirmDialog(message, okString, callPhoneListener, cancelString, null);
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
            // Fires on the search or done action, or on a hardware Enter key-down. performClick
            // routes through submitListener, so validation and logging match a tap on the button.
            // true is returned for every action, so the field consumes even the actions that do
            // not submit.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                updateButton.performClick();

            }
            return true;
        }

    };

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The START event is logged before validation, so attempts that fail validation are
            // logged too.
            EventTracker.logEvent("CMT", "START", "");
            if (validateInput()) {
                activity.showLoadingWithCancel(getString(R.string.loading_please), null);
                // The request time arrives asynchronously, and the submitter is built only inside
                // the callback. At that point it reads the values validateInput stored just
                // before.
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        IdentityCardSubmitter uploadCardRequest = new IdentityCardSubmitter(activity);
                        uploadCardRequest.setIdentityCardNumber(cardCode);
                        uploadCardRequest.setRequestTime(requestTime);
                        uploadCardRequest.setIdentityCardDate(cardDate);
                        uploadCardRequest.setIdentityCardLocation(cardLocation);
                        uploadCardRequest.setFlowType(username);
                        uploadCardRequest.submitAddCard();
                    }
                });
            }
        }
    };

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDatePicker();
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // For request 103, every granted entry attaches supportClickListener; attaching it more
        // than once just replaces the same listener. Other request codes go to the superclass.
        switch (requestCode) {
            case 103: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        supportText.setOnClickListener(supportClickListener);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private DialogInterface.OnClickListener callPhoneListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The number comes from supportPhone, as returned by the hotline fetch. The call
            // starts only if CALL_PHONE is already granted; otherwise confirming does nothing.
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + supportPhone));
            int phonePermissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if (phonePermissionCheck == PackageManager.PERMISSION_GRANTED) {
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * All three fields are read and trimmed before any check, then tested in order: code, date,
     * location. The first empty one gets a delayed focus and a message dialog, and the method
     * returns false. For example, a code of "  " trims to "" and takes the first branch, whatever
     * the other fields hold.
     */
    private boolean validateInput() {
        boolean retValue = false;
        cardCode = cardCodeInput.getText().toString().trim();
        cardDate = cardDateText.getText().toString().trim();
        cardLocation = cardLocationInput.getText().toString().trim();
        if (cardCode.equals("")) {
            cardCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    cardCodeInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(cardCodeInput, 0);
                }
            }, 300);
            activity.showMessageDialog(getString(R.string.add_card_code_empty));
        } else if (cardDate.equals("")) {
            cardDateText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    cardDateText.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(cardDateText, 0);
                }
            }, 300);
            activity.showMessageDialog(getString(R.string.add_card_date_empty));
        } else if (cardLocation.equals("")) {
            cardLocationInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    cardLocationInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(cardLocationInput, 0);
                }
            }, 300);
            activity.showMessageDialog(getString(R.string.add_card_location_empty));
        } else {
            retValue = true;

        }
        return retValue;
    }

    public void showDatePicker() {
        // Locale.US keeps the dd/MM/yyyy digits in ASCII regardless of the device locale. The
        // picker always opens on today's date, not on a previously chosen one.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar calendarSelected = Calendar.getInstance();
                // The picker's month is zero-based, like Calendar's, so it passes straight
                // through. For example, 5 March 2015 arrives as (2015, 2, 5) and is shown as
                // "05/03/2015".
                calendarSelected.set(year, month, dayOfMonth);
                Date dateSelect = calendarSelected.getTime();
                cardDateText.setText(dateFormat.format(dateSelect));
            }
        };

        datePickerDialog = new DatePickerDialog(getActivity(),
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }
}
