/*
 * Row for paying with a scratch card. The constructor starts loading the card types into a spinner
 * and wires the input fields, bind attaches the click handlers, and the pay handler validates the
 * inputs, then asks for a time value and builds a payment request from it. validateInputs copies
 * the trimmed code, serial and chosen card value into fields that the asynchronous time callback
 * reads later. The hosting context must cast to both NativeActivityBase and VegaIDActivityBilling,
 * or the constructor throws ClassCastException.
 */
package vn.com.mimenix.clipvn.payment2;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.ListCardTypeTask;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.CardTypeObj;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

@SuppressWarnings("unchecked")
public class CardRechargeHolder extends BaseRechargeHolder<RechargeVxuObject> {
    private EditText serialEdit;
    private EditText cardNumberEdit;
    private TextView payButton;
    private RelativeLayout codeLayout;
    private RelativeLayout selectLayout;
    private RelativeLayout serialLayout;
    private ImageView clearCodeButton;
    private ImageView clearSerialButton;
    /**
     * Set by validateInputs on each pay tap. cardType is either a server card type id or, when no
     * types have loaded, a 1-based spinner position as text.
     */
    private String cardType;
    private String cardSerial;
    private String cardCode;
    private Spinner cardTypeSpinner;
    /**
     * Filled together by a successful load: item i of the spinner is cardTypes entry i, and its
     * CardName is cardTypeNames entry i.
     */
    private List<CardTypeObj> cardTypes = new ArrayList<CardTypeObj>();
    private List<String> cardTypeNames = new ArrayList<String>();
    private ProgressDialog progressDialog;


    public CardRechargeHolder(View itemView) {
        super(itemView);
        ((NativeActivityBase) getItemContext()).backNavigationImage.setVisibility(View.VISIBLE);
        progressDialog = new ProgressDialog(itemView.getContext());
        payButton = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        cardTypeSpinner = (Spinner) itemView.findViewById(R.id.spn_list_card);
        // The callback is set before listCardTypes starts the load so that onStart, onError and
        // onObjectResult reach this holder. The progress dialog is shown at start and dismissed on
        // either outcome.
        ListCardTypeTask listCardTypeTask = new ListCardTypeTask();
        listCardTypeTask.setCallback(new ObjectLoadListener() {
            @Override
            public void onStart() {
                progressDialog.show();
            }

            @Override
            public void onError(String s) {
                progressDialog.dismiss();
                // On failure the spinner falls back to the bundled list_item_face_card array.
                // cardTypes stays empty, so validateInputs uses spinner positions instead of ids.
                if(cardTypeSpinner != null){
                    ArrayAdapter<CharSequence> cardTypeAdapter = ArrayAdapter.createFromResource(cardTypeSpinner.getContext(),
                            R.array.list_item_face_card, R.layout.spinner_item);
                    cardTypeSpinner.setAdapter(cardTypeAdapter);
                }
            }

            @Override
            public void onObjectResult(boolean success, ListItem listItem, ApiResponse apiResponse) {
                // apiResponse is dereferenced here, so this path needs a non-null response.
                Log.e("Card Type", apiResponse.toString());
                progressDialog.dismiss();
                try {

                    // data must be JSON array text. Each element is turned back into a string and
                    // read by Gson into a CardTypeObj; its CardName fills the spinner and its
                    // CardType becomes the card value.
                    JSONArray jsonArray = new JSONArray(apiResponse.data);
                    for(int i = 0; i < jsonArray.length(); i++){
                        Gson gson = new Gson();
                        CardTypeObj newCardTypObj = gson.fromJson(jsonArray.get(i).toString(), CardTypeObj.class);
                        cardTypes.add(newCardTypObj);
                        cardTypeNames.add(newCardTypObj.CardName);
                    }
                    if(cardTypeSpinner != null){
                        ArrayAdapter cardTypeAdapter = new ArrayAdapter<String>(cardTypeSpinner.getContext(),
                                R.layout.spinner_item, cardTypeNames);
                        cardTypeSpinner.setAdapter(cardTypeAdapter);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    if(cardTypeSpinner != null){
                        ArrayAdapter<CharSequence> cardTypeAdapter = ArrayAdapter.createFromResource(cardTypeSpinner.getContext(),
                                R.array.list_item_face_card, R.layout.spinner_item);
                        cardTypeSpinner.setAdapter(cardTypeAdapter);
                    }
                }
            }
        });
        listCardTypeTask.listCardTypes();

        cardNumberEdit = (EditText) itemView.findViewById(R.id.et_number_card);
        serialEdit = (EditText) itemView.findViewById(R.id.et_number_serial);
        clearSerialButton = (ImageView) itemView.findViewById(R.id.clear_text_serial);
        clearCodeButton = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
        codeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_code);
        selectLayout = (RelativeLayout) itemView.findViewById(R.id.relative_select);
        serialLayout = (RelativeLayout) itemView.findViewById(R.id.relative_serial);
        ((NativeActivityBase) getItemContext()).bindClearButton(cardNumberEdit, clearCodeButton);
        ((NativeActivityBase) getItemContext()).bindClearButton(serialEdit, clearSerialButton);

        // The three input rows and the pay button become the activity's focus views, after the
        // activity's previous set is cleared.
        ArrayList<View> listViewClick = new ArrayList<View>();
        listViewClick.add(codeLayout);
        listViewClick.add(selectLayout);
        listViewClick.add(serialLayout);
        listViewClick.add(payButton);
        ((VegaIDActivityBilling) getItemContext()).clearFocusViews();
        ((VegaIDActivityBilling) getItemContext()).setFocusViews(listViewClick);

    }

