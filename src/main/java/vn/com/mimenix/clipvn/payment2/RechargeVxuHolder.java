/*
 * Takes a typed recharge amount and starts the payment chosen by the object's flag string. A
 * button tap, or Done or Enter in the field, first validates the text into amount. The account
 * type and the flag then pick a branch. Most branches fetch a request time and then send a
 * PaymentRequest with a numbered payment type. The momo flags instead pass the amount to the
 * object's own click callback. The host context must be a NativeActivityBase, and the ZENID
 * branches other than momo cast it to VegaIDActivityBilling.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.SdkSession;
import vn.com.mimenix.clipvn.account.PaymentRequest;
import vn.com.mimenix.clipvn.base.NativeActivityBase;
import vn.com.mimenix.clipvn.home.VegaIDActivityBilling;
import vn.com.mimenix.clipvn.home.VegaIdSdkHelper;
import vn.com.mimenix.clipvn.object.OnTimeListener;
import vn.com.mimenix.clipvn.object.RechargeVxuObject;
import vn.com.mimenix.clipvn.util.AppUrlHelper;
import vn.com.mimenix.clipvn.util.EventTracker;

public class RechargeVxuHolder extends BaseRechargeHolder<RechargeVxuObject> {
    private EditText amountInput;
    private TextView rechargeButton;
    private ImageView clearButton;
    private RelativeLayout amountLayout;
    /**
     * Holds the trimmed text from the last validation. The request callbacks read it when the time
     * arrives rather than copying it at click time.
     */
    private String amount;

    public RechargeVxuHolder(View view) {
        super(view);
        amountInput = (EditText) view.findViewById(R.id.et_register_mail_or_phone);
        rechargeButton = (TextView) view.findViewById(R.id.btn_recharge);
        clearButton = (ImageView) view.findViewById(R.id.clear_amount);
        amountLayout = (RelativeLayout) view.findViewById(R.id.relative_amount);
        ((NativeActivityBase) getItemContext()).bindClearButton(amountInput, clearButton);

        // ZENID accounts get a hint that names the currency string. Other account types keep the
        // hint set in the layout.
        if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
            amountInput.setHint("Số " + getItemContext().getString(R.string.currency) + " cần nạp");
        }
    }

    @Override
    public void bind(RechargeVxuObject object) {
        // The click listener is rebuilt on each bind from this object's flag, so a reused holder
        // always starts the payment for the object it currently shows.
        rechargeButton.setOnClickListener(createClickListener(object.mFlag, object));
        amountInput.setOnEditorActionListener(editorActionListener);


    }

    /**
     * Done, or an Enter key-down event, follows the same path as tapping the button. The method
     * returns true for every action, so the field consumes all editor actions, including those it
     * ignores.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                rechargeButton.performClick();
            }
            return true;
        }
    };

    /**
     * Returns a listener tied to one flag and one data object. Flags are compared as exact
     * strings, and a flag that matches no branch does nothing even after validation passes.
     */
    private View.OnClickListener createClickListener(final String flag, final RechargeVxuObject data) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless validateAmount accepts the text. It also stores the
                // trimmed amount that the branches below send.
                if (validateAmount()) {
                    /*Màn hình dành cho login type ZEN*/
                    if (SdkSession.getInstance().accountServiceType == VegaIdSdkHelper.AccountServiceType.ZENID) {
                        /*Nạp coin ATM*/
                        if (flag.equals("inapp://?action=atm_addcoin")) {

                            ((VegaIDActivityBilling) getItemContext()).setFragmentNavigation(true);
                            ((VegaIDActivityBilling) getItemContext()).showLoadingWithCancel(getItemContext().getString(R.string.loading_please), null);
                            // The ZENID request branches differ mainly in payment type (ATM 34,
                            // Visa 35, vxu 36). Each shows the loading dialog and sets fragment
                            // navigation before the time is fetched, and sends the account name as
                            // the game code.
                            AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                                @Override
                                public void onResult(String timeRequest) {
                                    PaymentRequest request = new PaymentRequest((VegaIDActivityBilling) getItemContext());
                                    request.setAmount(amount);
                                    request.setPaymentType(34);
                                    request.setRequestTime(timeRequest);
                                    request.setGameCode(SdkSession.getInstance().account.mName);
                                    request.fetchSalt();
                                }
                            });
                            /*END Nạp coin ATM*/

                            /*Nạp coin Visa*/
                        } else if (flag.equals("inapp://?action=visa_addcoin")) {

                            ((VegaIDActivityBilling) getItemContext()).setFragmentNavigation(true);
                            // The Visa branch alone logs an event with the account ID before
                            // sending its request.
                            EventTracker.logEvent("THANH TOÁN SDK", "VISA_ADD_COIN - TRƯỚC KHI GỌI API", SdkSession.getInstance().account.mId);
                            ((VegaIDActivityBilling) getItemContext()).showLoadingWithCancel(getItemContext().getString(R.string.loading_please), null);
                            AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                                @Override
                                public void onResult(String timeRequest) {

                                    PaymentRequest request = new PaymentRequest((VegaIDActivityBilling) getItemContext());
                                    request.setPaymentType(35);
                                    request.setRequestTime(timeRequest);
                                    request.setGameCode(SdkSession.getInstance().account.mName);
                                    request.setAmount(amount);
                                    request.fetchSalt();

                                }
                            });

                            /*END Nạp coin Visa*/

                            /*Nạp coin momo*/
                        } else if (flag.equals("inapp://?action=momo_addcoin")) {
                            // The momo flags skip PaymentRequest and the loading dialog. The
                            // amount is parsed as an int and passed to the object's callback.
                            data.mOnClick.onClick(Integer.parseInt(amount));

                            /*END Nạp coin momo*/

                            /*Nạp coin vxu*/
                        } else if (flag.equals("inapp://?action=vxu_addcoin")) {
                            ((VegaIDActivityBilling) getItemContext()).setFragmentNavigation(true);
                            ((VegaIDActivityBilling) getItemContext()).showLoadingWithCancel(getItemContext().getString(R.string.loading_please), null);
                            AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                                @Override
                                public void onResult(String timeRequest) {
                                    // This constructor takes the payment type, amount and account
                                    // name directly instead of through setters; its second
                                    // argument is null.
                                    PaymentRequest request = new PaymentRequest((VegaIDActivityBilling) getItemContext(),
                                            null, 36, amount,
                                            SdkSession.getInstance().account.mName);
                                    request.setRequestTime(timeRequest);
                                    request.fetchSalt();
                                }
                            });
                        }
                        /*END Nạp coin vxu*/
                    } else {
                        /*Nạp Vxu ATM*/
                        if (flag.equals("inapp://?action=atm_addvxu")) {
                            ((NativeActivityBase) getItemContext()).showLoadingWithCancel(getItemContext().getString(R.string.loading_please), null);
                            // Non-ZENID ATM uses payment type 22. It shows the loading dialog but
                            // does not call setFragmentNavigation.
                            AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                                @Override
                                public void onResult(String timeRequest) {
                                    PaymentRequest request = new PaymentRequest((NativeActivityBase) getItemContext());
                                    request.setGameCode(SdkSession.getInstance().account.mName);
                                    request.setPaymentType(22);
                                    request.setRequestTime(timeRequest);
                                    request.setAmount(amount);
                                    request.fetchSalt();
                                }
                            });

                            /*END Nạp Vxu ATM*/

                            /*Nạp Vxu Visa*/
                        } else if (flag.equals("inapp://?action=visa_addvxu")) {
                            // Visa for account types other than ZENID uses payment type 23 and
                            // shows no loading dialog before fetching the time.
                            AppUrlHelper.provideTime(getItemContext(), new OnTimeListener() {
                                @Override
                                public void onResult(String timeRequest) {
                                    PaymentRequest request = new PaymentRequest((NativeActivityBase) getItemContext());
                                    request.setGameCode(SdkSession.getInstance().account.mName);
                                    request.setPaymentType(23);
                                    request.setRequestTime(timeRequest);
                                    request.setAmount(amount);
                                    request.fetchSalt();
                                }
                            });

                            /*END Nạp Vxu Visa*/

                            /*Nạp Vxu momo*/
                        } else if (flag.equals("inapp://?action=momo_addvxu")) {
                            data.mOnClick.onClick(Integer.parseInt(amount));

                            /*END Nạp Vxu momo*/
                        }
                    }
                }

            }
        };
    }

    /**
     * Accepts the amount only when it is not empty and meets the minimum: 20000 for ZENID and 20
     * for every other account type. For example, "500" passes for GABAID but fails for ZENID,
     * which shows the not-enough toast. An empty field shows the amount-empty toast instead.
     */
    private boolean validateAmount() {
        boolean validate = false;
        amount = amountInput.getText().toString().trim();
        if (amount.equals("")) {
            ((NativeActivityBase) getItemContext()).showToast(getItemContext().getString(R.string.amount_empty));
            validate = false;
        } else {
            if (SdkSession.getInstance().accountServiceType != VegaIdSdkHelper.AccountServiceType.ZENID) {
                if (Long.parseLong(amount) < 20) {
                    ((NativeActivityBase) getItemContext()).showToast(getItemContext().getString(R.string.amount_not_enough));
                    return false;
                }
            } else if (Long.parseLong(amount) < 20000) {
                ((NativeActivityBase) getItemContext()).showToast(getItemContext().getString(R.string.amount_not_enough));
                return false;
            }
            validate = true;
        }
        return validate;
    }

}
