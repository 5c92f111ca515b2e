/*
 * Drives the phone-card payment form, whose list of card types comes from the server. Constructing
 * the holder starts a ListCardTypeTask. A JSON array reply fills two parallel lists, card objects
 * and their names, and the names become the spinner's items; an error or an unparsable reply falls
 * back to a fixed resource array. Pressing continue, or Done/Enter in the card number field, looks
 * up the selected card's name, logs the attempt and validates the fields. After provideTime
 * supplies a time, it sends a PaymentRequest whose payment type depends on the billing activity's
 * paymentFlag, and that activity also receives the form's focus order.
 */
package vn.com.mimenix.clipvn.payment2;

import android.app.ProgressDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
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
import vn.com.mimenix.clipvn.analytic.AnalyticsTracker;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.object.CardTypeObj;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.object.VegaIDAccountObject;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;
import vn.com.mimenix.projectbase.loadmore.ApiResponse;
import vn.com.mimenix.projectbase.loadmore.ObjectLoadListener;
import vn.com.mimenix.projectbase.model.ListItem;

public class CardTypePaymentViewHolder extends BaseRechargeHolder<PaywayObject> {
    private TextView continueButton;
    private Spinner cardTypeSpinner;
    private EditText cardNumberInput;
    private EditText serialInput;
    private ImageView clearSerialButton, clearCardCodeButton;
    private RelativeLayout serialLayout, cardCodeLayout, cardTypeLayout;

    /**
     * Filled by validateInput on each continue press and read afterwards by the time callbacks.
     */
    private String cardType, cardNumber, serialNumber;
    /**
     * Kept index-aligned with mlistCardTypeNames: entry i here is the card whose name sits at
     * spinner position i. validateInput relies on this to map the selected position back to a
     * CardType.
     */
    private List<CardTypeObj> mlistCardTypes = new ArrayList<>();
    private List<String> mlistCardTypeNames = new ArrayList<>();
    /**
     * Created against the item's context; shown from onComplete and dismissed by onError and
     * onObjectResult.
     */
    private ProgressDialog pd;

