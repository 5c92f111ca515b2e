/*
 * Runs the account registration screen: a username, password and confirm-password form, optional
 * identity-card and birthday rows, and three service icons. setupViews calls bindViews and then
 * bindListeners. The register button, or Done on the last field, calls submitRegister, which runs
 * validateInput and then builds a PaymentRequest inside an AppUrlHelper.provideTime callback.
 * validateInput copies the inputs into String fields that the later callback reads, and the date
 * picker writes birthdayMillis, which validation checks. Which layout, rows and navigation targets
 * are used depends on values read from the SdkSession singleton.
 */
package vn.com.mimenix.clipvn.screen;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.AccountServiceType;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterMode;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper.RegisterType;
import vn.com.mimenix.clipvn.object.InfoAnotherAppObject;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.ServiceOTT;
import vn.com.mimenix.clipvn.screen.register.LoginFragment;
import vn.com.mimenix.clipvn.screen.register.RegisterPhoneFragment;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;
import vn.com.mimenix.projectbase.util.ImageDisplayOptions;

/**
 * A fragment that keeps its form values in fields between validation and the asynchronous submit,
 * so the submit always uses the values from the last validation pass.
 */
public class RegisterFragment extends BaseFragment {

    private TextView backLoginButton, registerButton, registerPhoneButton;
    private EditText usernameInput, passwordInput, repasswordInput;
    private ImageView clearUsernameIcon, clearPasswordIcon, clearMailPhoneIcon, clearRepasswordIcon;
    private ImageView iconClip, iconWaka, iconNhac;
    private RelativeLayout usernameLayout, passwordLayout, repasswordLayout;
    /**
     * Trimmed copies of the three form inputs, written by validateInput and read later by the
     * provideTime callback in submitRegister.
     */
    private String username, password, repassword;
    private String brand = "waka";

    //Game Vega
    private RegisterType registrationType;
    private RelativeLayout cmtCodeLayout, cmtDateLayout, cmtAddressLayout, birthdayLayout;
    private EditText cmtCodeInput, cmtAddressInput;
    private TextView cmtDateText, birthdayText;
    private ImageView clearCmtCodeIcon, clearCmtDateIcon, clearCmtAddressIcon, clearBirthdayIcon;
    /**
     * Values passed to showDatePicker to pick which row receives the chosen date: 0 fills the
     * identity-date row and 1 fills the birthday row, matching the switch cases there.
     */
    private int cmtDateField = 0, birthdayField = 1;
    /**
     * Epoch milliseconds of the last picked dates. They stay 0 until the picker sets them, and
     * validateInput treats a zero birthday as not yet chosen.
     */
    private long cmtDateMillis, birthdayMillis;
    private SimpleDateFormat dateFormat;
    private Calendar c;
    private DatePickerDialog datePickerDialog;

