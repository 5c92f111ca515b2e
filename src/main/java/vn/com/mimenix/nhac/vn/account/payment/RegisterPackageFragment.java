/*
 * Shows the title and price of the package passed in the arguments and takes a phone number.
 * Pressing Done on the keyboard or the register button runs two server checks in order:
 * "package/check", then "package/checkPhone". Each check posts the package's network and the phone
 * number. When the second check lets the user through, the SMS app opens prefilled with the
 * package's register or cancel number and text, and pendingAutoLogin is set. The next onResume
 * consumes that flag and starts an auto-login, whose account is handed to AccountManager. Server
 * and network errors are shown in messageView.
 */
package vn.com.mimenix.nhac.vn.account.payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnVegaIDAutoLoginListener;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.base.NetworkFragment;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.firebase.analytics.AnalyticsTracker;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.login.AccountManager;
import vn.com.mimenix.nhac.vn.model.Package;
import vn.com.mimenix.nhac.vn.util.LoginStorage;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;

public class RegisterPackageFragment extends NetworkFragment {
    public static final String TAG = RegisterPackageFragment.class.getName();
    /**
     * Read from the "package" argument in initViews. The other methods assume it is non-null,
     * which holds because they are only reachable through listeners set up when it was found.
     */
    private Package selectedPackage;
    private Button registerButton;
    private TextView priceView;
    private TextView titleView;
    private EditText phoneInput;
    private ImageButton clearButton;
    /**
     * The last text reported by the watcher. It is null until the field first changes, and
     * afterwards it matches the field's content.
     */
    private String phoneText;
    private TextView messageView;
    /**
     * Set after a registration SMS is requested so that returning to this screen triggers
     * auto-login exactly once; onResume resets it.
     */
    private boolean pendingAutoLogin;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_payment;
    }

    @Override
    protected void initViews() {
        // getArguments() must not be null here. If the "package" entry is missing, no views are
        // bound and no listeners are attached, so the screen does nothing.
        selectedPackage = (Package) getArguments().getSerializable("package");
        if (selectedPackage != null) {
            registerButton = rootView.findViewById(R.id.bt_register);
            priceView = rootView.findViewById(R.id.tv_price);
            titleView = rootView.findViewById(R.id.tv_title);
            phoneInput = rootView.findViewById(R.id.edt_phone);
            clearButton = rootView.findViewById(R.id.bt_clear);
            messageView = rootView.findViewById(R.id.tv_message);
            titleView.setText(selectedPackage.title);
            // The raw price is shown with a currency suffix, so a price of 10000 displays as
            // "10000 VNĐ".
            priceView.setText(selectedPackage.price + " VNĐ");
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneInput.setText("");
                }
            });
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The clear button is shown only while the field has text; clearing it through
                    // the button fires this watcher again and hides the button.
                    if (s.toString().equals("")) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                    phoneText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action is handled. Returning false leaves the event
                    // unconsumed, so the editor's default handling for the action still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // The emptiness check reads the field itself, while the request below uses
                        // phoneText. By this point the watcher has made the two equal.
                        if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                            messageView.setText("Bạn chưa nhập số điện thoại!");
                        } else {
                            phoneInput.clearFocus();
                            // The cast requires the fragment to be hosted by MainActivity; any
                            // other host throws ClassCastException here.
                            InputMethodManager imm = (InputMethodManager) ((MainActivity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            if (!phoneText.equals(""))
                                checkPhoneNumber(phoneText);

                        }
                    }
                    return false;
                }
            });
            // Follows the same path as the Done action: validate, hide the keyboard, then start
            // the server checks.
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                        messageView.setText("Bạn chưa nhập số điện thoại!");
                    } else {
                        phoneInput.clearFocus();
                        InputMethodManager imm = (InputMethodManager) ((MainActivity) getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (!phoneText.equals(""))
                            checkPhoneNumber(phoneText);

                    }
                }
            });

        }
    }

    /**
     * First of the two checks. On the success code it passes the same phone number on to
     * checkPhoneVerify; any other code shows the server's message. A network failure shows the
     * generic connection error.
     */
    private void checkPhoneNumber(final String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("type", selectedPackage.network);
        params.put("phone", phone);
        ApiService vApiService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> getService = vApiService.postRegister("package/check", params);
        getService.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> serverResponse) {
                Log.d(TAG, "checkPhoneNumber=>onResponse=>response.code" + serverResponse.code());

                BaseResponse baseResponse = serverResponse.body();
                // A non-2xx status or an empty body falls through without any message, so the user
                // sees no change.
                if (serverResponse.isSuccessful() && baseResponse != null) {

                    Log.d(TAG, "checkPhoneNumber=>onResponse=>" + baseResponse);
                    Log.d(TAG, "checkPhoneNumber=>response.isSuccessful()=>" + serverResponse.isSuccessful());

                    boolean success = (baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE);
                    String msg = baseResponse.getErrorMsg();
                    if (success) {

                        checkPhoneVerify(phone);
                    } else {
                        messageView.setText(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "checkPhoneNumber=>onFailure=>" + t.getMessage());
                messageView.setText(getString(R.string.connect_server_error));
            }
        });
    }

    /**
     * Second check. It decides whether the registration SMS is opened or the server message is
     * shown instead.
     */
    private void checkPhoneVerify(final String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("type", selectedPackage.network);
        params.put("phone", phone);
        ApiService vApiService = RetrofitClient.createService(ApiService.class);
        Call<BaseResponse> getService = vApiService.postRegister("package/checkPhone", params);
        getService.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> serverResponse) {
                Log.d(TAG, "checkPhoneVerity=>onResponse=>response.code" + serverResponse.code());

                BaseResponse baseResponse = serverResponse.body();
                if (serverResponse.isSuccessful() && baseResponse != null) {
                    Log.d(TAG, "checkPhoneVerity=>onResponse=>" + baseResponse);
                    Log.d(TAG, "checkPhoneVerity=>response.isSuccessful()=>" + serverResponse.isSuccessful());

                    boolean success = baseResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                    String msg = baseResponse.getErrorMsg();
                    if (success) {
                        sendRegisterSms(selectedPackage);
                        // The flag is raised only after the SMS screen has been requested, so the
                        // onResume that follows returning from the SMS app runs auto-login.
                        pendingAutoLogin = true;
                    } else if (baseResponse.getErrorCode() == 1006) {
                        if (NhacApplication.getAccount().isVerify == 1) {
                            messageView.setText(msg);
                        } else {
                            sendRegisterSms(selectedPackage);
                            pendingAutoLogin = true;
                        }
                    } else {
                        messageView.setText(msg);
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                Log.d(TAG, "checkPhoneNumber=>onFailure=>" + t.getMessage());
                messageView.setText(getString(R.string.connect_server_error));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the SMS app after a registration attempt
        if (pendingAutoLogin) {
            // Cleared before logging in so that later resumes, such as after rotation or returning
            // from another screen, do not repeat the login.
            pendingAutoLogin = false;
            autoLoginVegaId();
        }
    }

    private void autoLoginVegaId() {
        // getString and getActivity need an attached fragment; when it is detached, the login is
        // skipped entirely.
        if (isAdded()) {
            // The analytics label joins "17 - ", the action name, and the last stored login name
            // and id, separated by " - ".
            AnalyticsTracker.getInstance(getActivity()).logEvent(getString(R.string.account_category), getString(R.string.account_action_auto_login_before_call_api), "17 - " + getString(R.string.account_action_auto_login_before_call_api) + " - " + LoginStorage.getLastLoginName(getActivity()) + " - " + LoginStorage.getLastLoginId(getActivity()));
            VegaIdSdkHelper.autoLogin(new OnVegaIDAutoLoginListener() {
                @Override
                public void onResult(int resultCode, String message, VegaIDAccountObject account, VegaIdSdkHelper.LoginType type) {
                    // The callback may arrive after the fragment is detached, so attachment is
                    // checked again before resources or the context are touched.
                    if (isAdded()) {
                        // The base URL is reset from resources whenever a result arrives, whether
                        // or not the login succeeded.
                        NhacApplication.baseUrl = getString(R.string.base_url);
                        // Only result code 0 together with a non-null account counts as a
                        // successful login; other results are ignored silently.
                        if (resultCode == 0 && account != null) {
                            AccountManager accountManager = new AccountManager();
                            accountManager.authenticate(account, (MainActivity) getContext(), null);
                        }
                    }
                }
            });
        }
    }

    protected void sendRegisterSms(Package selectPackage) {
        if (getContext() != null) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(""));
            i.setType("vnd.android-dir/mms-sms");
            // registed selects the pair of fields to use: false uses the register number and text,
            // true uses the cancel number and text. An empty value in either field of the chosen
            // pair shows erro_package.
            if (!selectPackage.registed) {
                if (selectPackage.sms_server.equals("") || selectPackage.sms_content.equals("")) {
                    messageView.setText(R.string.erro_package);
                } else {
                    i.putExtra("address", selectPackage.sms_server);
                    i.putExtra("sms_body", selectPackage.sms_content);
                }
            } else {
                if (selectPackage.sms_server_cancel.equals("") || selectPackage.sms_content_cancel.equals("")) {
                    messageView.setText(R.string.erro_package);
                } else {
                    i.putExtra("address", selectPackage.sms_server_cancel);
                    i.putExtra("sms_body", selectPackage.sms_content_cancel);
                }
            }
            // The success analytics event is logged only when startActivity does not throw. If no
            // app can handle the intent, a toast is shown and an error event carrying the
            // exception message is logged.
            try {
                ((MainActivity) getContext()).startActivity(i);
                // Produces a label such as "19 - ĐKVIP - name - id - Telco - network - title",
                // built from the stored login and the package fields.
                String label = "19 - ĐKVIP - " + LoginStorage.getLastLoginName(getContext()) + " - " + LoginStorage.getLastLoginId(getContext()) + " - " + "Telco - " + selectPackage.network + " - " + selectPackage.title;

                AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.account_category), getContext().getString(R.string.account_action_vip_register), label);
                Log.d(TAG, "label=>" + label);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(((MainActivity) getContext()), "SMS faild, please try again later.",
                        Toast.LENGTH_SHORT).show();
                AnalyticsTracker.getInstance(getContext()).logEvent(getContext().getString(R.string.account_category), getContext().getString(R.string.account_action_vip_register), "19 - ĐKVIP Error - " + ex.getMessage());
            }
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.register_package_label);
    }
}
