/*
 * Shows one bank payment record as a row that spans every column of a staggered grid, copying the
 * record's payment type, coin price, VND price and transaction code into four text views.
 */
package vn.com.mimenix.clipvn.payment2;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByBankObject;

public class BankPaymentViewHolder extends BaseRechargeHolder<PaymentByBankObject> {
    private TextView typeView;
    private TextView coinPriceView;
    private TextView vndPriceView;
    private TextView transactionCodeView;

    public BankPaymentViewHolder(View itemView) {
        super(itemView);
        typeView = (TextView) itemView.findViewById(R.id.tv_type_pay_bank);
        coinPriceView = (TextView) itemView.findViewById(R.id.tv_price_coin_bank);
        vndPriceView = (TextView) itemView.findViewById(R.id.tv_price_vnd_bank);
        transactionCodeView = (TextView) itemView.findViewById(R.id.tv_transaction_code);
    }

    @Override
    public void bind(PaymentByBankObject object) {
        // The four strings are set as given. The setFullSpan call below casts the item's layout
        // params to StaggeredGridLayoutManager.LayoutParams, so this holder only works under that
        // layout manager; under any other, the cast throws ClassCastException.
        typeView.setText(object.mTypePayment);
        coinPriceView.setText(object.mPriceCoin);
        vndPriceView.setText(object.mPriceVND);
        transactionCodeView.setText(object.mTransactionCode);
        ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
    }
}