    @Override
    public void bind(RechargeVxuObject item) {
        // The item is not read. bind only attaches the handlers, which are fields created once per
        // holder.
        payButton.setOnClickListener(submitClickListener);
        selectLayout.setOnClickListener(selectClickListener);
        serialLayout.setOnClickListener(serialClickListener);
        codeLayout.setOnClickListener(codeClickListener);
    }

    private View.OnClickListener serialClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            serialEdit.requestFocus();
            ((NativeActivityBase)getItemContext()).focusAndShowKeyboard(serialEdit);
        }
    };

    private View.OnClickListener codeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cardNumberEdit.requestFocus();
            ((NativeActivityBase)getItemContext()).focusAndShowKeyboard(cardNumberEdit);
        }
    };

    private View.OnClickListener selectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping anywhere on the select row opens the spinner's dropdown, as if the spinner
            // itself were tapped.
            cardTypeSpinner.performClick();
        }
    };
    private View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // validateInputs refreshes cardCode, cardSerial and cardType and shows a toast for the
            // first empty field, so nothing is sent unless both serial and code are filled.
            if (validateInputs()) {
                // Both branches show a cancellable loading dialog and build the same request once
                // provideTime returns a time. ZENID accounts use payment type 33 and all others
                // use 21; only the non-ZENID branch hides the keyboard.
                if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                    ((NativeActivityBase) getItemContext()).showLoadingWithCancel(
                            getItemContext().getString(R.string.loading_please), null);
                    AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            // The fields are read when the time arrives, not at the tap, so a
                            // second tap before then changes what both requests carry.
                            PaymentRequest paymentRequest = new PaymentRequest((NativeActivityBase) getItemContext());
                            paymentRequest.setCardCode(cardCode);
                            paymentRequest.setCardSerial(cardSerial);
                            paymentRequest.setCardValue(cardType);
                            paymentRequest.setRequestTime(time);
                            paymentRequest.setGameCode(SdkSession.getInstance().account.mName);
                            paymentRequest.setPaymentType(33);
                            // fetchSalt is called last, after every value on the request is set.
                            paymentRequest.fetchSalt();
                        }
                    });
                } else {
                    ((NativeActivityBase) getItemContext()).showLoadingWithCancel(
                            getItemContext().getString(R.string.loading_please), null);
                    AppUrlHelper.hideKeyboard((NativeActivityBase) getItemContext());
                    AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            PaymentRequest paymentRequest = new PaymentRequest((NativeActivityBase) getItemContext());
                            paymentRequest.setGameCode(SdkSession.getInstance().account.mName);
                            paymentRequest.setPaymentType(21);
                            paymentRequest.setRequestTime(time);
                            paymentRequest.setCardCode(cardCode);
                            paymentRequest.setCardSerial(cardSerial);
                            paymentRequest.setCardValue(cardType);
                            paymentRequest.fetchSalt();
                        }
                    });
                }
            }
        }
    };
    private boolean validateInputs() {
        cardCode = cardNumberEdit.getText().toString().trim();
        // With no loaded types, the value is the spinner position plus one. Integer addition runs
        // before the string join, so position 2 gives "3".
        if(cardTypes == null || cardTypes.size() == 0){
            cardType = cardTypeSpinner.getSelectedItemPosition() + 1 + "";
            Log.e("Card T id default", cardType);
        }else{
            // Otherwise the selected position indexes cardTypes directly, which relies on the
            // spinner showing cardTypeNames in the same order.
            cardType = cardTypes.get(cardTypeSpinner.getSelectedItemPosition()).CardType;
            Log.e("Card Type id", cardType);
        }
        cardSerial = serialEdit.getText().toString().trim();
        boolean result = true;
        // Serial is checked before code, so with both empty only the serial toast appears.
        // Trimming makes whitespace-only input count as empty.
        if (cardSerial.equals("")) {
            result = false;
            ((NativeActivityBase) getItemContext()).showToast(
                    getItemContext().getString(R.string.card_serial_empty));
        } else if (cardCode.equals("")){
            result = false;
            ((NativeActivityBase) getItemContext()).showToast(
                    getItemContext().getString(R.string.card_code_empty));
        }
        return  result;
    }

}