    public CardTypePaymentViewHolder(View itemView) {
        super(itemView);
        // Cast to NativeActivityBase here and to VegaIDActivityBilling further down, so the holder
        // only works inside a billing activity of that type.
        NativeActivityBase activity = (NativeActivityBase) getItemContext() ;
        pd = new ProgressDialog(itemView.getContext());
        continueButton = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        cardTypeSpinner = (Spinner) itemView.findViewById(R.id.spn_list_card);
        // The card type request starts on every construction of the holder, before the text fields
        // below are looked up. The callbacks null-check only the spinner, which is already
        // assigned by this point.
        ListCardTypeTask cardTask = new ListCardTypeTask();
        cardTask.setCallback(new ObjectLoadListener() {
            @Override
            public void onComplete() {
                pd.show();
            }

            @Override
            public void onError(String message) {
                pd.dismiss();
                if (cardTypeSpinner != null) {
                    // Without server data the spinner shows the fixed resource array. In that case
                    // validateInput derives the card type from the position plus one, not from a
                    // CardType.
                    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(cardTypeSpinner.getContext(),
                            R.array.list_item_face_card, R.layout.spinner_item);
                    cardTypeSpinner.setAdapter(adapter);
                }
            }

            @Override
            public void onObjectResult(boolean status, ListItem items, ApiResponse response) {
                Log.e("Card Type", response.toString());
                pd.dismiss();
                try {
                    // response.data must be a JSON array. Each element is turned back into text
                    // and mapped by Gson onto CardTypeObj, and its CardName goes to the name list
                    // at the same index. A JSONException switches the spinner to the resource
                    // array.
                    JSONArray arr = new JSONArray(response.data);
                    for (int i = 0; i < arr.length(); i++) {
                        Gson gson = new Gson();
                        CardTypeObj cardType = gson.fromJson(arr.get(i).toString(), CardTypeObj.class);
                        Log.e("Recharge Card", "name of card : " + cardType.CardName);
                        mlistCardTypes.add(cardType);
                        mlistCardTypeNames.add(cardType.CardName);
                    }
                    if (cardTypeSpinner != null) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(cardTypeSpinner.getContext(),
                                R.layout.spinner_item, mlistCardTypeNames);
                        cardTypeSpinner.setAdapter(adapter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (cardTypeSpinner != null) {
                        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(cardTypeSpinner.getContext(),
                                R.array.list_item_face_card, R.layout.spinner_item);
                        cardTypeSpinner.setAdapter(adapter);
                    }
                }
            }
        });
        cardTask.listCardTypes();
        cardNumberInput = (EditText) itemView.findViewById(R.id.et_number_card);
        serialInput = (EditText) itemView.findViewById(R.id.et_number_serial);
        clearSerialButton = (ImageView) itemView.findViewById(R.id.clear_text_serial);
        clearCardCodeButton = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
        cardCodeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_code);
        cardTypeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_select);
        serialLayout = (RelativeLayout) itemView.findViewById(R.id.relative_serial);
        activity.bindClearButton(cardNumberInput, clearCardCodeButton);
        activity.bindClearButton(serialInput, clearSerialButton);
        // The list order, card code, card type, serial, continue, as marked 0 to 3, is the order
        // handed to the billing activity. clearFocusViews is called on the activity before the new
        // list is set.
        ArrayList<View> focusableViews = new ArrayList<>();
        focusableViews.add(cardCodeLayout);        //0
        focusableViews.add(cardTypeLayout);        //1
        focusableViews.add(serialLayout);        //2
        focusableViews.add(continueButton);        //3
        ((VegaIDActivityBilling)getItemContext()).clearFocusViews();
        ((VegaIDActivityBilling)getItemContext()).setFocusViews(focusableViews);
    }

    /**
     * Only wires listeners and never reads the PaywayObject. The editor listener named for the
     * serial is attached to the card number field, so Done or Enter in that field presses
     * continue.
     */
    @Override
    public void bind(PaywayObject object) {
        continueButton.setOnClickListener(payClickListener);
        cardTypeLayout.setOnClickListener(cardSelectListener);
        serialLayout.setOnClickListener(serialFocusListener);
        cardCodeLayout.setOnClickListener(cardFocusListener);
        cardNumberInput.setOnEditorActionListener(serialEditorListener);
    }

    private TextView.OnEditorActionListener serialEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Done, or a hardware Enter key-down, presses continue. True is returned for every
            // action, so the field's default editor handling never runs.
            if (i == EditorInfo.IME_ACTION_DONE
                    || (keyEvent != null && keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                continueButton.performClick();
            }
            return true;
        }
    };

    private View.OnClickListener serialFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            serialInput.requestFocus();
            ((NativeActivityBase)getItemContext()).focusAndShowKeyboard(serialInput);
        }
    };

    private View.OnClickListener cardFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cardNumberInput.requestFocus();
            ((NativeActivityBase)getItemContext()).focusAndShowKeyboard(cardNumberInput);
        }
    };

    private View.OnClickListener cardSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cardTypeSpinner.performClick();
        }
    };
    /**
     * Name of the last card whose CardType matched cardType, sent as the service code. It starts
     * empty and keeps its previous value when no entry matches.
     */
    String cardName = "";

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Linear search over the server list: if several entries share the CardType, the last
            // one wins. With the fallback list, mlistCardTypes is empty and cardName stays as it
            // was.
            for (int i = 0; i < mlistCardTypes.size(); i++) {
                if (mlistCardTypes.get(i).CardType.equals(cardType))
                    cardName = mlistCardTypes.get(i).CardName;
            }
            VegaIDAccountObject accountObject = SdkSession.getInstance().account;
            String id = accountObject.mId;
            // The id in the tracking message is the account's mobile number when that is non-null
            // and non-empty, otherwise the account id. SdkSession's account must be non-null here.
            String uidTheDien = "";
            if(accountObject.mMobile != null && !accountObject.mMobile.isEmpty())
            {
                uidTheDien = accountObject.mMobile;
            }
            else
            {
                uidTheDien = accountObject.mId;
            }
            EventTracker.logEvent("THANH TOÁN SDK","THẺ ĐIỆN THOẠI - TRƯỚC KHI GỌI API", uidTheDien + " - " + cardName + " - " + cardNumber + " - " + serialNumber);

            String label = id + "_" + cardName + "_" + cardNumber + "_" + serialNumber;
            AnalyticsTracker.getInstance(SdkSession.getInstance().activity).trackEvent("OTT payment", "Thẻ điện thoại - Trước khi gọi API",label,1002);

            // Both tracking calls above run before validation, so they fire even when the form is
            // rejected.
            if (validateInput()) {
                ((NativeActivityBase)getItemContext()).showLoadingWithCancel(getItemContext().getString(R.string.loading_please), null);
                AppUrlHelper.hideKeyboard(((NativeActivityBase)getItemContext()));
                // paymentFlag must equal this exact literal, case and accents included, to take
                // the package branch, which uses payment type 4 and sends packageIndex as the
                // amount. Any other value takes the card branch, with payment type 5 and no
                // amount. A null paymentFlag throws here.
                if (((VegaIDActivityBilling) getItemContext()).paymentFlag.equals("thanh toán gói cước")) {
                    // Goi request theo package
                    AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            PaymentRequest taskPaymentPackage = new PaymentRequest(((VegaIDActivityBilling)getItemContext()));
                            taskPaymentPackage.setCardCode(cardNumber);
                            taskPaymentPackage.setCardSerial(serialNumber);
                            taskPaymentPackage.setCardValue(cardType);
                            taskPaymentPackage.setRequestTime(time);
                            taskPaymentPackage.setServiceCode(cardName);
                            taskPaymentPackage.setAmount(SdkSession.getInstance().packageIndex + "");
                            taskPaymentPackage.setGameCode(SdkSession.getInstance().account.mName);
                            taskPaymentPackage.setPaymentType(4);
                            taskPaymentPackage.fetchSalt();
                        }
                    });
                } else {
                    // Goi request theo Card
                    AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                        @Override
                        public void onResult(String time) {
                            PaymentRequest taskPaymentphoneCard = new PaymentRequest(((NativeActivityBase)getItemContext()));
                            taskPaymentphoneCard.setCardCode(cardNumber);
                            taskPaymentphoneCard.setCardSerial(serialNumber);
                            taskPaymentphoneCard.setCardValue(cardType);
                            taskPaymentphoneCard.setRequestTime(time);
                            taskPaymentphoneCard.setServiceCode(cardName);
                            taskPaymentphoneCard.setGameCode(SdkSession.getInstance().account.mName);
                            taskPaymentphoneCard.setPaymentType(5);
                            taskPaymentphoneCard.fetchSalt();
                        }
                    });
                }
            }
        }
    };

    /**
     * The card type comes from the server list at the spinner's selected position when that list
     * is non-empty; otherwise it is the position plus one as a string, so position 0 gives "1".
     * The serial is checked before the card number. On an empty field a toast is shown, focus and
     * the keyboard move to that field 300 ms later, and false is returned.
     */
    private boolean validateInput() {
        cardNumber = cardNumberInput.getText().toString().trim();
        if (mlistCardTypes == null || mlistCardTypes.size() == 0) {
            cardType = cardTypeSpinner.getSelectedItemPosition() + 1 + "";
            Log.e("Card T id default", cardType);
        } else {
            cardType = mlistCardTypes.get(cardTypeSpinner.getSelectedItemPosition()).CardType;
            Log.e("Card Type id", cardType);
        }

        serialNumber = serialInput.getText().toString().trim();
        if (serialNumber.equals("")) {
            ((NativeActivityBase)getItemContext()).showToast(getItemContext().getString(R.string.card_serial_empty));
            // postDelayed on the row's layout runs the focus change on the UI thread after the
            // delay, not during this click.
            serialLayout.postDelayed(new Runnable() {
                public void run() {
                    serialInput.requestFocus();
                    ((NativeActivityBase)getItemContext()).focusAndShowKeyboard(serialInput);
                }
            }, 300);
            return false;
        } else if (cardNumber.equals("")) {
            ((NativeActivityBase)getItemContext()).showToast(getItemContext().getString(R.string.card_code_empty));
            cardCodeLayout.postDelayed(new Runnable() {
                public void run() {
                    cardNumberInput.requestFocus();
                    ((NativeActivityBase)getItemContext()).focusAndShowKeyboard(cardNumberInput);
                }
            }, 300);
            return false;
        }
        return true;
    }
}
