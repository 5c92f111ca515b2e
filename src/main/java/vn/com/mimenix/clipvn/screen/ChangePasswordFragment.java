/*
 * Collects the old, new and repeated passwords and sends a password-change request. setupViews
 * binds the views, then setupListeners attaches the submit and focus handlers, masks the three
 * fields and focuses the old-password field after a delay. The submit button and the keyboard
 * action on the repeat field both call submit. submit validates the inputs into string fields,
 * fetches a request time, and sends ChangePasswordRequest with changePasswordCallback. On success
 * the callback may notify the session's account-info listener and then finishes the activity. On
 * failure it maps error codes to toasts, or focuses the old-password field.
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

import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ChangePasswordRequest;
import vn.com.mimenix.clipvn.base.BaseFragment;
import vn.com.mimenix.clipvn.home.VegaIDActivityHome;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class ChangePasswordFragment extends BaseFragment {

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText rePasswordInput;
    private TextView submitButton;

    private ImageView oldPasswordClear;
    private ImageView newPasswordClear;
    private ImageView rePasswordClear;

    private RelativeLayout newPasswordLayout;
    private RelativeLayout oldPasswordLayout;
    private RelativeLayout rePasswordLayout;

    /**
     * validateInputs fills these from the trimmed input text, and the request-time callback in
     * submit reads oldPassword and newPassword.
     */
    private String oldPassword, newPassword, rePassword;
    private ScrollView scrollView;

    @Override
    protected int getLayoutId() {
        return R.layout.native_fragment_change_password;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.change_password);
    }

    @Override
    protected void setupViews() {
        if (isAdded()) {
            bindViews();
            setupListeners();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This rebuilds the list from setupListeners so the activity's touchable set is restored
        // on resume. The cast requires the host to be a VegaIDActivityHome.
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(newPasswordLayout);
        touchableViews.add(oldPasswordLayout);
        touchableViews.add(rePasswordLayout);
        touchableViews.add(submitButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);
    }

    private void setupListeners() {
        ArrayList<View> touchableViews = new ArrayList<>();
        touchableViews.add(newPasswordLayout);
        touchableViews.add(oldPasswordLayout);
        touchableViews.add(rePasswordLayout);
        touchableViews.add(submitButton);

        ((VegaIDActivityHome) getActivity()).clearTouchableViews();
        ((VegaIDActivityHome) getActivity()).setTouchableViews(touchableViews);

        submitButton.setOnClickListener(submitClickListener);
        rePasswordInput.setOnEditorActionListener(editorActionListener);
        oldPasswordLayout.setOnClickListener(createFocusListener(oldPasswordInput));
        newPasswordLayout.setOnClickListener(createFocusListener(newPasswordInput));
        rePasswordLayout.setOnClickListener(createFocusListener(rePasswordInput));

        // Each field gets the default typeface and a password transformation, so the text is
        // masked while drawn in the regular font.
        newPasswordInput.setTypeface(Typeface.DEFAULT);
        newPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        oldPasswordInput.setTypeface(Typeface.DEFAULT);
        oldPasswordInput.setTransformationMethod(new PasswordTransformationMethod());
        rePasswordInput.setTypeface(Typeface.DEFAULT);
        rePasswordInput.setTransformationMethod(new PasswordTransformationMethod());

        this.activity.bindPasswordToggle(newPasswordInput, newPasswordClear);
        this.activity.bindPasswordToggle(oldPasswordInput, oldPasswordClear);
        this.activity.bindPasswordToggle(rePasswordInput, rePasswordClear);

        // Opening the screen focuses the old-password field and shows the keyboard after 300 ms.
        // The call is skipped if the fragment has been detached by then.
        oldPasswordInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                oldPasswordInput.requestFocusFromTouch();
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(oldPasswordInput, 0);
            }
        }, 300);
    }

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
     * The editor listener logs the same START event before calling submit, so both entry points
     * are counted alike.
     */
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventTracker.logEvent("UPDATE_PASS", "START", "");
            submit();
        }
    };

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(final TextView v, int actionId, final KeyEvent event) {
            // Search, done, or a hardware Enter key-down all submit. true is returned for every
            // action, so the field consumes all of them.
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                EventTracker.logEvent("UPDATE_PASS", "START", "");
                submit();
            }
            return true;
        }

    };

    /**
     * The loading dialog opens only after validation passes, and changePasswordCallback dismisses
     * it on every outcome.
     */
    private void submit() {
        if (validateInputs()) {
            activity.showLoadingWithCancel(getString(R.string.loading_please), null);

            AppUrlHelper.provideTime(activity, new OnTimeListener() {
                @Override
                public void onResult(String requestTime) {
                    ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest(activity);
                    changePasswordRequest.setNewPassword(newPassword);
                    changePasswordRequest.setRequestTime(requestTime);
                    changePasswordRequest.setOldPassword(oldPassword);
                    changePasswordRequest.setCallback(changePasswordCallback);
                    changePasswordRequest.sendChangePasswordRequest();
                }
            });
        }
    }

    private ObjectLoadListener changePasswordCallback = new ObjectLoadListener() {
        @Override
        public void onError(String error) {
            // Transport errors are shown with a fixed code of -404 and logged as both an event and
            // a select-content entry.
            activity.dismissProgress();
            activity.showErrorToast(-404,
                    error);
            EventTracker.logEvent("UPDATE_PASS", "ERROR", error);
            activity.logSelectContent("11", "CHANGE-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
        }

        @Override
        public void onObjectResult(boolean success, ListItem result, ApiResponse response) {
            activity.dismissProgress();
            // If the fragment has been detached, the result is ignored after the dialog closes,
            // since later steps call getString and touch the fields.
            if (isAdded()) {
                if (success) {
                    activity.logSelectContent("12", "CHANGE-PASSWORD-SUCCESS", "ACCOUNT-INFORMATION");
                    AppUrlHelper.hideKeyboard(activity);
                    EventTracker.logEvent("UPDATE_PASS", "SUCCESS", response.message);
                    try {
                        activity.showToast("Cập nhật mật khẩu thành công! Bạn vui lòng đăng nhập lại!");
                        if (SdkSession.getInstance().vegaidShowAccountInfoListener != null) {
                            // The response is re-serialised and parsed as JSON to read the
                            // message, using a key taken from a string resource. A JSONException
                            // skips the listener call, but activity.finish still runs after the
                            // catch.
                            JSONObject jb = new JSONObject(response.toString());
                            SdkSession.getInstance().vegaidShowAccountInfoListener.onChanged(jb.getString(getString(R.string.response_message)), SdkSession.getInstance().account,
                                    VegaIdSdkHelper.AccountAction.CHANGE_PASSWORD);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    activity.finish();
                } else {
                    activity.logSelectContent("11", "CHANGE-PASSWORD-ERROR", "ACCOUNT-INFORMATION");
                    EventTracker.logEvent("UPDATE_PASS", "ERROR", response.message);
                    // Codes -102 and -103 each show their own message, but both set the activity's
                    // currentState to -102.
                    if (response.errorCode == -102) {
                        activity.showErrorToast(-102,
                                activity.getString(R.string.accesstoken_error));
                        activity.currentState = -102;
                    } else if (response.errorCode == -103) {
                        activity.showErrorToast(-103,
                                activity.getString(R.string.phienlamviechethan));
                        activity.currentState = -102;
                    } else {
                        // Any other failure reads the code from the response JSON. Code -53 only
                        // moves focus to the old-password field, with no toast; any other code
                        // shows the server's message. A parse failure only prints the stack trace.
                        try {
                            JSONObject apiReponse = new JSONObject(response.toString());
                            int responseCode = apiReponse.getInt(getString(R.string.response_code));
                            if (responseCode == -53) {
                                oldPasswordInput.requestFocus();
                                activity.focusAndShowKeyboard(oldPasswordInput);
                            } else {
                                activity.showErrorToast(response.errorCode, apiReponse.getString(getString(R.string.response_message)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };


    private void bindViews() {
        this.activity.backNavigationImage.setVisibility(View.VISIBLE);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        oldPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_old_pass);
        newPasswordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_new_pass);
        rePasswordLayout = (RelativeLayout) rootView.findViewById(R.id.relative_re_pass);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollview);
        oldPasswordInput = (EditText) rootView.findViewById(R.id.et_old_password);
        newPasswordInput = (EditText) rootView.findViewById(R.id.et_new_password);
        rePasswordInput = (EditText) rootView.findViewById(R.id.et_re_new_password);
        submitButton = (TextView) rootView.findViewById(R.id.btn_update_password);
        newPasswordClear = (ImageView) rootView.findViewById(R.id.clear_text_new_pass);
        oldPasswordClear = (ImageView) rootView.findViewById(R.id.clear_text_old_pass);
        rePasswordClear = (ImageView) rootView.findViewById(R.id.clear_text_repass_new);

        // Making the scroll view focusable ahead of its children lets a tap on empty space take
        // focus away from the inputs. Returning false leaves the touch free to scroll.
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
    }

    /**
     * Checks run in this order: old empty, new empty, new length outside 6–50 inclusive, new
     * containing a space, new equal to old, repeat empty, repeat different. The first failure
     * queues a 300 ms focus and shows a toast, and the method returns false. For example, a new
     * password "abc" has length 3 and stops at the length check.
     */
    private boolean validateInputs() {
        boolean retValue = false;
        oldPassword = oldPasswordInput.getText().toString().trim();
        newPassword = newPasswordInput.getText().toString().trim();
        rePassword = rePasswordInput.getText().toString().trim();
        if (oldPassword.equals("")) {
            oldPasswordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    oldPasswordInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(oldPasswordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.old_password_empty));
        } else if (newPassword.equals("")) {
            newPasswordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(newPasswordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.new_password_empty));
        } else if (newPassword.length() < 6 || newPassword.length() > 50) {
            newPasswordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(newPasswordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_6_to_16));
        } else if (newPassword.split(" ").length > 1) {
            newPasswordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(newPasswordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.pass_has_space));
        }
        else if (newPassword.equals(oldPassword)) {
            newPasswordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(newPasswordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.old_same_new_pass));
        } else if (rePassword.equals("")) {
            rePasswordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    rePasswordInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(rePasswordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.renew_password_empty));
        } else if (!rePassword.equals(newPassword)) {
            newPasswordInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() == null) {
                        return;
                    }
                    newPasswordInput.requestFocusFromTouch();
                    InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(newPasswordInput, 0);
                }
            }, 300);
            activity.showToast(getString(R.string.password_not_same));
        } else {
            retValue = true;

        }
        return retValue;
    }
}
