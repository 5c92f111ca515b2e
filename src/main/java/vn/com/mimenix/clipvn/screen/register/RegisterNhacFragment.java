/*
 * Runs a sign-up screen that collects a username, password and repeated password, plus optional
 * identity fields and a birthday, then submits them. bindViews and setupListeners run from
 * setupViews. They wire the fields, the navigation buttons and a service-config request that fills
 * in three links to other apps. The register button, or Done or Enter on the last field, goes
 * through validateInput. That method checks the fields in a fixed order and stops at the first
 * failure. On success, submitRegistration gets a time string, then packs the values into a
 * PaymentRequest. The picked dates are kept as text and millisecond fields that the age check
 * reads later.
 */
package vn.com.mimenix.clipvn.screen.register;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.account.ServiceConfigTask;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.customview.AutoResizeTextView;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterMode;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterType;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.LoginFragment;
import vn.com.mimenix.clipvn.screen.LoginFragment2;
import vn.com.mimenix.clipvn.screen.PaymentWebViewFragment2;
import vn.com.mimenix.clipvn.screen.RegisterByPhoneGameFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.util.ImageDisplayOptions;

/**
 * Registration screen with username, password and confirmation fields, plus four optional identity
 * fields (cmt code, cmt date, cmt address, birthday) that are only shown when the session's
 * reviewCheck is 2.
 */
public class RegisterNhacFragment extends BaseFragment
{
    /**
     * Identity inputs whose layouts are made visible only when the session's reviewCheck is 2.
     * Their text is read into the string fields below only for the VEGAGAME account service type.
     */
    private EditText cmtCodeInput, cmtAddressInput;
    private TextView cmtDateText, birthdayText;
    private ImageView clearCmtCodeIcon, clearCmtDateIcon, clearCmtAddressIcon, clearBirthdayIcon;
    private RelativeLayout birthdayLayout;
    /**
     * Epoch milliseconds of the last picked dates. They stay 0 until a date is picked, and
     * validateInput runs its age check only when birthdayMillis is non-zero.
     */
    private long cmtDateMillis, birthdayMillis;

    /**
     * Trimmed copies of the three text inputs, refreshed on every validateInput call and read
     * later by the asynchronous submit callback.
     */
    private String username, password, repassword;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private TextView backLoginButton;
    private TextView registerPhoneButton;
    private AutoResizeTextView registerButton;
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText repasswordInput;
    private ImageView clearUsernameIcon;
    private ImageView clearPasswordIcon;
    private ImageView clearMailPhoneIcon;
    private ImageView clearRepasswordIcon;
    private ImageView firstAppIcon;
    private ImageView secondAppIcon;
    private ImageView thirdAppIcon;
    private RelativeLayout usernameLayout, passwordLayout, repasswordLayout;
    /**
     * Copied from the session in bindViews and read by submitOrBackListener to choose between
     * opening a screen and popping the back stack.
     */
    private RegisterType registerType;
    private RelativeLayout cmtCodeLayout, cmtDateLayout, cmtAddressLayout;

