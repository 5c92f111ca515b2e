/*
 * Drives a prepaid-card payment form: the user picks a card type from a spinner and types a card
 * number and a serial. Pressing continue, or Done/Enter in the serial field, validates both
 * fields, then asks provideTime for a time value and sends a PaymentRequest with that time, the
 * device id and the card data. Tapping a row's surrounding layout forwards the tap to its field,
 * either focusing the text input and opening the keyboard or opening the spinner. validateInput
 * stores the trimmed inputs and the derived card type in fields that the later time callback
 * reads, so validation must run before the request is built.
 */
package vn.com.mimenix.clipvn.payment2;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.PaywayObject;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.AppUtils;
import vn.com.mimenix.clipvn.util.EventTracker;

public class CardPaymentViewHolder extends BaseRechargeHolder<PaywayObject> {
    private TextView continueButton;
    private Spinner cardTypeSpinner;
    private EditText cardNumberInput;
    private EditText serialInput;
    private ImageView clearSerialButton, clearCardCodeButton;
    private RelativeLayout cardNumberLayout, cardTypeLayout, serialLayout;

    /**
     * Filled by validateInput on each continue press and read later inside the asynchronous time
     * callback, so they hold the values from the most recent press.
     */
    private String cardType, cardNumber, serialNumber;
    private Context context;

    /**
     * Casts the item context to NativeActivityBase for the clear-button wiring, so the holder can
     * only be created inside such an activity.
     */
    public CardPaymentViewHolder(View itemView) {
        super(itemView);
        continueButton = (TextView) itemView.findViewById(R.id.btn_pay_by_card_continue);
        cardTypeSpinner = (Spinner) itemView.findViewById(R.id.spn_list_card);
        cardNumberInput = (EditText) itemView.findViewById(R.id.et_number_card);
        serialInput = (EditText) itemView.findViewById(R.id.et_number_serial);
        clearSerialButton = (ImageView) itemView.findViewById(R.id.clear_text_serial);
        clearCardCodeButton = (ImageView) itemView.findViewById(R.id.clear_text_card_code);
        cardNumberLayout = (RelativeLayout) itemView.findViewById(R.id.relative_code);
        cardTypeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_select);
        serialLayout = (RelativeLayout) itemView.findViewById(R.id.relative_serial);
        ((NativeActivityBase)getItemContext()).bindClearButton(cardNumberInput, clearCardCodeButton);
        ((NativeActivityBase)getItemContext()).bindClearButton(serialInput, clearSerialButton);
        context = serialLayout.getContext();
    }

    /**
     * Only attaches listeners and never reads the PaywayObject, so every bound item shows the same
     * form.
     */
    @Override
    public void bind(PaywayObject object) {
        continueButton.setOnClickListener(payClickListener);
        cardTypeLayout.setOnClickListener(cardSelectListener);
        serialLayout.setOnClickListener(serialFocusListener);
        cardNumberLayout.setOnClickListener(cardFocusListener);
        serialInput.setOnEditorActionListener(serialEditorListener);
    }

    private TextView.OnEditorActionListener serialEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            // Done from the soft keyboard, or a hardware Enter key-down, acts like the continue
            // button. Returning true for every action marks each one as handled, so the editor's
            // default action handling never runs.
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

    /**
     * Tapping anywhere in the card type row opens the spinner's dropdown, as if the spinner itself
     * had been tapped.
     */
    private View.OnClickListener cardSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            cardTypeSpinner.performClick();
        }
    };

    private View.OnClickListener payClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The start event is logged before validation, so it is logged even when an empty
            // field stops the payment.
            EventTracker.logEvent("PAYMENT_CARD", "START", "");
            if (validateInput()) {

                ((NativeActivityBase)getItemContext()).showLoadingWithCancel(getItemContext().getString(R.string.loading_please), null);
                AppUrlHelper.hideKeyboard(((NativeActivityBase)getItemContext()));

                // The request is built only inside the provideTime callback, from the time string
                // it supplies and the card fields that validateInput stored just before.
                AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                    @Override
                    public void onResult(String time) {
                        PaymentRequest taskPayment = new PaymentRequest(((NativeActivityBase)getItemContext()));
                        taskPayment.setExtraInfo(SdkSession.getInstance().appNameService);
                        // Payment type 28 and the device id as game code are what set this request
                        // apart from those built by CardTypePaymentViewHolder.
                        taskPayment.setPaymentType(28);
                        taskPayment.setRequestTime(time);
                        taskPayment.setGameCode(AppUtils.getDeviceId(getItemContext()));
                        taskPayment.setCardCode(cardNumber);
                        taskPayment.setCardValue(cardType);
                        taskPayment.setCardSerial(serialNumber);
                        taskPayment.fetchSalt();
                    }
                });
            }
        }
    };

    /**
     * Reads and trims both inputs and derives the card type as the spinner position plus one. The
     * sum is computed as an int before the string concatenation, so position 2 gives "3", and no
     * selection (-1) gives "0". The serial is checked first, so when both fields are empty only
     * the serial toast appears. Returns true only when both trimmed values are non-empty, so
     * whitespace-only input fails.
     */
    private boolean validateInput() {
        cardNumber = cardNumberInput.getText().toString().trim();
        cardType = cardTypeSpinner.getSelectedItemPosition()+1 + "";
        serialNumber = serialInput.getText().toString().trim();

        if (serialNumber.equals("")) {
            ((NativeActivityBase)getItemContext()).showToast(getItemContext().getString(R.string.card_serial_empty));
            return false;
        } else if (cardNumber.equals("")) {
            ((NativeActivityBase)getItemContext()).showToast(getItemContext().getString(R.string.card_code_empty));
            return false;
        }
        return true;
    }
}