    @Override
    protected int getLayoutId() {
        // The ZENID service inflates its own layout, and every other service type uses the native
        // register layout, so all ids looked up in bindViews must exist in both or come back null.
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
            return R.layout.zenid_register_normal_fragment;
        } else {
            return R.layout.native_fragment_register;
        }
    }

    @Override
    protected void setupViews() {
        // The view binding uses getString and the activity, which both need the fragment to be
        // attached, so nothing is bound while it is detached.
        if (isAdded()) {
            bindViews();
            bindListeners();
        }
    }

    public void bindViews() {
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
        // Only the two typed identity inputs get clear buttons. The date and birthday rows are
        // TextViews filled by the picker.
        activity.bindClearButton(cmtCodeInput, clearCmtCodeIcon);
        activity.bindClearButton(cmtAddressInput, clearCmtAddressIcon);

        // The identity and birthday rows become visible only when reviewCheck is 2. The touchable
        // list below adds them based on loginType VEGAGAME, which is a separate condition.
        if (SdkSession.getInstance().reviewCheck == 2){
            cmtCodeLayout.setVisibility(View.VISIBLE);
            cmtDateLayout.setVisibility(View.VISIBLE);
            cmtAddressLayout.setVisibility(View.VISIBLE);
            birthdayLayout.setVisibility(View.VISIBLE);
            // With the identity rows shown, Done on the address field submits the form.
            // bindListeners skips the confirm-password listener in the matching VEGAGAME case, so
            // one field submits.
            cmtAddressInput.setOnEditorActionListener(editorActionListener);
            if (!"".equals("GAME 18+")) {
                cmtCodeInput.setHint(getString(R.string.register_cmt_code_hint));
                cmtDateText.setHint(getString(R.string.register_cmt_date_hint));
                cmtAddressInput.setHint(getString(R.string.register_cmt_address_hint));
                birthdayText.setHint(getString(R.string.register_birthday_hint));
            } else {
                cmtCodeInput.setHint(getString(R.string.register_cmt_code_hint_1));
                cmtDateText.setHint(getString(R.string.register_cmt_date_hint_1));
                cmtAddressInput.setHint(getString(R.string.register_cmt_address_hint_1));
                birthdayText.setHint(getString(R.string.register_birthday_hint_1));
            }
        }

        // Captured once here and read later by registerPhoneClickListener to choose between
        // opening a new screen and popping the back stack.
        registrationType = SdkSession.getInstance().registerType;
        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_username);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_password);
        repasswordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_repassword);
        iconClip = (ImageView) rootView.findViewById(R.id.icon1);
        iconWaka = (ImageView) rootView.findViewById(R.id.icon2);
        iconNhac = (ImageView) rootView.findViewById(R.id.icon3);
        backLoginButton = (TextView) rootView.findViewById(R.id.btn_back_login);
        registerButton = (TextView) rootView.findViewById(R.id.btn_register);
        usernameInput = (EditText) rootView.findViewById(R.id.et_register_username);
        usernameInput.setFocusable(true);
        passwordInput = (EditText) rootView.findViewById(R.id.et_register_password);
        repasswordInput = (EditText) rootView.findViewById(R.id.et_register_repassword);
        clearUsernameIcon = (ImageView) rootView.findViewById(R.id.clear_register_username);
        clearMailPhoneIcon = (ImageView) rootView.findViewById(R.id.clear_register_mail_phone);
        clearPasswordIcon = (ImageView) rootView.findViewById(R.id.clear_register_pass);
        clearRepasswordIcon = (ImageView) rootView.findViewById(R.id.clear_register_repass);

        registerPhoneButton = (TextView) rootView.findViewById(R.id.btn_register_phone);
        // This only sets a starting visibility. The registerMode block further down runs
        // afterwards and can show the button again, even under ZENID.
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.ZENID) {
            registerPhoneButton.setVisibility(View.GONE);
        } else {
            registerPhoneButton.setVisibility(View.VISIBLE);
        }

        // The typeface is set before the masking transformation so the masked fields keep the
        // default font, and the masking hides the typed characters.
        passwordInput.setTypeface(Typeface.DEFAULT);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        repasswordInput.setTypeface(Typeface.DEFAULT);
        repasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        // The four form areas are always listed. The identity and birthday rows are added only for
        // VEGAGAME, regardless of whether reviewCheck made them visible.
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(passwordLayout);
        touchableViews.add(repasswordLayout);
        touchableViews.add(usernameLayout);
        touchableViews.add(registerButton);

        //Game Vega
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME){
            touchableViews.add(cmtCodeLayout);
            touchableViews.add(cmtDateLayout);
            touchableViews.add(cmtAddressLayout);
            touchableViews.add(birthdayLayout);
        }

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        usernameLayout.setOnClickListener(usernameLayoutClickListener);
        passwordLayout.setOnClickListener(passwordLayoutClickListener);
        repasswordLayout.setOnClickListener(repasswordLayoutClickListener);

        RegisterMode registerMode = SdkSession.getInstance().registerMode;

        // Each register mode sets the button label. A mode that matches none of these branches
        // keeps the visibility chosen from the service type above.
        if (registerMode == RegisterMode.GONE_REGISTER_VIA_MAIL_PHONE) {
            registerPhoneButton.setVisibility(View.GONE);
        } else if (registerMode == RegisterMode.EMAIL_REGISTER) {
            registerPhoneButton.setVisibility(View.VISIBLE);
            registerPhoneButton.setText(R.string.register_by_email);
        } else if (registerMode == RegisterMode.PHONE_REGISTER) {
            registerPhoneButton.setVisibility(View.VISIBLE);
            registerPhoneButton.setText(R.string.register_by_phone);
        } else if (registerMode == RegisterMode.PHONEORMAIL_REGISTER) {
            registerPhoneButton.setVisibility(View.VISIBLE);
            registerPhoneButton.setText(R.string.register_by_email_or_phone);
        }


    }

    private void bindListeners() {
        // Null-checked because findViewById returns null when the inflated layout has no such row,
        // and calling setOnClickListener on null would throw.
        if (cmtDateLayout != null) {
            cmtDateLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(cmtDateField);
                }
            });
        }
        if (birthdayLayout != null) {
            birthdayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDatePicker(birthdayField);
                }
            });
        }
        backLoginButton.setOnClickListener(backClickListener);
        registerButton.setOnClickListener(registerClickListener);
        // For VEGAGAME with the identity rows shown, the editor action goes on the address field
        // instead, bound in bindViews, so Done submits from the last visible field.
        if (SdkSession.getInstance().accountServiceType != AccountServiceType.VEGAGAME
                || SdkSession.getInstance().reviewCheck != 2) {
            // The confirm-password field submits on Done for every case except VEGAGAME with
            // reviewCheck 2.
            repasswordInput.setOnEditorActionListener(editorActionListener);
        }

        registerPhoneButton.setOnClickListener(registerPhoneClickListener);

        activity.bindClearButton(usernameInput, clearUsernameIcon);
        // The password fields get a visibility toggle on their icons instead of the clear
        // behaviour used for the username.
        activity.bindPasswordToggle(passwordInput, clearPasswordIcon);
        activity.bindPasswordToggle(repasswordInput, clearRepasswordIcon);

        apiMethod = "getconfig/getservicewithout";

    }

    @Override
    protected String getTitle() {
        return getString(R.string.register_notice1);
    }

    private View.OnClickListener registerPhoneClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // For a normal registration this opens the alternate register screen chosen by
            // service. VEGAGAME opens the game phone screen, NHAC opens the phone register screen,
            // and any other service opens this package's LoginFragment.
            if (registrationType == RegisterType.NORMAL_REGISTER) {
                if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
                    activity.openHomeFragment(new RegisterByPhoneGameFragment(), null);
                } else {
                    if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                        activity.openHomeFragment(new RegisterPhoneFragment(), null);
                    } else {
                        // The fully qualified name selects the LoginFragment in this package. The
                        // unqualified name in this file resolves to the imported
                        // register.LoginFragment.
                        activity.openHomeFragment(new vn.com.mimenix.clipvn.screen.LoginFragment(), null);
                    }
                }
            } else {
                // Any other register type pops the back stack, returning to the previous entry
                // instead of pushing a new screen.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }
    };

    private View.OnClickListener usernameLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap anywhere on the row focuses its input and raises the keyboard, so the whole
            // row acts as the text field's hit area. The two listeners below do the same for the
            // password rows.
            usernameInput.requestFocus();
            activity.focusAndShowKeyboard(usernameInput);
        }
    };
    private View.OnClickListener passwordLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            passwordInput.requestFocus();
            activity.focusAndShowKeyboard(passwordInput);
        }
    };
    private View.OnClickListener repasswordLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            repasswordInput.requestFocus();
            activity.focusAndShowKeyboard(repasswordInput);
        }
    };

    /**
     * Builds a click handler bound to one url. It passes the url in a Bundle under the key "url
     * payment" to a new PaymentWebViewFragment2.
     */
    private View.OnClickListener createPaymentClickListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("url payment", url);
                activity.openHomeFragment(new PaymentWebViewFragment2(), b);
            }
        };
    }

    /**
     * Fills the three service icons from a JSON array response. On failure it falls back to
     * bundled icons with fixed urls.
     */
    private ObjectLoadListener anotherAppCallback = new ObjectLoadListener() {

        @Override
        public void onObjectResult(boolean success, ListItem listItem,
                                   ApiResponse response) {
            if (success) {
                try {
                    // response.data must be a JSON array text, otherwise the JSONException is
                    // caught below and the icons stay unchanged. An empty array or an unsuccessful
                    // result also leaves them as they are.
                    JSONArray jsonObs = new JSONArray(response.data);
                    if (jsonObs.length() > 0) {

                        for (int i = 0; i < jsonObs.length(); i++) {

                            // getString throws when Name, PathIcon or URL is missing. The catch
                            // then ends the loop, so icons set for earlier entries stay and later
                            // entries are skipped.
                            JSONObject jsonOb = jsonObs.getJSONObject(i);
                            InfoAnotherAppObject anotherAppObject = new InfoAnotherAppObject();
                            anotherAppObject.mName = jsonOb.getString("Name");
                            anotherAppObject.mPathIcon = jsonOb
                                    .getString("PathIcon");
                            anotherAppObject.mUrl = jsonOb.getString("URL");

                            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                            // Both caches are cleared before each icon is displayed, so every icon
                            // is fetched again rather than served from a cached copy.
                            imageLoader.clearDiskCache();
                            imageLoader.clearMemoryCache();
                            // The array position picks the icon: entry 0 goes to iconClip, 1 to
                            // iconWaka and 2 to iconNhac. Entries from index 3 on are parsed but
                            // not shown.
                            switch (i) {
                                case 0:
                                    imageLoader.displayImage(
                                            anotherAppObject.mPathIcon,
                                            iconClip,
                                            ImageDisplayOptions.create(0,
                                                    getActivity()));
                                    iconClip.setOnClickListener(createPaymentClickListener(anotherAppObject.mUrl));
                                    break;
                                case 1:
                                    imageLoader.displayImage(
                                            anotherAppObject.mPathIcon,
                                            iconWaka,
                                            ImageDisplayOptions.create(0,
                                                    getActivity()));
                                    iconWaka.setOnClickListener(createPaymentClickListener(anotherAppObject.mUrl));

                                    break;
                                case 2:
                                    imageLoader.displayImage(
                                            anotherAppObject.mPathIcon,
                                            iconNhac,
                                            ImageDisplayOptions.create(0,
                                                    getActivity()));
                                    iconNhac.setOnClickListener(createPaymentClickListener(anotherAppObject.mUrl));
                                    break;
                                default:
                                    break;
                            }

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        @Override
        public void onError(String message) {
            // On a load error each icon gets its bundled drawable and a fixed site url, so all
            // three icons stay usable.
            iconClip.setImageResource(R.drawable.iconclip);
            iconClip.setOnClickListener(createPaymentClickListener("https://clip.vn"));
            iconWaka.setImageResource(R.drawable.iconwaka);
            iconWaka.setOnClickListener(createPaymentClickListener("https://waka.vn"));
            iconNhac.setImageResource(R.drawable.iconnhacvn);
            iconNhac.setOnClickListener(createPaymentClickListener("https://nhac.vn"));
        }
    };

    /**
     * The identity and birthday strings start empty. validateInput overwrites them only for
     * VEGAGAME, so for other services they stay empty and submitRegister adds none of them to the
     * request.
     */
    private String referral = "", cmtCode = "", cmtDate = "", cmtAddress = "", birthday = "";
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the session's showing flag is set, the login screen is opened through
            // openHomeFragment, and otherwise it is added through addFragment. NHAC uses the
            // register.LoginFragment in both cases, and other services use LoginFragment2.
            if (SdkSession.getInstance().showing) {
                if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                    activity.openHomeFragment(new LoginFragment(), null);
                } else {
                    activity.openHomeFragment(new LoginFragment2(), null);
                }
            } else {
                if (SdkSession.getInstance().serviceOTT == ServiceOTT.NHAC) {
                    activity.addFragment(new vn.com.mimenix.clipvn.screen.register.LoginFragment(), null);
                } else {
                    activity.addFragment(new LoginFragment2(), null);
                }
            }
        }

    };
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Action id 6 is the Done IME action. A hardware Enter key-down also counts, and the
            // null check is needed because soft-keyboard actions can come with no KeyEvent.
            if (actionId == 6 || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Submits through the button so that Done follows the same logging and validation
                // path as a tap on it.
                registerButton.performClick();
            }
            // Returns true for every action, so the editor consumes even actions that did not
            // trigger a submit.
            return true;
        }
    };
    private View.OnClickListener registerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The start event is logged before validation, so it is recorded even when the input
            // is then rejected.
            EventTracker.logEvent("REGISTER", "START", "");
            submitRegister();
        }
    };

    private boolean validateInput() {
        // Starts false, and only the final branches that find no problem set it true. Every
        // failing branch shows one toast and leaves it false.
        boolean isOk = false;

        // A detached fragment can be reached from a late click or editor event. Its views and
        // strings can't be used safely then, so it reports invalid.
        if (getActivity() == null || !isAdded())
            return isOk;

        // The inputs are trimmed, so leading and trailing spaces neither count toward the length
        // limits nor trip the space checks.
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();
        repassword = repasswordInput.getText().toString().trim();

        //Game Vega
        if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
            // The identity and birthday texts are read only for VEGAGAME. Other services keep the
            // empty initial values.
            cmtCode = cmtCodeInput.getText().toString().trim();
            cmtDate = cmtDateText.getText().toString().trim();
            cmtAddress = cmtAddressInput.getText().toString().trim();
            birthday = birthdayText.getText().toString().trim();
        }

        // The checks run in a fixed order and only the first failing rule is reported. For
        // example, an empty username hides a password mismatch until the username is fixed.
        if (username.isEmpty()) {
            activity.showToast(getString(R.string.username_empty));
            // Focus and the keyboard are requested 300 ms later, after the toast. The null check
            // covers the fragment being detached within that delay.
            usernameLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    usernameInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(usernameInput, 0);
                }
            }, 300);

        } else if (username.split(" ").length > 1) {
            activity.showToast(getString(R.string.username_has_space));
            usernameLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    usernameInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(usernameInput, 0);
                }
            }, 300);
        } else if (username.length() < 6 || username.length() > 20) {
            usernameLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    usernameInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(usernameInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.username_6_to_16_old));
        } else if (password.isEmpty()) {
            activity.showToast(getString(R.string.pass_empty));
            passwordLayout.post(new Runnable() {

                @Override
                public void run() {
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(passwordInput, 0);
                }
            });
        } else if (password.length() < 6 || password.length() > 50) {
            passwordLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(passwordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_6_to_16_old));
        } else if (password.split(" ").length > 1) {
            passwordLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(passwordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_has_space));
        } else if (username.equals(password)) {
            activity.showToast(getString(R.string.username_same_pass));
            passwordLayout.post(new Runnable() {

                @Override
                public void run() {
                    passwordInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(passwordInput, 0);
                }
            });
        } else if (repassword.isEmpty()) {
            activity.showToast(getString(R.string.renew_password_empty));
            repasswordLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    repasswordInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(repasswordInput, 0);
                }
            }, 300);
        } else if (!password.equals(repassword)) {
            activity.showToast(getString(R.string.password_not_same));
            repasswordLayout.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    repasswordInput.requestFocusFromTouch();
                    InputMethodManager systemService = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    systemService.showSoftInput(repasswordInput, 0);
                }
            }, 300);
        } else if (birthdayMillis != 0 && birthdayMillis > eighteenYearsAgoMillis()) {
            activity.showToast(getString(R.string.not_enough_18_old));
        } else {
            // Identity card fields are optional here, but must be filled together once any is given
            if (!"".equals("GAME 18+")) {
                // The group is checked only when at least one of the three values is non-empty.
                // All three empty counts as valid.
                if (!cmtCode.isEmpty() || !cmtDate.isEmpty() || !cmtAddress.isEmpty()) {
                    if (cmtCode.isEmpty()) {
                        activity.showToast(getString(R.string.cmt_empty));
                        cmtCodeLayout.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                cmtCodeInput.requestFocus();
                                activity.focusAndShowKeyboard(cmtCodeInput);
                            }
                        }, 300);
                    } else if (cmtDate.isEmpty()) {
                        // No focus is scheduled here, because the date row is a picker-filled
                        // TextView and not a typed input.
                        activity.showToast(getString(R.string.cmt_date_empty));
                    } else if (cmtAddress.isEmpty()) {
                        activity.showToast(getString(R.string.cmt_address_empty));
                        cmtAddressLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                cmtAddressInput.requestFocus();
                                activity.focusAndShowKeyboard(cmtAddressInput);
                            }
                        }, 300);
                    } else
                        isOk = true;
                } else {
                    isOk = true;

                }
            } else {
                if (birthday.isEmpty()) {
                    activity.showToast(getString(R.string.birdthday_empty));
                } else if (cmtCode.isEmpty()) {
                    activity.showToast(getString(R.string.cmt_empty));
                    cmtCodeLayout.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            cmtCodeInput.requestFocus();
                            activity.focusAndShowKeyboard(cmtCodeInput);
                        }
                    }, 300);
                } else if (cmtDate.isEmpty()) {
                    activity.showToast(getString(R.string.cmt_date_empty));
                } else if (cmtAddress.isEmpty()) {
                    activity.showToast(getString(R.string.cmt_address_empty));
                    cmtAddressLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cmtAddressInput.requestFocus();
                            activity.focusAndShowKeyboard(cmtAddressInput);
                        }
                    }, 300);
                } else
                    isOk = true;
            }
        }
        return isOk;
    }


    /**
     * Current time minus 18 calendar years. Calendar.add handles month lengths and leap days, so
     * the limit is the same calendar day 18 years back at the current time of day.
     */
    private long eighteenYearsAgoMillis() {
        Calendar limit = Calendar.getInstance();
        limit.add(Calendar.YEAR, -18);
        return limit.getTimeInMillis();
    }

    @Override
    public void onResume() {
        // Rebuilds the same touchable list as bindViews so the activity holds this screen's views
        // again when it becomes visible, for example after returning from another fragment.
        super.onResume();

        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(passwordLayout);
        touchableViews.add(repasswordLayout);
        touchableViews.add(usernameLayout);
        touchableViews.add(registerButton);


        if (SdkSession.getInstance().accountServiceType == AccountServiceType.VEGAGAME) {
            touchableViews.add(cmtCodeLayout);
            touchableViews.add(cmtDateLayout);
            touchableViews.add(cmtAddressLayout);
            touchableViews.add(birthdayLayout);
        }
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        // The action bar up arrow is turned off. The activity's own back image is shown only when
        // the session's showing flag is not set.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        if (!SdkSession.getInstance().showing) {
            activity.backNavigationImage.setVisibility(View.VISIBLE);
        } else {
            activity.backNavigationImage.setVisibility(View.GONE);
        }
        // The clear icons are hidden on resume and the username takes focus. The null checks cover
        // views this fragment has not bound or that the layout does not contain.
        if (clearMailPhoneIcon != null) {
            clearMailPhoneIcon.setVisibility(View.GONE);
        }
        if (clearUsernameIcon != null) {
            clearUsernameIcon.setVisibility(View.GONE);
        }
        if (usernameInput != null) {
            usernameInput.requestFocus();
        }
    }

    /**
     * Opens a DatePickerDialog for the row chosen by type (0 identity date, 1 birthday). It starts
     * on the row's current date, or today when the row is empty.
     */
    public void showDatePicker(int type) {
        // The format is built with Locale.US so the displayed text is always digits in
        // day/month/year order, which the split on "/" below parses back.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        int year = 0, month = 0, day = 0;
        c = Calendar.getInstance();
        switch (type) {
            case 0:
                String cmtDateString = cmtDateText.getText().toString();
                if (!cmtDateString.isEmpty()) {
                    // The row text is split on "/" as day, month, year. The month is lowered by
                    // one because the picker and Calendar count months from 0, so a month part of
                    // 03 becomes 2.
                    year = Integer.parseInt(cmtDateString.split("/")[2]);
                    // The displayed month is 1-based, the picker expects 0-based
                    month = Integer.parseInt(cmtDateString.split("/")[1]) - 1;
                    day = Integer.parseInt(cmtDateString.split("/")[0]);
                } else {
                    // An empty row starts the picker on today's date from Calendar.getInstance,
                    // whose month is already 0-based.
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DATE);
                }
                break;
            case 1:
                String birdString = birthdayText.getText().toString();
                if (!birdString.isEmpty()) {
                    year = Integer.parseInt(birdString.split("/")[2]);
                    month = Integer.parseInt(birdString.split("/")[1]) - 1;
                    day = Integer.parseInt(birdString.split("/")[0]);
                } else {
                    year = c.get(Calendar.YEAR);
                    month = c.get(Calendar.MONTH);
                    day = c.get(Calendar.DATE);
                }
                break;
            default:
                // An unknown type leaves year, month and day at 0, and the picker is still shown
                // with those values.
                break;
        }

        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // set replaces only the year, month and day. The hours and minutes of now remain,
                // so the stored millis include the current time of day.
                calendar.set(year, month, dayOfMonth);
                switch (type) {
                    case 0:
                        // The picked date is written back in the same dd/MM/yyyy format, so
                        // reopening the picker on this row parses it correctly.
                        cmtDateText.setText(dateFormat.format(calendar.getTime()));
                        cmtDateMillis = calendar.getTime().getTime();
                        break;
                    case 1:
                        birthdayText.setText(dateFormat.format(calendar.getTime()));
                        // This is the value validateInput compares with eighteenYearsAgoMillis to
                        // enforce the age rule.
                        birthdayMillis = calendar.getTime().getTime();
                        break;
                    default:
                        break;
                }

            }
        }, year, month, day);
        datePickerDialog.show();
    }

    private void submitRegister() {

        // Nothing is sent unless validateInput returns true. It has also refreshed the String
        // fields that the callback below reads.
        if (validateInput()) {
            // The loading indicator is shown before the asynchronous time lookup and stays until
            // code outside this method dismisses it.
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);

            // The request is built only inside this callback, so its request time is the value
            // delivered by provideTime rather than the local clock.
            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String time) {

                    PaymentRequest rq = new PaymentRequest(activity);
                    rq.setPaymentType(1);
                    // The setters carry the form values: the username goes into both phone number
                    // and game code, the password into member code, and referral into auth code.
                    rq.setPhoneNumber(username);
                    rq.setGameCode(username);
                    rq.setMemberCode(password);
                    rq.setAuthCode(referral);
                    rq.setRequestTime(time);
                    if (!birthday.isEmpty()) {
                        // The birthday text is added only when set, as the game id field.
                        rq.setGameId(birthday);
                    }
                    // Testing cmtCode alone is enough: validation requires the date and address
                    // whenever any identity value is given, so a non-empty code means all three
                    // are filled.
                    if (!cmtCode.isEmpty()) {
                        rq.setSessionKey(cmtCode);
                        rq.setDeviceId(cmtDate);
                        rq.setClientSecret(cmtAddress);
                    }

                    // fetchSalt is called last, after every field has been set on the request.
                    rq.fetchSalt();
                }
            });
        }
    }

}