    /**
     * Sent as the name on the service-config request that supplies the other-app icons.
     */
    private String serviceType = "nhac";
    /**
     * Codes passed to showDatePicker. 0 selects the identity-date field and 1 the birthday field,
     * and they must match that method's switch cases.
     */
    private int cmtDatePickerMode = 0, birthdayPickerMode = 1;
    /**
     * Handler for the register-by-phone/email button. It picks the next screen from the register
     * type, the account service type and the OTT service.
     */
    private View.OnClickListener submitOrBackListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Under a normal register type, VEGAGAME goes to the game phone-registration screen,
            // NHAC goes to the phone-registration screen in this package, and any other service
            // goes to the login screen.
            if (registerType == RegisterType.NORMAL_REGISTER)
            {
                if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME)
                {
                    activity.openHomeFragment(new RegisterByPhoneGameFragment(), null);
                }
                else
                {
                    if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC)
                    {
                        activity.openHomeFragment(new RegisterPhoneFragment(), null);
                    }
                    else
                    {
                        activity.openHomeFragment(new LoginFragment(), null);
                    }

                }
            }
            else
            {
                // Any register type other than NORMAL_REGISTER returns to the previous back-stack
                // entry instead of opening a new screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }

    };
    /**
     * Tapping anywhere on the surrounding row focuses the input and raises the keyboard, so the
     * small EditText itself need not be hit.
     */
    private OnClickListener usernameFocusListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            usernameInput.requestFocus();
            activity.focusAndShowKeyboard(usernameInput);
        }
    };
    private OnClickListener passwordFocusListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            passwordInput.requestFocus();
            activity.focusAndShowKeyboard(passwordInput);
        }
    };
    private OnClickListener repasswordFocusListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            repasswordInput.requestFocus();
            activity.focusAndShowKeyboard(repasswordInput);
        }
    };
    /**
     * Fills the three other-app icons from the service-config response, or falls back to bundled
     * icons and fixed links when the request reports an error.
     */
    private ObjectLoadListener anotherAppIconCallback = new ObjectLoadListener()
    {
        // The error path sets local drawables and fixed payment URLs for all three icons.
        @Override
        public void onError(String message)
        {
            firstAppIcon.setImageResource(R.drawable.iconclip);
            firstAppIcon.setOnClickListener(createPaymentClickListener("https://app-one.example"));
            secondAppIcon.setImageResource(R.drawable.iconwaka);
            secondAppIcon.setOnClickListener(createPaymentClickListener("https://app-two.example"));
            thirdAppIcon.setImageResource(R.drawable.iconnhacvn);
            thirdAppIcon.setOnClickListener(createPaymentClickListener("https://app-three.example"));
        }

        // The response is logged before the success check, so both outcomes reach the log.
        @Override
        public void onObjectResult(boolean isSuccess, ListItem listItem, ApiResponse response)
        {
            Log.e("get icon another app", response.toString());
            // A result that is not a success leaves the icons as they are. The bundled defaults
            // are only set through onError.
            if (isSuccess)
            {
                try
                {
                    // The data is expected to be a JSON array of objects with Name, PathIcon and
                    // URL keys. A missing key throws JSONException, which ends the loop, and icons
                    // filled by earlier entries keep their images.
                    JSONArray jArray = new JSONArray(response.data);
                    if (jArray.length() > 0)
                    {
                        for (int i = 0; i < jArray.length(); i++)
                        {

                            JSONObject jsonObject = jArray.getJSONObject(i);

                            InfoAnotherAppObject infoAnotherAppObject = new InfoAnotherAppObject();
                            infoAnotherAppObject.mName = jsonObject.getString("Name");
                            infoAnotherAppObject.mPathIcon = jsonObject.getString("PathIcon");
                            infoAnotherAppObject.mUrl = jsonObject.getString("URL");

                            // Both image caches are cleared on every entry before its icon is
                            // shown. An icon URL that has not changed is therefore fetched again
                            // rather than served from cache.
                            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();

                            // Only indexes 0, 1 and 2 have a target view. For example, a
                            // four-entry array fills the three icons, and the fourth entry is
                            // parsed but dropped.
                            switch (i)
                            {
                                case 0:
                                    imageLoader.displayImage(infoAnotherAppObject.mPathIcon, firstAppIcon, ImageDisplayOptions.create(0, getActivity()));
                                    firstAppIcon.setOnClickListener(createPaymentClickListener(infoAnotherAppObject.mUrl));
                                    break;
                                case 1:
                                    imageLoader.displayImage(infoAnotherAppObject.mPathIcon, secondAppIcon, ImageDisplayOptions.create(0, getActivity()));
                                    secondAppIcon.setOnClickListener(createPaymentClickListener(infoAnotherAppObject.mUrl));
                                    break;
                                case 2:
                                    imageLoader.displayImage(infoAnotherAppObject.mPathIcon, thirdAppIcon, ImageDisplayOptions.create(0, getActivity()));
                                    thirdAppIcon.setOnClickListener(createPaymentClickListener(infoAnotherAppObject.mUrl));
                                    break;
                            }
                        }
                    }
                }
                catch (JSONException e)
                {
                    // A parse failure is only printed. No fallback icons are set on this path.
                    e.printStackTrace();
                }
            }
        }
    };


    @Override
    protected int getLayoutId()
    {
        return R.layout.register_nhac_layout_v2;
    }

    @Override
    protected void setupViews()
    {
        // Views must be bound before listeners are attached, because setupListeners dereferences
        // the fields that bindViews assigns.
        bindViews();
        setupListeners();


    }


    /**
     * Looks up every view, shows the identity rows when reviewCheck is 2, decides the visibility
     * and text of the phone/email button, and registers the views that the host activity treats as
     * touchable.
     */
    public void bindViews()
    {
        cmtCodeLayout = (RelativeLayout) rootView.findViewById(R.id.show_cmt_code);
        cmtDateLayout = (RelativeLayout) rootView.findViewById(R.id.show_cmt_date);
        cmtAddressLayout = (RelativeLayout) rootView.findViewById(R.id.show_cmt_address);
        birthdayLayout = (RelativeLayout) rootView.findViewById(R.id.show_birthday);

        cmtCodeInput = (EditText) rootView.findViewById(R.id.et_cmt_code);
        cmtDateText = (TextView) rootView.findViewById(R.id.et_cmt_date);
        cmtAddressInput = (EditText) rootView.findViewById(R.id.et_cmt_address);
        birthdayText = (TextView) rootView.findViewById(R.id.et_birthday);

        clearCmtCodeIcon = (ImageView) rootView.findViewById(R.id.clear_cmt_code);
        clearCmtDateIcon = (ImageView) rootView.findViewById(R.id.clear_cmt_date);
        clearCmtAddressIcon = (ImageView) rootView.findViewById(R.id.clear__cmt_address);
        clearBirthdayIcon = (ImageView) rootView.findViewById(R.id.clear_birthday);

        // Each identity text input gets a clear icon tied to it. The two date rows are TextViews
        // filled by the picker and get no clear binding here.
        activity.bindClearButton(cmtCodeInput, clearCmtCodeIcon);
        activity.bindClearButton(cmtAddressInput, clearCmtAddressIcon);

        // When reviewCheck is not 2, the identity and birthday rows keep their layout-defined
        // visibility and the address field gets no editor-action handler.
        if (SdkSession.getInstance().reviewCheck == 2)
        {
            cmtCodeLayout.setVisibility(View.VISIBLE);
            cmtDateLayout.setVisibility(View.VISIBLE);
            cmtAddressLayout.setVisibility(View.VISIBLE);
            birthdayLayout.setVisibility(View.VISIBLE);
            // With the identity rows shown, Done on the address field submits the form.
            // setupListeners may also give the same handler to the repeated-password field.
            cmtAddressInput.setOnEditorActionListener(editorActionListener);

            if (!"".equals("GAME 18+"))
            {
                cmtCodeInput.setHint(getString(R.string.register_cmt_code_hint));
                cmtDateText.setHint(getString(R.string.register_cmt_date_hint));
                cmtAddressInput.setHint(getString(R.string.register_cmt_address_hint));
                birthdayText.setHint(getString(R.string.register_birthday_hint));
            }
            else
            {
                cmtCodeInput.setHint(getString(R.string.register_cmt_code_hint_1));
                cmtDateText.setHint(getString(R.string.register_cmt_date_hint_1));
                cmtAddressInput.setHint(getString(R.string.register_cmt_address_hint_1));
                birthdayText.setHint(getString(R.string.register_birthday_hint_1));
            }
        }

        // The register type is read once when views are bound, so a later change in the session is
        // not seen until the screen is rebuilt.
        registerType = SdkSession.getInstance().registerType;
        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_username);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_password);
        repasswordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_repassword);
        firstAppIcon = (ImageView) rootView.findViewById(R.id.icon1);
        secondAppIcon = (ImageView) rootView.findViewById(R.id.icon2);
        thirdAppIcon = (ImageView) rootView.findViewById(R.id.icon3);

        backLoginButton = (TextView) rootView.findViewById(R.id.btn_back_login);
        registerButton = (AutoResizeTextView) rootView.findViewById(R.id.btn_register);
        usernameInput = (EditText) rootView.findViewById(R.id.et_register_username);
        usernameInput.setFocusable(true);
        passwordInput = (EditText) rootView.findViewById(R.id.et_register_password);
        repasswordInput = (EditText) rootView.findViewById(R.id.et_register_repassword);
        clearUsernameIcon = (ImageView) rootView.findViewById(R.id.clear_register_username);
        clearMailPhoneIcon = (ImageView) rootView.findViewById(R.id.clear_register_mail_phone);
        clearPasswordIcon = (ImageView) rootView.findViewById(R.id.clear_register_pass);
        clearRepasswordIcon = (ImageView) rootView.findViewById(R.id.clear_register_repass);
        registerPhoneButton = (TextView) rootView.findViewById(R.id.btn_register_phone);

        // ZENID hides the phone/email button at first, but the registerMode branch below runs
        // afterwards and overrides this whenever the mode is one of its four values.
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID)
        {
            registerPhoneButton.setVisibility(View.GONE);
        }
        else
        {
            registerPhoneButton.setVisibility(View.VISIBLE);
        }

        // The typeface is set before the password transformation, so the masked fields use the
        // default font instead of a monospace one.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());

        repasswordInput.setTypeface(Typeface.DEFAULT);
        repasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        // These views are handed to the host activity as its touchable set, replacing whatever
        // list it held. onResume builds the same list again.
        ArrayList<View> touchableViews = new ArrayList<View>();

        touchableViews.add(passwordLayout);
        touchableViews.add(repasswordLayout);
        touchableViews.add(usernameLayout);
        touchableViews.add(registerButton);

        // The identity rows join the touchable set only for VEGAGAME. That is the same condition
        // under which validateInput reads their text.
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME)
        {
            touchableViews.add(cmtCodeLayout);
            touchableViews.add(cmtDateLayout);
            touchableViews.add(cmtAddressLayout);
            touchableViews.add(birthdayLayout);
        }

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        // Row taps route focus to the matching input through the listeners declared above.
        usernameLayout.setOnClickListener(usernameFocusListener);
        passwordLayout.setOnClickListener(passwordFocusListener);
        repasswordLayout.setOnClickListener(repasswordFocusListener);

        // Sets the button label for each known register mode. For example, PHONE_REGISTER shows
        // the button with the phone label, and GONE_REGISTER_VIA_MAIL_PHONE hides it.
        RegisterMode mode = SdkSession.getInstance().registerMode;
        if (mode == RegisterMode.GONE_REGISTER_VIA_MAIL_PHONE)
        {
            registerPhoneButton.setVisibility(View.GONE);
        }
        else if (mode == RegisterMode.EMAIL_REGISTER)
        {
            registerPhoneButton.setVisibility(View.VISIBLE);
            registerPhoneButton.setText(R.string.register_by_email);
        }
        else if (mode == RegisterMode.PHONE_REGISTER)
        {
            registerPhoneButton.setVisibility(View.VISIBLE);
            registerPhoneButton.setText(R.string.register_by_phone);
        }
        else if (mode == RegisterMode.PHONEORMAIL_REGISTER)
        {
            registerPhoneButton.setVisibility(View.VISIBLE);
            registerPhoneButton.setText(R.string.register_by_email_or_phone);
        }

    }


    /**
     * Attaches click handlers to the date rows, the navigation buttons and the register button,
     * then starts the service-config request whose callback fills the other-app icons.
     */
    private void setupListeners()
    {
        // The null checks guard against a layout without these rows. A missing row just gets no
        // picker handler.
        if (cmtDateLayout != null)
        {
            cmtDateLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showDatePicker(cmtDatePickerMode);
                }
            });
        }

        if (birthdayLayout != null)
        {
            birthdayLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showDatePicker(birthdayPickerMode);
                }
            });
        }

        // Back goes to a login screen and register runs validation, while the phone/email button
        // uses submitOrBackListener.
        backLoginButton.setOnClickListener(backClickListener);
        registerButton.setOnClickListener(registerClickListener);

        // For VEGAGAME the repeated-password field gets no Done handler, so submission by keyboard
        // can only come from the address field when the identity rows are shown.
        if (SdkSession.getInstance().accountServiceType != VegaIdSdkHelper.AccountServiceType.VEGAGAME)
        {
            repasswordInput.setOnEditorActionListener(editorActionListener);
        }
        registerPhoneButton.setOnClickListener(submitOrBackListener);
        activity.bindClearButton(usernameInput, clearUsernameIcon);
        // Both password fields get a toggle icon where the username field gets a clear icon.
        activity.bindPasswordToggle(passwordInput, clearPasswordIcon);
        activity.bindPasswordToggle(repasswordInput, clearRepasswordIcon);
        // get icon another app

        ServiceConfigTask getConfigTask = new ServiceConfigTask(activity);
        // apiMethod is set before the request starts, and the fragment is registered as its
        // request handler.
        apiMethod = "getconfig/getservicewithout";
        getConfigTask.setRequestHandler(this);
        getConfigTask.setName(serviceType);
        getConfigTask.setCallback(anotherAppIconCallback);
        // The result arrives later through anotherAppIconCallback, which updates the three icon
        // views.
        getConfigTask.fetchServiceConfig();
    }

    @Override
    protected String getTitle()
    {
        return getString(R.string.register_nhac);
    }

    /**
     * Builds a click handler that opens the in-app web view for the given URL. Each icon gets its
     * own handler holding its URL.
     */
    private OnClickListener createPaymentClickListener(final String url)
    {
        return new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle b1 = new Bundle();
                // The web view screen reads the URL under this exact key, including the space.
                b1.putString("url payment", url);
                activity.openHomeFragment(new PaymentWebViewFragment2(), b1);
            }
        };
    }

    /**
     * Values sent on submit. Each starts empty, and the four identity values change only when
     * validateInput reads them for VEGAGAME. submitRegistration sends referralCode as the auth
     * code.
     */
    private String referralCode = "", cmtCode = "", cmtDate = "", cmtAddress = "", birthday = "";
    /**
     * Shared by the repeated-password and address fields so that finishing the last field triggers
     * registration.
     */
    private OnEditorActionListener editorActionListener = new OnEditorActionListener()
    {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            // Accepts either the IME Done action or a hardware Enter key-down. The null check is
            // needed because soft-keyboard actions can arrive without a KeyEvent.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
            {
                registerButton.performClick();
            }
            // Returning true consumes every editor action, including ones other than Done, so the
            // keyboard never handles them itself.
            return true;
        }
    };
    /**
     * Returns to a login screen. NHAC uses the LoginFragment in this package and every other
     * service uses LoginFragment2.
     */
    private OnClickListener backClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // The session's showing flag selects openHomeFragment; otherwise openFragment is used.
            // The same flag decides the back-arrow visibility in onResume.
            if (SdkSession.getInstance().showing)
            {
                if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC)
                {
                    // The fully qualified name selects this package's LoginFragment, not the one
                    // imported from the screen package.
                    activity.openHomeFragment(new vn.com.mimenix.clipvn.screen.register.LoginFragment(), null);
                }
                else
                {
                    activity.openHomeFragment(new LoginFragment2(), null);
                }
            }
            else
            {
                if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC)
                {
                    activity.openFragment(new vn.com.mimenix.clipvn.screen.register.LoginFragment(), null);
                }
                else
                {
                    activity.openFragment(new LoginFragment2(), null);
                }
            }

        }
    };
    /**
     * Logs a start event before validation runs, so the event is recorded even when validation
     * then rejects the input.
     */
    private OnClickListener registerClickListener = new OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            EventTracker.logEvent("REGISTER", "START", "");
            submitRegistration();
        }
    };

    /**
     * Reads and checks the form in a fixed order and returns true only when every check passes. On
     * the first failure it shows one toast, usually schedules focus and the keyboard for the
     * offending field, and returns false.
     */
    private boolean validateInput()
    {
        boolean ok = false;
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        repassword = repasswordInput.getText().toString().trim();

        // For other account service types the identity strings are not read here. They keep
        // whatever values they already hold, which start empty, so the optional-identity check
        // below sees them as blank.
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME)
        {
            cmtCode = cmtCodeInput.getText().toString().trim();
            cmtDate = cmtDateText.getText().toString().trim();
            cmtAddress = cmtAddressInput.getText().toString().trim();
            birthday = birthdayText.getText().toString().trim();
        }

        // Only the first failed rule is reported. For example, an empty username and an empty
        // password produce just the username message.
        if (username.isEmpty())
        {
            activity.showToast(getString(R.string.username_empty));
            // Focus and the keyboard are requested 300 ms later on the row's message queue. The
            // getActivity call inside assumes the fragment is still attached when the runnable
            // runs.
            usernameLayout.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    usernameInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(usernameInput, 0);
                }
            }, 300);
        }

        else if (username.split(" ").length > 1)
        {
            // Splitting the trimmed name on a single space gives more than one part whenever a
            // space is left inside. For example, "ab cd" gives 2 parts and is rejected, while "
            // abcdef " trims to one part.
            activity.showToast(getString(R.string.username_has_space));
            usernameLayout.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    usernameInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(usernameInput, 0);
                }
            }, 300);
        }

        else if (username.length() < 6 || username.length() > 20)
        {
            // Usernames must be 6 to 20 characters after trimming. For example, "abcde" (5) fails
            // here and "abcdef" (6) passes.
            usernameLayout.postDelayed(new Runnable()
            {

                @Override
                public void run()
                {
                    usernameInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(usernameInput, 0);
                }
            }, 300);

            activity.showToast(getString(R.string.username_6_to_16_old));
        }
        else if (password.isEmpty())
        {
            // These focus runnables use post with no delay, unlike the 300 ms delay used by most
            // other branches.
            activity.showToast(getString(R.string.pass_empty));
            passwordLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordInput, 0);
                }
            });

        }

        else if (password.length() < 6 || password.length() > 50)
        {
            // Passwords must be 6 to 50 characters after trimming. This check runs before the
            // inner-space check, so a short password with a space reports the length error.
            passwordLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordInput, 0);
                }
            }, 300);

            activity.showToast(getString(R.string.pass_6_to_16_old));
        }

        else if (password.split(" ").length > 1)
        {
            passwordLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_has_space));

        }

        else if (username.equals(password))
        {
            activity.showToast(getString(R.string.username_same_pass));
            // A password equal to the username is rejected, and this is checked before the
            // repeated password is compared.
            passwordLayout.post(new Runnable()
            {
                @Override
                public void run()
                {
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordInput, 0);
                }
            });

        }
        else if (repassword.isEmpty())
        {
            activity.showToast(getString(R.string.renew_password_empty));
            repasswordLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    repasswordInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(repasswordInput, 0);
                }
            }, 300);

        }
        else if (!password.equals(repassword))
        {
            activity.showToast(getString(R.string.password_not_same));
            repasswordLayout.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    repasswordInput.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(repasswordInput, 0);
                }
            }, 300);
        }
        else
        {
            // The age check runs only if a birthday was picked in this screen. Typed text cannot
            // reach birthdayMillis, because birthdayText is filled only by the picker.
            if (birthdayMillis != 0)
            {
                //check xem có đủ 18 tuổi hya không
                long currentTimeMillis = Calendar.getInstance().getTime().getTime();
                // Whole years are counted by calendar date, so a user only reaches 18 on the day
                // of their eighteenth birthday. One day earlier gives 17, which is rejected.
                Calendar birthCalendar = Calendar.getInstance();
                birthCalendar.setTimeInMillis(birthdayMillis);
                Calendar nowCalendar = Calendar.getInstance();
                nowCalendar.setTimeInMillis(currentTimeMillis);
                // The year difference is taken first and lowered by one when this year's birthday
                // hasn't come yet. For example, born in year Y on month 5 day 10 and checked in
                // Y+18 on month 5 day 9 gives 18, then 17, which fails.
                long days = nowCalendar.get(Calendar.YEAR) - birthCalendar.get(Calendar.YEAR);
                if (nowCalendar.get(Calendar.MONTH) < birthCalendar.get(Calendar.MONTH)
                        || (nowCalendar.get(Calendar.MONTH) == birthCalendar.get(Calendar.MONTH)
                        && nowCalendar.get(Calendar.DAY_OF_MONTH) < birthCalendar.get(Calendar.DAY_OF_MONTH)))
                {
                    days--;
                }
                // Underage input returns false at once and skips the identity checks below.
                if (days < 18)
                {
                    activity.showToast(getString(R.string.not_enough_18_old));
                    Log.e("OLD", days + "|");
                    return ok;
                }
            }

            if ("".equals("GAME 18+"))
            {
                if (birthday.isEmpty())
                {
                    activity.showToast(getString(R.string.birdthday_empty));
                }
                else if (cmtCode.isEmpty())
                {
                    activity.showToast(getString(R.string.cmt_empty));
                    cmtCodeLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            cmtCodeInput.requestFocus();
                            activity.focusAndShowKeyboard(cmtCodeInput);
                        }
                    }, 300);
                }
                else if (cmtDate.isEmpty())
                {
                    activity.showToast(getString(R.string.cmt_date_empty));
                }
                else if (cmtAddress.isEmpty())
                {
                    activity.showToast(getString(R.string.cmt_address_empty));
                    cmtAddressLayout.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            cmtAddressInput.requestFocus();
                            activity.focusAndShowKeyboard(cmtAddressInput);
                        }
                    }, 300);
                }
                else
                {
                    ok = true;
                }
            }
            else
            {
                // When all three identity values are blank the form passes. Once any one is
                // filled, all three become required; birthday is not part of this rule.
                if (cmtCode.isEmpty() && cmtDate.isEmpty() && cmtAddress.isEmpty())
                {
                    ok = true;
                }
                else
                {
                    // Reports the first missing identity value in the order code, date, address.
                    // The date row gets no focus runnable because it is filled by a picker, not
                    // typed.
                    if (cmtCode.isEmpty())
                    {
                        activity.showToast(getString(R.string.cmt_empty));
                        cmtCodeLayout.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                cmtCodeInput.requestFocus();
                                activity.focusAndShowKeyboard(cmtCodeInput);
                            }
                        }, 300);
                    }
                    else if (cmtDate.isEmpty())
                    {
                        activity.showToast(getString(R.string.cmt_date_empty));
                    }
                    else if (cmtAddress.isEmpty())
                    {
                        activity.showToast(getString(R.string.cmt_address_empty));
                        cmtAddressLayout.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                cmtAddressInput.requestFocus();
                                activity.focusAndShowKeyboard(cmtAddressInput);
                            }
                        }, 300);
                    }
                    else
                    {
                        ok = true;
                    }
                }
            }
        }

        return ok;
    }

    /**
     * Opens a date picker for the field chosen by picker, 0 for the identity date and 1 for the
     * birthday. It starts at the field's current date, or today when the field is blank, and on
     * confirm writes the date back as dd/MM/yyyy text and milliseconds.
     */
    public void showDatePicker(int picker)
    {
        int year = 0, month = 0, day = 0;
        // The formatter is rebuilt on each open and shared with the dialog callback. Locale.US
        // keeps the digits ASCII so the split-and-parse below can read back what was written.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        calendar = Calendar.getInstance();

        switch (picker)
        {
            case 0:
                // The field text is only ever set by this method's callback in dd/MM/yyyy form, so
                // index 2 is the year, 1 the month and 0 the day.
                String cmtDate = cmtDateText.getText().toString();

                // A blank field opens the dialog on today's date. A picker value other than 0 or 1
                // leaves year, month and day at 0.
                if (!cmtDate.isEmpty())
                {
                    // For example, "07/03/2001" splits to day 7, month 3 (passed as 2) and year
                    // 2001.
                    year = Integer.parseInt(cmtDate.split("/")[2]);
                    // the text holds a 1-based month, the picker wants a 0-based one
                    month = Integer.parseInt(cmtDate.split("/")[1]) - 1;
                    day = Integer.parseInt(cmtDate.split("/")[0]);
                }
                else
                {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                break;
            case 1:
                String birthday = birthdayText.getText().toString();

                if (!birthday.isEmpty())
                {
                    year = Integer.parseInt(birthday.split("/")[2]);
                    month = Integer.parseInt(birthday.split("/")[1]) - 1;
                    day = Integer.parseInt(birthday.split("/")[0]);
                }
                else
                {
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                }
                break;
        }


        // The listener captures picker, so the confirmed date goes back to the same field that
        // opened the dialog.
        datePickerDialog = new DatePickerDialog(getActivity(), new
                OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                Calendar calendar = Calendar.getInstance();
                // set(year, month, day) leaves the time-of-day fields from getInstance unchanged,
                // so the stored milliseconds carry the current clock time on the chosen date.
                calendar.set(year, month, dayOfMonth);

                // Each case writes both the visible text and the millisecond field. birthdayMillis
                // is what the age check reads, while cmtDateMillis is not read by this class.
                switch (picker)
                {
                    case 0:
                        cmtDateText.setText(dateFormat.format(calendar.getTime()));
                        cmtDateMillis = calendar.getTime().getTime();
                        break;
                    case 1:
                        birthdayText.setText(dateFormat.format(calendar.getTime()));
                        birthdayMillis = calendar.getTime().getTime();
                        break;
                }
            }
        }, year, month, day);

        datePickerDialog.show();
    }

    /**
     * Validates, then shows a cancellable loading dialog and asks AppUrlHelper for a time string.
     * The request is built only inside that callback, after the time is known.
     */
    private void submitRegistration()
    {
        // Nothing is shown or sent when validation fails. validateInput has already shown its
        // toast.
        if (validateInput())
        {
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);
            // The callback runs later and reads the fields captured by validateInput. A field
            // edited in the meantime does not change what is sent, because the fields are only
            // refreshed on validation.
            AppUrlHelper.provideTime(activity, new OnTimeListener()
            {

                @Override
                public void onResult(String time)
                {
                    // Payment type 1 is set on the request, and the username and password are
                    // passed through the request's phone, game-code and member-code setters.
                    PaymentRequest extraItem = new PaymentRequest(activity);
                    extraItem.setPaymentType(1);
                    extraItem.setPhoneNumber(username);
                    extraItem.setGameCode(username);
                    extraItem.setRequestTime(time);
                    extraItem.setMemberCode(password);
                    extraItem.setAuthCode(referralCode);
                    // The birthday is attached only when non-empty, so a blank birthday leaves the
                    // request's default value in place.
                    if (!birthday.isEmpty())
                    {
                        extraItem.setGameId(birthday);
                    }
                    // The three identity values are attached together whenever the code is set.
                    // validateInput has already made sure that date and address are then set too.
                    if (!cmtCode.isEmpty())
                    {
                        extraItem.setSessionKey(cmtCode);
                        extraItem.setDeviceId(cmtDate);
                        extraItem.setClientSecret(cmtAddress);
                    }

                    // fetchSalt is the last call, made only after every value has been set on the
                    // request.
                    extraItem.fetchSalt();
                }
            });
        }
    }

    /**
     * Restores screen state each time the fragment returns to the foreground: the activity's
     * touchable set, the back arrow, the clear icons and username focus.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The touchable list is rebuilt with the same members and conditions as in bindViews,
        // replacing the activity's set again on every resume.
        ArrayList<View> touchableViews = new ArrayList<View>();

        touchableViews.add(passwordLayout);
        touchableViews.add(repasswordLayout);
        touchableViews.add(usernameLayout);
        touchableViews.add(registerButton);

        if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME)
        {
            touchableViews.add(cmtCodeLayout);
            touchableViews.add(cmtDateLayout);
            touchableViews.add(cmtAddressLayout);
            touchableViews.add(birthdayLayout);
        }

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
        // The back arrow is shown only when the session's showing flag is false, which matches
        // backClickListener, where that case uses openFragment.
        if (activity != null)
        {
            if (!SdkSession.getInstance().showing)
            {
                activity.backNavigationImage.setVisibility(View.VISIBLE);
            }
            else
            {
                activity.backNavigationImage.setVisibility(View.GONE);
            }
        }

        // Both icons are hidden on resume, and the null checks cover a resume before the views
        // have been bound.
        if (clearMailPhoneIcon != null)
            clearMailPhoneIcon.setVisibility(View.GONE);

        if (clearUsernameIcon != null)
            clearUsernameIcon.setVisibility(View.GONE);

        // The username field takes focus on every resume, so returning to this screen starts at
        // the first input.
        if (usernameInput != null)
            usernameInput.requestFocus();
    }
}
