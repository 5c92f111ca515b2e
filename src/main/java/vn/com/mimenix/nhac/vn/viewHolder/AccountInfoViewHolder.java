/*
 * Binds an account-settings row where the signed-in user edits profile fields and changes their
 * password, posting each form to the server with Retrofit. bind copies the application-wide
 * account into two sets of fields: working values, which the pickers and the save click update,
 * and original values, which the save click compares against to decide whether to send anything.
 * Gender and city are chosen through spinners opened by tapping their text labels, and the birth
 * date through a date-picker dialog that writes into the date label. A successful profile update
 * stores the returned account and asks the adapter to rebind this row, which resets both sets of
 * fields from it. Both requests show a cancelable loading dialog that their response and failure
 * callbacks hide.
 */
package vn.com.mimenix.nhac.vn.viewHolder;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vn.com.mimenix.nhac.vn.R;
import vn.com.mimenix.nhac.vn.base.NhacApplication;
import vn.com.mimenix.nhac.vn.home.MainActivity;
import vn.com.mimenix.nhac.vn.model.Account;
import vn.com.mimenix.nhac.vn.model.AccountJson;
import vn.com.mimenix.nhac.vn.api.service.ApiService;
import vn.com.mimenix.nhac.vn.util.AesCipher;
import vn.com.mimenix.nhac.vn.util.DatePickerFragment;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.network.ApiConstants;
import vn.com.mimenix.projectbase.network.api.BaseResponse;
import vn.com.mimenix.projectbase.network.api.RetrofitClient;
import vn.com.mimenix.projectbase.util.DateUtils;
import vn.com.mimenix.projectbase.util.InputUtils;

public class AccountInfoViewHolder extends BaseViewHolder<Account> {
    public static final String TAG = AccountInfoViewHolder.class.getName();

    private EditText nameInput;
    private TextView dobText;
    private TextView genderText;
    private TextView cityText;
    private EditText emailInput;

    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText verifyPasswordInput;

    private Spinner genderSpinner;
    private Spinner citySpinner;

    private Button updateInfoButton;
    private Button updatePasswordButton;

    /**
     * Working copies of the profile fields. Gender and address are changed by their pickers; name,
     * date and email are read from the views when save is tapped. All five are then sent.
     */
    private String fullName;

    private String dob;
    private int gender;
    private String email;
    private String address;

    /**
     * Snapshot of the account as last bound. The save click compares against these, so an
     * unchanged form sends no request.
     */
    private String originalFullName;

    private String originalDob;
    private int originalGender;
    private String originalEmail;
    private String originalAddress;


    /**
     * Writes the chosen date into the label as year-month-day without zero padding, adding one to
     * the month: a callback of (2000, 0, 5) shows 2000-1-5. The dob field is not set here; the
     * save click reads the label instead.
     */
    private DatePickerFragment.DateSetCallback dateSetListener = new DatePickerFragment.DateSetCallback() {
        @Override
        public void onDateSelected(int year, int month, int dayOfMonth) {
            dobText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
        }
    };

    public AccountInfoViewHolder(View itemView) {
        super(itemView);

        nameInput = (EditText) itemView.findViewById(R.id.account_infor_user_name);
        dobText = (TextView) itemView.findViewById(R.id.account_infor_dob);
        genderText = (TextView) itemView.findViewById(R.id.account_infor_gen_text);
        cityText = (TextView) itemView.findViewById(R.id.account_infor_city_tv);
        emailInput = (EditText) itemView.findViewById(R.id.account_infor_email);

        oldPasswordInput = (EditText) itemView.findViewById(R.id.account_infor_old_pass);
        newPasswordInput = (EditText) itemView.findViewById(R.id.account_infor_new_pass);
        verifyPasswordInput = (EditText) itemView.findViewById(R.id.account_infor_renew_pass);

        genderSpinner = (Spinner) itemView.findViewById(R.id.account_infor_gen);
        citySpinner = (Spinner) itemView.findViewById(R.id.account_infor_city);
        updateInfoButton = (Button) itemView.findViewById(R.id.account_infor_update_infor);
        updatePasswordButton = (Button) itemView.findViewById(R.id.account_infor_update_password);
    }

