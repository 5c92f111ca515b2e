/*
 * Row of the bank payment list. There are three constructors: logo only, logo with a
 * HandleOnClickListItem, and a summary holding payment type, coin price, VND price and transaction
 * code. viewType R.string.header_bank gives BankPaymentViewHolder with native_paybybank_header,
 * and any other value gives BankLogoHolder with native_paybybank_content.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.BankPaymentViewHolder;
import vn.com.mimenix.clipvn.payment2.BankLogoHolder;
import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;

public class PaymentByBankObject extends VegaObjectBase {
    public String mTypePayment;
    public int mImage;
    public String mPriceVND;
    public String mPriceCoin;
    public String mTransactionCode;
    public HandleOnClickListItem mListener;

    public PaymentByBankObject(int _Image)
    {
        this.mImage = _Image;
    }

    /**
     * Arguments come in the order type, coin, VND, code, which differs from the field order;
     * mImage stays 0 and mListener null.
     */
    public PaymentByBankObject(String mType, String mCoin, String mVND, String mTransactionCode) {
        this.mTypePayment = mType;
        this.mPriceCoin = mCoin;
        this.mPriceVND = mVND;
        this.mTransactionCode = mTransactionCode;
    }

    /**
     * Sets only the image and listener, so the price and transaction fields stay null.
     */
    public PaymentByBankObject(int _Image, HandleOnClickListItem _Listener) {
        this.mImage = _Image;
        this.mListener = _Listener;
    }

    @Override
    public BaseRechargeHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        switch (viewType) {
            case R.string.header_bank:
                return new BankPaymentViewHolder(parent);
            default:
                return new BankLogoHolder(parent);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case R.string.header_bank:
                return R.layout.native_paybybank_header;
            default:
                return R.layout.native_paybybank_content;
        }
    }
}
