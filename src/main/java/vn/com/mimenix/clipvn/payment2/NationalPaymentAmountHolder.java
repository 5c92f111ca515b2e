/*
 * Shows the details of one national payment by copying four fields of the object (type, coin
 * price, VND price and transaction code) into four text views. It sets no listeners and changes no
 * visibility, so this row's layout stays the same whatever values are bound.
 */
package vn.com.mimenix.clipvn.payment2;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.object.PaymentByNationalObject;

public class NationalPaymentAmountHolder extends BaseRechargeHolder<PaymentByNationalObject> {
    private TextView typeText;
    private TextView coinPriceText;
    private TextView vndPriceText;
    private TextView transactionCodeText;


    public NationalPaymentAmountHolder(View view) {
        super(view);
        typeText = (TextView) view.findViewById(R.id.tv_type_pay_national);
        coinPriceText = (TextView) view.findViewById(R.id.tv_price_coin_national);
        vndPriceText = (TextView) view.findViewById(R.id.tv_price_vnd_national);
        transactionCodeText = (TextView) view.findViewById(R.id.tv_transaction_code_national);

    }

    @Override
    public void bind(PaymentByNationalObject object) {
        typeText.setText(object.mTypePayment);
        coinPriceText.setText(object.mPriceCoin);
        vndPriceText.setText(object.mPriceVND);
        transactionCodeText.setText(object.mTransactionCode);
    }
}