    @Override
    public void bind(Account data) {

        // The bound item is ignored and the application-wide account is read instead, so a rebind
        // after a successful update shows the stored result.
        Account account = NhacApplication.getAccount();
        fullName = account.fullName;
        originalFullName = account.fullName;
        dob = account.dob;
        originalDob = account.dob;
        gender = account.gender;
        originalGender = account.gender;
        email = account.email;
        originalEmail = account.email;
        address = account.address;
        originalAddress = account.address;

        nameInput.setText(fullName);
        dobText.setText(dob);
        emailInput.setText(email);

        InputUtils.setupPasswordField(oldPasswordInput);
        InputUtils.setupPasswordField(newPasswordInput);
        InputUtils.setupPasswordField(verifyPasswordInput);

        String[] genderValue = getContext().getResources().getStringArray(R.array.gen);
        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(getContext(),
                R.layout.spinner_item, genderValue);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);

        // Gender 0 selects nothing. Otherwise the spinner index is gender minus one, so gender 2
        // selects index 1 and the label shows Nữ. Values other than 1 and 2 leave the label text
        // unchanged.
        if (gender != 0) {
            genderSpinner.setSelection(gender - 1);
        }
        if (gender == 1) {
            genderText.setText("Nam");
        } else if (gender == 2) {
            genderText.setText("Nữ");
        }

