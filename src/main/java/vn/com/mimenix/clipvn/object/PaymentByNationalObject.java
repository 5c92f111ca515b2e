/*
 * Row of the national payment list, built the same way as PaymentByBankObject but with a
 * mNamePayment label added to the logo form. The summary constructor fills payment type, coin
 * price, VND price and transaction code. viewType R.string.header_national gives
 * NationalPaymentAmountHolder with native_paybynational_header, and any other value gives
 * NationalLogoHolder with native_paybynational_content.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.NationalPaymentAmountHolder;
import vn.com.mimenix.clipvn.payment2.NationalLogoHolder;
import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;

public class PaymentByNationalObject extends VegaObjectBase {
    public String mTypePayment;
    public int mImage;
    public String mPriceVND;
    public String mPriceCoin;
    public String mTransactionCode;
    public String mNamePayment;
    public HandleOnClickListItem mListener;

    /**
     * Image only: the name, listener, prices and transaction code all stay null.
     */
    public PaymentByNationalObject(int _Image)
    {
        this.mImage = _Image;
    }

    /**
     * Arguments come in the order type, coin, VND, code; mImage stays 0, and mNamePayment and
     * mListener stay null.
     */
    public PaymentByNationalObject(String mType, String mCoin, String mVND, String mTransactionCode) {
        this.mTypePayment = mType;
        this.mPriceCoin = mCoin;
        this.mPriceVND = mVND;
        this.mTransactionCode = mTransactionCode;
    }

    /**
     * Logo row with a display name and click listener; the price and transaction fields stay null.
     */
    public PaymentByNationalObject(int _Image,String mNamePayment, HandleOnClickListItem _Listener) {
        this.mImage = _Image;
        this.mNamePayment = mNamePayment;
        this.mListener = _Listener;
    }

    @Override
    public BaseRechargeHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        switch (viewType) {
            case R.string.header_national:
                return new NationalPaymentAmountHolder(parent);
            default:
                return new NationalLogoHolder(parent);
        }
    }

    @Override
    public int getItemLayoutId(int viewType) {
        switch (viewType) {
            case R.string.header_national:
                return R.layout.native_paybynational_header;
            default:
                return R.layout.native_paybynational_content;
        }
    }
}
