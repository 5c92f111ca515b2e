/*
 * Converts the signed-in account to a username-and-password login. initViews finds the views,
 * masks both password fields, registers the tappable rows with the host activity, binds clear and
 * toggle icons, and focuses the username field. The convert button, or Done/Enter on the
 * confirmation field, runs validateInput. That method copies the trimmed inputs into fields and
 * checks them in a fixed order. Only when every check passes is AppUrlHelper.provideTime called,
 * and its callback builds and sends a ChangeAccountRequest with the stored username and password.
 */
package vn.com.mimenix.clipvn.screen;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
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
import vn.com.mimenix.clipvn.account.ChangeAccountRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;

public class ConvertAccountFragment extends BaseFragment {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private EditText rePasswordEdit;
    private RelativeLayout usernameLayout;
    private RelativeLayout passwordLayout;
    private RelativeLayout rePasswordLayout;
    private String username;
    private String password;
    private String rePassword;
    private TextView convertButton;
    private ScrollView scrollView;
    private ImageView clearUsernameButton;
    private ImageView clearPasswordButton;
    private ImageView clearRePasswordButton;
    /**
     * Only the confirmation field uses this listener. It calls performClick on the convert button,
     * so the keyboard path and a tap share the same validation and request code. It returns true
     * whether or not it acted.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                convertButton.performClick();
            }
            return true;
        }
    };

    /**
     * Validation fills the username and password fields synchronously. The later time callback
     * reads those fields, so they carry the values that passed the checks.
     */
    private View.OnClickListener convertClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (validateInput()) {
                AppUrlHelper.provideTime(activity, new OnTimeListener() {
                    @Override
                    public void onResult(String requestTime) {
                        ChangeAccountRequest request = new ChangeAccountRequest(activity);
                        request.setAccount(username);
                        request.setRequestTime(requestTime);
                        request.setPassword(password);
                        request.send();
                    }
                });
            }
        }
    };

    /**
     * usernameFocusListener, passwordFocusListener and rePasswordFocusListener let a tap anywhere
     * on a row focus that row's field and open the keyboard.
     */
    private View.OnClickListener usernameFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            usernameEdit.requestFocus();
            activity.focusAndShowKeyboard(usernameEdit);
        }
    };

    private View.OnClickListener passwordFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            passwordEdit.requestFocus();
            activity.focusAndShowKeyboard(passwordEdit);
        }
    };

    private View.OnClickListener rePasswordFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            rePasswordEdit.requestFocus();
            activity.focusAndShowKeyboard(rePasswordEdit);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.native_convert_account_fragment;
    }

    @Override
    protected void setupViews() {
        // isAdded() guards against building the views when the fragment is not attached to an
        // activity.
        if (isAdded()) {
            initViews();
        }
    }

    private void initViews() {
        activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        passwordEdit = (EditText) rootView.findViewById(R.id.et_password);
        usernameEdit = (EditText) rootView.findViewById(R.id.et_username);
        rePasswordEdit = (EditText) rootView.findViewById(R.id.et_re_password);
        usernameLayout = (RelativeLayout) rootView.findViewById(R.id.relative_username);
        passwordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_password);
        rePasswordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_repassword);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        convertButton = (TextView) rootView.findViewById(R.id.btn_convert);
        clearUsernameButton = (ImageView) rootView.findViewById(R.id.clear_register_username);
        clearPasswordButton = (ImageView) rootView.findViewById(R.id.clear_register_pass);
        clearRePasswordButton = (ImageView) rootView.findViewById(R.id.clear_register_repass);

        // Resets the typeface before applying the transformation, so the masked fields keep the
        // default font while their characters are hidden.
        passwordEdit.setTypeface(Typeface.DEFAULT);
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());
        rePasswordEdit.setTypeface(Typeface.DEFAULT);
        rePasswordEdit.setTransformationMethod(new PasswordTransformationMethod());

        // The host activity receives the rows and the convert button as its touchable views after
        // its previous list is cleared. The cast requires the host to be VegaIDActivityHome.
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(usernameLayout);
        touchableViews.add(passwordLayout);
        touchableViews.add(rePasswordLayout);
        touchableViews.add(convertButton);
        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        activity.bindClearButton(usernameEdit, clearUsernameButton);
        // The username field gets a plain clear icon. Both password fields instead pass their icon
        // to bindPasswordToggle.
        activity.bindPasswordToggle(passwordEdit, clearPasswordButton);
        activity.bindPasswordToggle(rePasswordEdit, clearRePasswordButton);

        usernameLayout.setOnClickListener(usernameFocusListener);
        passwordLayout.setOnClickListener(passwordFocusListener);
        rePasswordLayout.setOnClickListener(rePasswordFocusListener);
        // Making the scroll view focusable ahead of its children means a touch on an empty area
        // moves focus to the scroll view itself. Because the touch listener returns false,
        // scrolling still receives the event.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // Posted so focus and the keyboard are requested after the view is attached, putting the
        // cursor in the username field when the screen opens.
        usernameLayout.post(new Runnable() {
            @Override
            public void run() {
                usernameEdit.requestFocusFromTouch();
                InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(usernameEdit, 0);
            }
        });
        convertButton.setOnClickListener(convertClickListener);

        rePasswordEdit.setOnEditorActionListener(editorActionListener);
    }

    /**
     * Checks run in this order, and the first failure shows a toast, focuses its field and returns
     * false. The username must be non-empty, contain no space, and be 6 to 35 characters. The
     * password must be non-empty, 6 to 35 characters, contain no space, and differ from the
     * username. The confirmation must be non-empty and equal to the password.
     */
    private boolean validateInput() {
        username = usernameEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        rePassword = rePasswordEdit.getText().toString().trim();

        if (username.isEmpty()) {
            activity.showToast(getString(R.string.username_empty));
            usernameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    usernameEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(usernameEdit, 0);
                }
            }, 300);
            return false;
        } else if (username.split(" ").length > 1) {
            activity.showToast(getString(R.string.username_has_space));
            usernameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    usernameEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(usernameEdit, 0);
                }
            }, 300);
            return false;
        } else if (username.length() < 6 || username.length() > 35) {
            usernameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    usernameEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(usernameEdit, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.username_6_to_16));
            return false;
        } else if (password.isEmpty()) {
            activity.showToast(getString(R.string.pass_empty));
            passwordLayout.post(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordEdit, 0);
                }
            });
            return false;
        } else if (password.length() < 6 || password.length() > 35) {
            passwordLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    passwordEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordEdit, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_6_to_16));
            return false;
        } else if (password.split(" ").length > 1) {
            passwordLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    passwordEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordEdit, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_has_space));
            return false;
        } else if (username.equals(password)) {
            activity.showToast(getString(R.string.username_same_pass));
            passwordLayout.post(new Runnable() {
                @Override
                public void run() {
                    passwordEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(passwordEdit, 0);
                }
            });
            return false;
        } else if (rePassword.isEmpty()) {
            activity.showToast(getString(R.string.renew_password_empty));
            rePasswordLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    rePasswordEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(rePasswordEdit, 0);
                }
            }, 300);
            return false;
        } else if (!password.equals(rePassword)) {
            activity.showToast(getString(R.string.password_not_same));
            rePasswordLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    rePasswordEdit.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(rePasswordEdit, 0);
                }
            }, 300);
            return false;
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