        // The selection listener is installed on a label tap, after the initial setSelection
        // above, so the tap rather than bind links the spinner to gender. Each tap replaces the
        // previous listener. A picked index pos is stored as gender pos + 1, so index 0 gives 1.
        genderText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                genderSpinner.performClick();
                genderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        genderText.setText(getContext().getResources().getStringArray(R.array.gen)[pos]);
                        gender = pos + 1;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

            }
        });
        String[] city = getContext().getResources().getStringArray(R.array.vietnam_provinces);
        final ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, city);
        cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        citySpinner.setAdapter(cityAdapter);

        // A null or empty address leaves both spinner and label at their defaults. Otherwise the
        // spinner moves to the province whose name equals the address.
        if (address != null && address.length() > 0) {
            citySpinner.setSelection(cityAdapter.getPosition(address));
            cityText.setText(address);
        }
        cityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                citySpinner.performClick();
                // The address becomes the picked province name, read back from the label and
                // trimmed.
                citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                        cityText.setText(getContext().getResources().getStringArray(R.array.vietnam_provinces)[pos]);
                        address = cityText.getText().toString().trim();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
            }
        });
        dobText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the stored account's birth date parsed as yyyy-MM-dd, not
                // from the date currently shown in the label.
                Account account = NhacApplication.getAccount();
                Date dob = DateUtils.parse(account.dob, "yyyy-MM-dd");
                DatePickerFragment.show(((MainActivity) getContext()).getSupportFragmentManager(), dateSetListener, dob);
            }
        });


        updatePasswordButton.setOnClickListener(changePasswordClickListener);
        updateInfoButton.setOnClickListener(updateInfoClickListener);
    }

    private View.OnClickListener changePasswordClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All three entries are trimmed. Any empty entry, or a new password that differs from
            // the verify entry, stops here with a toast and sends no request.
            String oldPassword = oldPasswordInput.getText().toString().trim();


            String newPassword = newPasswordInput.getText().toString().trim();


            String verifyPassword = verifyPasswordInput.getText().toString().trim();

            if (oldPassword.length() < 1 || newPassword.length() < 1 || verifyPassword.length() < 1) {
                ((MainActivity) getContext()).showToast(R.string.password_empty);

            } else if (!newPassword.equals(verifyPassword)) {
                ((MainActivity) getContext()).showToast(R.string.new_password_not_correct);

            } else {
                ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((MainActivity) getContext()).hideLoading();
                    }
                });

                // The three passwords are AES-encrypted separately before sending. An exception
                // from encryption is only printed, and the request below still goes out with
                // whatever entries were put before it.
                Map<String, String> requestData = new HashMap<>();

                try {
                    requestData.put("password", new AesCipher().encrypt(oldPassword));
                    requestData.put("new_password", new AesCipher().encrypt(newPassword));
                    requestData.put("verify_password", new AesCipher().encrypt(verifyPassword));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posts to account/changepass. Cancelling the loading dialog only hides it; this
                // call still completes.
                RetrofitClient.createService(ApiService.class)
                        .postSongAction("account/changepass", requestData)
                        .enqueue(new Callback<BaseResponse>() {
                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                                Log.d(TAG, "changePassword=>onResponse=>response.code" + response.code());

                                BaseResponse dataResponse = response.body();
                                Log.d(TAG, "changePassword=>onResponse=>" + dataResponse);

                                // Only an HTTP success is examined. In that case the server
                                // message is toasted whether or not the error code matches, and
                                // the three fields are cleared only on a success code. Other
                                // statuses show no toast, and the dialog is hidden in every case.
                                if (response.isSuccessful()) {
                                    Log.d(TAG, "changePassword=>response.isSuccessful()=>" + response.isSuccessful());
                                    boolean success = dataResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                                    String message = dataResponse.getErrorMsg();
                                    if (success) {
                                        oldPasswordInput.setText("");
                                        newPasswordInput.setText("");
                                        verifyPasswordInput.setText("");
                                    }

                                    ((MainActivity) getContext()).showToast(message);
                                }

                                ((MainActivity) getContext()).hideLoading();
                            }

                            @Override
                            public void onFailure(Call<BaseResponse> call, Throwable t) {
                                Log.d(TAG, "changePassword=>onFailure=>" + t.getMessage());
                                ((MainActivity) getContext()).hideLoading();
                                ((MainActivity) getContext()).showToast(t.getMessage());
                            }
                        });

            }
        }
    };


    private View.OnClickListener updateInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Name, date and email are read from the views at this point. Gender and address were
            // already set by their pickers. Address is compared with TextUtils.equals because it
            // may be null.
            fullName = nameInput.getText().toString().trim();
            dob = dobText.getText().toString().trim();
            email = emailInput.getText().toString().trim();

            // Only send an update when something differs from the stored account
            if (!fullName.equals(originalFullName) || !dob.equals(originalDob) ||
                    gender != originalGender || !email.equals(originalEmail) ||
                    !TextUtils.equals(address, originalAddress)) {

                ((MainActivity) getContext()).showLoading(getContext().getString(R.string.loading_please), true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((MainActivity) getContext()).hideLoading();
                    }
                });

                // All five values are sent as strings; gender is sent as its number, so gender 2
                // is sent as "2".
                Map<String, String> requestData = new HashMap<>();
                requestData.put("fullname", fullName);
                requestData.put("email", email);
                requestData.put("gender", String.valueOf(gender));
                requestData.put("birthday", dob);
                requestData.put("address", address);
                RetrofitClient.createService(ApiService.class)
                        .postAccount("account/update", requestData)
                        .enqueue(new Callback<AccountJson>() {
                            @Override
                            public void onResponse(Call<AccountJson> call, Response<AccountJson> response) {

                                Log.d(TAG, "updateInfo=>onResponse=>response.code" + response.code());

                                AccountJson dataResponse = response.body();
                                Log.d(TAG, "updateInfo=>onResponse=>" + dataResponse);

                                // On a success code, the returned account replaces the
                                // application-wide one and the row is rebound, which refreshes the
                                // views and resets the originals; no toast is shown. An error code
                                // toasts the server message instead.
                                if (response.isSuccessful()) {
                                    Log.d(TAG, "updateInfo=>response.isSuccessful()=>" + response.isSuccessful());
                                    boolean success = dataResponse.getErrorCode() == ApiConstants.SUCCESS_CODE;
                                    String message = dataResponse.getErrorMsg();
                                    if (success) {
                                        NhacApplication.setAccount(dataResponse.getData());
                                        int index = getAdapterPosition();
                                        // NO_POSITION means the row has no current adapter
                                        // position, so there is no item to refresh.
                                        if (index != RecyclerView.NO_POSITION) {
                                            getAdapter().notifyItemChanged(index);
                                        }
                                    } else {
                                        ((MainActivity) getContext()).showToast(message);
                                    }

                                }

                                ((MainActivity) getContext()).hideLoading();
                            }

                            @Override
                            public void onFailure(Call<AccountJson> call, Throwable t) {
                                // A transport failure shows the generic connection-error string,
                                // not the exception message.
                                Log.d(TAG, "updateInfo=>onFailure=>" + t.getMessage());
                                ((MainActivity) getContext()).hideLoading();
                                ((MainActivity) getContext()).showToast(getContext().getString(R.string.connect_server_error));
                            }
                        });

            }
        }
    };
}
