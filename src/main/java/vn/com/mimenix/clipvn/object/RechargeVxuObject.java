/*
 * Payment-list row model: each instance carries the data one row needs (a recharge type with its
 * click listener, a payment step, or coin and price strings) and maps its view type to a layout
 * and a holder. The list asks getItemLayoutId and getViewItemViewHolder with the same view type,
 * and both recognise the same six R.string ids, so a row's layout and holder come from matching
 * branches. The view type itself is set through the base class's setViewType; any id outside those
 * six gives layout 0 and a null holder.
 */
package vn.com.mimenix.clipvn.object;

import android.view.ViewGroup;

import vn.com.mimenix.clipvn.R;
import vn.com.mimenix.clipvn.payment2.BaseRechargeHolder;
import vn.com.mimenix.clipvn.payment2.CardRechargeHolder;
import vn.com.mimenix.clipvn.payment2.CoinPackageHolder;
import vn.com.mimenix.clipvn.payment2.PaymentStepHolder;
import vn.com.mimenix.clipvn.payment2.RechargeInfoHolder;
import vn.com.mimenix.clipvn.payment2.RechargeItemHolder2;
import vn.com.mimenix.clipvn.payment2.RechargeVxuHolder;

public class RechargeVxuObject extends VegaObjectBase {
    public RechargeTypeObject mRecharge;
    public HandleOnClick mListener;
    /**
     * Current payment step as given to setStepStatus; the int is stored as is, with no range
     * check.
     */
    public int mStepPayment;
    public OnClickListener mOnClick;
    public String mTypePayment;
    public String mPriceCoin;
    public String mPriceVND;
    public String mMyCoin;
    public CoinPackageListener mListenerGoogle;
    public String mProductIDGoogle;
    public String mIDGoogle;
    public String mPriceVNDGoogle;
    public String mPriceVegaGoogle;
    public String mPriceUSAGoogle;
    public String mProductNameGoogle;
    public String mFlag;

    public RechargeVxuObject(){}
    /**
     * Row for one recharge type, kept together with the click listener that goes with it.
     */
    public RechargeVxuObject(RechargeTypeObject recharge, HandleOnClick listener) {
        mRecharge = recharge;
        mListener = listener;
    }
    /**
     * Row carrying the payment type and coin amounts as display strings; nothing is parsed here.
     */
    public RechargeVxuObject(String mTypePayment, String mPriceCoin, String mMyCoin) {
        this.mTypePayment = mTypePayment;
        this.mPriceCoin = mPriceCoin;
        this.mMyCoin = mMyCoin;
    }

    public void setStepStatus(int step) {
        mStepPayment = step;
    }

    public String getmTypePayment() {
        return mTypePayment;
    }

    public String getmPriceCoin() {
        return mPriceCoin;
    }

    public String getmPriceVND() {
        return mPriceVND;
    }

    public String getmMyCoin() {
        return mMyCoin;
    }

    @Override
    public int getItemLayoutId(int viewType) {
        if (viewType == R.string.type_header_item_payway) {
            return R.layout.native_payway_header;
        } else if (viewType == R.string.type_step_pay) {
            return R.layout.step_payment_payway_fragment;
        } else if (viewType == R.string.type_content_payway) {
            return R.layout.native_payway_content;
        } else if (viewType == R.string.recharge_by_card) {
            return R.layout.native_fragment_pay_by_card;
        } else if (viewType == R.string.recharge_atm_vxu) {
            return R.layout.native_recharge_vxu_fragment;
        } else if (viewType == R.string.pay_by_google) {
            return R.layout.native_items_inapp_product;
        }

        return 0;
    }

    @Override
    public BaseRechargeHolder<?> getViewItemViewHolder(int viewType, ViewGroup viewParent) {
        if (viewType == R.string.type_header_item_payway) {
            return new RechargeInfoHolder(viewParent);
        } else if (viewType == R.string.type_step_pay) {
            return new PaymentStepHolder(viewParent);
        } else if (viewType == R.string.type_content_payway) {
            return new RechargeItemHolder2(viewParent);
        } else if (viewType == R.string.recharge_by_card) {
            return new CardRechargeHolder(viewParent);
        } else if (viewType == R.string.pay_by_google) {
            return new CoinPackageHolder(viewParent);
        } else if(viewType == R.string.recharge_atm_vxu)
            return new RechargeVxuHolder(viewParent);

        return null;
    }
}
